import java.io.File;

import weldelin.instalHttp;

//Exemplo: instala a pasta /arq/ do servidor, aplica as atualizacoes e lista o que foi instalado
public class Exemplo {
    public static void main(String[] args) {
        instalHttp vCod = new instalHttp();
        // args[0] is the server base URL and args[1] the destination folder; the client data go
        // encoded by codDadoStart, as in the tests.
        instalHttp vInstal = new instalHttp(args[0], "demo", vCod.codDadoStart("/php/"), "",
                vCod.codDadoStart("base"), vCod.codDadoStart("sa"), vCod.codDadoStart("segredo"));
        boolean vAtualizou = vInstal.downLoadInstal(vCod.codDadoStart("/arq/"), args[1], false);
        // update() moves each downloaded .upd file over the old one, so it runs after
        // downLoadInstal.
        vInstal.update(args[1]);
        System.out.println("Atualizacoes aplicadas: " + vAtualizou);
        lista(new File(args[1]));
    }
    //Mostra os arquivos da pasta e das subpastas
    private static void lista(File oPasta) {
        // args[1] must name an existing folder: listFiles returns null otherwise.
        for (File vArquivo : oPasta.listFiles()) {
            if (vArquivo.isDirectory()) lista(vArquivo);
            else System.out.println(vArquivo.getPath() + " (" + vArquivo.length() + " bytes)");
        }
    }
}
