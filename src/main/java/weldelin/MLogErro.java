package weldelin;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MLogErro implements Serializable {
    //Arquivo de log na pasta de trabalho
    private String vArquivoLog = "LogErro.txt";
    //Grava o erro com data e hora no final do arquivo de log
    public void Gravar(Exception oErro) {
        // true appends to the log instead of overwriting it.
        try (PrintWriter vLog = new PrintWriter(new FileWriter(vArquivoLog, true))) {
            vLog.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
            oErro.printStackTrace(vLog);
        } catch (IOException Erro) {
            Erro.printStackTrace();
        }
    }
}
