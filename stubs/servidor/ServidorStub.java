// STAND-IN: replaces the web server's scripts that the weldelin library talks to
// (Filefolder.php listing, plain file GETs, FileUP.php uploads, the SQL gateway on an in-memory
// H2 database, Decod, and the registration functions of a licence server, which it always
// refuses). It is not part of the library: it serves a folder of this machine so that the
// library's jobs can run and be tested.
package servidor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import weldelin.instalHttp;

public class ServidorStub {
    //Variaveis
    private final File vPasta;
    private final HttpServer vServidor;
    private final instalHttp vCodDecod = new instalHttp();
    //Construtor: serve a pasta na porta (0 escolhe uma porta livre)
    public ServidorStub(File oPasta, int oPorta) throws IOException {
        vPasta = oPasta;
        vServidor = HttpServer.create(new InetSocketAddress("localhost", oPorta), 0);
        vServidor.createContext("/", this::atende);
    }
    //Inicia o servidor
    public void start() {
        vServidor.start();
    }
    //Para o servidor
    public void stop() {
        vServidor.stop(0);
    }
    //Devolve a porta em uso
    public int getPorta() {
        return vServidor.getAddress().getPort();
    }
    //Uso: ServidorStub <pasta> <porta>
    public static void main(String[] args) throws IOException {
        ServidorStub vStub = new ServidorStub(new File(args[0]), Integer.parseInt(args[1]));
        vStub.start();
        System.out.println("Servindo " + args[0] + " em http://localhost:" + vStub.getPorta());
    }
    //Atende um pedido (tambem na forma de proxy: so o caminho conta)
    private void atende(HttpExchange oTroca) throws IOException {
        try {
            String vCaminho = oTroca.getRequestURI().getPath();
            if (oTroca.getRequestMethod().equals("GET")) {
                File vArquivo = new File(vPasta, vCaminho);
                if (vArquivo.isFile()) {
                    responde(oTroca, 200, Files.readAllBytes(vArquivo.toPath()));
                } else {
                    responde(oTroca, 404, "Nao encontrado\n".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] vCorpo = ler(oTroca.getRequestBody());
            if (vCaminho.endsWith("FileUP.php")) {
                recebeArquivo(oTroca, vCaminho.split("/")[1], vCorpo);
                return;
            }
            Map<String, String> vForm = new HashMap<String, String>();
            for (String vPar : new String(vCorpo, StandardCharsets.UTF_8).split("&")) {
                String[] vChaveValor = vPar.split("=", 2);
                vForm.put(vChaveValor[0], vChaveValor.length > 1 ? URLDecoder.decode(vChaveValor[1], "UTF-8") : "");
            }
            if (vForm.containsKey("DIR")) {
                responde(oTroca, 200, (lista(new File(vPasta, vForm.get("DIR"))) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (vForm.containsKey("SQL")) {
                executa(oTroca, vForm);
            } else if (vForm.containsKey("DADO")) {
                responde(oTroca, 200, (vCodDecod.decodDadoStart(vForm.get("DADO")) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (vForm.containsKey("FUNCAO")) {
                //Servidor de licenca: recusa sempre
                responde(oTroca, 200, "STATUS;RECUSADO\n".getBytes(StandardCharsets.UTF_8));
            } else {
                responde(oTroca, 400, "Pedido desconhecido\n".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            oTroca.close();
        }
    }
    //Executa a SQL no banco H2 em memoria DB e devolve o RecordSet ou a quantidade de linhas
    private void executa(HttpExchange oTroca, Map<String, String> oForm) throws IOException {
        String vResposta;
        try (Connection vCon = DriverManager.getConnection("jdbc:h2:mem:" + vCodDecod.decodDadoStart(oForm.get("DB")) + ";DB_CLOSE_DELAY=-1",
                vCodDecod.decodDadoStart(oForm.get("USERNAME")), vCodDecod.decodDadoStart(oForm.get("PASSWORD")));
             Statement vSt = vCon.createStatement()) {
            if (vSt.execute(oForm.get("SQL"))) {
                ResultSet vRs = vSt.getResultSet();
                int vQtdeCol = vRs.getMetaData().getColumnCount();
                StringBuilder vRst = new StringBuilder();
                for (int Col = 1; Col <= vQtdeCol; Col++) {
                    vRst.append(Col > 1 ? "," : "").append(vRs.getMetaData().getColumnLabel(Col));
                }
                while (vRs.next()) {
                    vRst.append(';');
                    for (int Col = 1; Col <= vQtdeCol; Col++) {
                        String vValor = vRs.getString(Col);
                        vRst.append(Col > 1 ? "," : "").append(vValor == null ? "" : vValor);
                    }
                }
                vResposta = vRst.toString();
            } else {
                vResposta = "" + vSt.getUpdateCount();
            }
        } catch (SQLException Erro) {
            responde(oTroca, 500, (Erro.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        responde(oTroca, 200, (vResposta + "\n").getBytes(StandardCharsets.UTF_8));
    }
    //Lista a pasta: nome&tamanho&data(segundos) separados por ;
    private String lista(File oPasta) {
        StringBuilder vLista = new StringBuilder();
        File[] vArquivos = oPasta.listFiles();
        if (vArquivos != null) {
            for (File vArquivo : vArquivos) {
                if (vLista.length() > 0) vLista.append(';');
                vLista.append(vArquivo.getName()).append('&').append(vArquivo.length())
                      .append('&').append(vArquivo.lastModified() / 1000);
            }
        }
        return vLista.toString();
    }
    //Grava a parte FileUpload como FILENAME na pasta PASTA da pasta raiz
    private void recebeArquivo(HttpExchange oTroca, String oRaiz, byte[] oCorpo) throws IOException {
        String vTipo = oTroca.getRequestHeaders().getFirst("Content-Type");
        String vLimite = "--" + vTipo.substring(vTipo.indexOf("boundary=") + 9);
        Map<String, String> vPartes = new HashMap<String, String>();
        Pattern vNome = Pattern.compile("name=\"([^\"]*)\"");
        //ISO-8859-1 guarda cada byte num caractere
        for (String vParte : new String(oCorpo, StandardCharsets.ISO_8859_1).split(Pattern.quote(vLimite))) {
            int vFimCabecalho = vParte.indexOf("\r\n\r\n");
            Matcher vAchou = vNome.matcher(vParte.substring(0, Math.max(vFimCabecalho, 0)));
            if (vAchou.find()) {
                vPartes.put(vAchou.group(1), vParte.substring(vFimCabecalho + 4, vParte.length() - 2));
            }
        }
        File vDestino = new File(new File(new File(vPasta, oRaiz), texto(vPartes.get("PASTA"))), texto(vPartes.get("FILENAME")));
        vDestino.getParentFile().mkdirs();
        Files.write(vDestino.toPath(), vPartes.get("FileUpload").getBytes(StandardCharsets.ISO_8859_1));
        responde(oTroca, 200, ("Salvo " + vDestino.getName() + " (" + vDestino.length() + " bytes)\n").getBytes(StandardCharsets.UTF_8));
    }
    //Campo de texto enviado em UTF-8
    private String texto(String oValor) {
        return new String(oValor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
    //Le todo o corpo do pedido
    private byte[] ler(InputStream oEntrada) throws IOException {
        ByteArrayOutputStream vSaida = new ByteArrayOutputStream();
        byte[] vBuffer = new byte[4096];
        int vNumRead;
        while ((vNumRead = oEntrada.read(vBuffer)) != -1) {
            vSaida.write(vBuffer, 0, vNumRead);
        }
        return vSaida.toByteArray();
    }
    //Envia a resposta
    private void responde(HttpExchange oTroca, int oStatus, byte[] oResposta) throws IOException {
        oTroca.sendResponseHeaders(oStatus, oResposta.length);
        try (OutputStream vSaida = oTroca.getResponseBody()) {
            vSaida.write(oResposta);
        }
    }
}
