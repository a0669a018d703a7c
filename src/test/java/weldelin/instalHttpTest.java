/*
 * Runs instalHttp's file jobs against the local server: a coding round trip, logging when nothing
 * answers, a first install, an update, deleting listed files, upload then download, and reading
 * the configuration file through the JVM proxy. Test files get chosen modification times in
 * seconds, since the server lists entries with their dates in seconds and the update cases depend
 * on which side is newer.
 */
package weldelin;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Test;

public class instalHttpTest extends ServidorTeste {
    //Cria um arquivo com a data em segundos
    private File arquivo(File oPasta, String oNome, String oConteudo, long oData) throws Exception {
        File vArquivo = new File(oPasta, oNome);
        vArquivo.getParentFile().mkdirs();
        Files.write(vArquivo.toPath(), oConteudo.getBytes(StandardCharsets.UTF_8));
        // setLastModified takes milliseconds, so the seconds argument is multiplied by 1000; for
        // example, 1000 s becomes 1000000 ms.
        vArquivo.setLastModified(oData * 1000);
        return vArquivo;
    }

    private String conteudo(File oArquivo) throws Exception {
        return new String(Files.readAllBytes(oArquivo.toPath()), StandardCharsets.UTF_8);
    }

    //Codifica e decodifica o dado do protocolo
    @Test
    public void codificaEDecodifica() throws Exception {
        String vCodigo = vCod.codDadoStart("/php/a-b");
        assertNotEquals("/php/a-b", vCodigo);
        assertEquals("/php/a-b", vCod.decodDadoStart(vCodigo));
        Conexao vConexao = new Conexao("http://localhost/x/y/z", vCodigo, vCodigo, vCodigo);
        // The test expects Conexao.dec of a coded value to decode to the text without its hyphen:
        // "/php/ab" from "/php/a-b".
        assertEquals("/php/ab", vCod.decodDadoStart(vConexao.dec(vCodigo)));
    }

    //Um download sem servidor devolve null e grava o erro no log
    @Test
    public void downloadSemServidorGravaLog() throws Exception {
        int vPorta;
        // Binding and closing a ServerSocket on port 0 yields a free port, so nothing is listening
        // there when the download runs.
        try (ServerSocket vSocket = new ServerSocket(0)) {
            vPorta = vSocket.getLocalPort();
        }
        // LogErro.txt is resolved in the working directory, and any growth in its length shows
        // that an error entry was appended.
        File vLog = new File("LogErro.txt");
        long vTamanho = vLog.length();
        assertNull(cliente(vPorta, "segredo").downLoadFile("a.txt", vCod.codDadoStart("/arq/")));
        assertTrue(vLog.length() > vTamanho);
    }

    //Instala a pasta numa pasta vazia: .tcr vira .jar e a subpasta @ perde o @
    @Test
    public void instala() throws Exception {
        long vAgora = System.currentTimeMillis() / 1000;
        arquivo(vRaiz, "arq/programa.tcr", "jar", vAgora);
        arquivo(vRaiz, "arq/leiame.txt", "leia-me", vAgora);
        arquivo(vRaiz, "arq/@config/dados.cfg", "x=1", vAgora);
        JLabel vStatus = new JLabel();
        JProgressBar vBarra = new JProgressBar();
        JProgressBar vBarra2 = new JProgressBar();
        int[] vMaior = {0};
        // Tracks the highest value vBarra2 reaches during the install, which the test expects to
        // be 100.
        vBarra2.addChangeListener(e -> vMaior[0] = Math.max(vMaior[0], vBarra2.getValue()));
        vCliente.setLblStatus(vStatus);
        vCliente.setProgressBar(vBarra, vBarra2);

        // On this install into an empty folder, downLoadInstal is expected to return false, while
        // the update in atualiza returns true. The status label text then starts with the
        // destination path passed here, trailing slash included.
        assertFalse(vCliente.downLoadInstal(vCod.codDadoStart("/arq/"), vDestino.getPath() + "/", true));
        assertEquals("jar", conteudo(new File(vDestino, "programa.jar")));
        assertEquals("leia-me", conteudo(new File(vDestino, "leiame.txt")));
        assertEquals("x=1", conteudo(new File(vDestino, "config/dados.cfg")));
        assertFalse(new File(vDestino, "programa.tcr").exists());
        assertTrue(vStatus.getText().startsWith(vDestino.getPath() + "/"));
        assertTrue(vBarra.getValue() > 0);
        assertEquals(100, vMaior[0]);
    }

    //Arquivo mais novo no servidor: .upd ao lado do antigo, update() o poe no lugar; o obrigatorio vai direto
    @Test
    public void atualiza() throws Exception {
        long vAgora = System.currentTimeMillis() / 1000;
        arquivo(vRaiz, "arq/leiame.txt", "novo", vAgora);
        arquivo(vRaiz, "arq/obrig.txt", "novo", vAgora);
        // On the server, igual.txt (now minus 7200 s) is older than the local copy (now minus 3600
        // s), so it must stay "local". On the server, leiame.txt and obrig.txt are an hour newer
        // than the local copies.
        arquivo(vRaiz, "arq/igual.txt", "servidor", vAgora - 7200);
        File vLeiame = arquivo(vDestino, "leiame.txt", "velho", vAgora - 3600);
        File vObrig = arquivo(vDestino, "obrig.txt", "velho", vAgora - 3600);
        File vIgual = arquivo(vDestino, "igual.txt", "local", vAgora - 3600);
        // Marking obrig.txt as mandatory makes the install overwrite it in place instead of
        // writing obrig.txt.upd beside it.
        vCliente.setAtObrigatorio("obrig.txt");

        assertTrue(vCliente.downLoadInstal(vCod.codDadoStart("/arq/"), vDestino.getPath() + "/", false));
        assertEquals("velho", conteudo(vLeiame));
        assertEquals("novo", conteudo(new File(vDestino, "leiame.txt.upd")));
        assertEquals("novo", conteudo(vObrig));
        assertFalse(new File(vDestino, "obrig.txt.upd").exists());
        assertEquals("local", conteudo(vIgual));

        // update gets the folder without a trailing slash and moves leiame.txt.upd over
        // leiame.txt.
        vCliente.update(vDestino.getPath());
        assertEquals("novo", conteudo(vLeiame));
        assertFalse(new File(vDestino, "leiame.txt.upd").exists());
    }

    //Uma pasta vazia nao instala nada e devolve true
    @Test
    public void pastaVazia() throws Exception {
        new File(vRaiz, "vazia").mkdirs();
        assertTrue(vCliente.downLoadInstal(vCod.codDadoStart("/vazia/"), vDestino.getPath() + "/", true));
        assertEquals(0, vDestino.list().length);
    }

    //Exclui os arquivos listados no servidor em cada pasta da lista
    @Test
    public void excluiArquivos() throws Exception {
        // Only a.txt exists in the server's del folder, so only a.txt is removed from each local
        // folder and b.txt stays. The folders are joined with ";".
        arquivo(vRaiz, "del/a.txt", "a", 0);
        File vPasta1 = vTemp.newFolder("p1");
        File vPasta2 = vTemp.newFolder("p2");
        for (File vPasta : new File[] {vPasta1, vPasta2}) {
            arquivo(vPasta, "a.txt", "a", 0);
            arquivo(vPasta, "b.txt", "b", 0);
        }
        vCliente.deleteFile(vCod.codDadoStart("/del/"), vPasta1.getPath() + "/;" + vPasta2.getPath() + "/", true);
        assertArrayEquals(new String[] {"b.txt"}, vPasta1.list());
        assertArrayEquals(new String[] {"b.txt"}, vPasta2.list());
    }

    //Envia um arquivo e le de volta
    @Test
    public void enviaEBaixa() throws Exception {
        byte[] vDado = "linha 1\r\nlinha 2 \u00e7\u00e3o".getBytes(StandardCharsets.UTF_8);
        // The upload names the folder as plain "/arq/", while downLoadFile takes the coded form.
        // The bytes, including a CRLF and non-ASCII UTF-8 text, must come back unchanged.
        vCliente.upLoadFile("/arq/", "novo.txt", new ByteArrayInputStream(vDado), "", 0);
        try (InputStream vEntrada = vCliente.downLoadFile("novo.txt", vCod.codDadoStart("/arq/"))) {
            ByteArrayOutputStream vLido = new ByteArrayOutputStream();
            byte[] vBuffer = new byte[1024];
            int vNumRead;
            while ((vNumRead = vEntrada.read(vBuffer)) != -1) {
                vLido.write(vBuffer, 0, vNumRead);
            }
            assertArrayEquals(vDado, vLido.toByteArray());
        }
    }

    //O arquivo de configuracao vem pelo proxy da JVM apontado para o servidor local
    @Test
    public void arquivoConfPeloProxy() throws Exception {
        // The configuration file sits in a sibling of the demo root, under a coded "sysg" folder
        // and an Slg subfolder, with a coded file name.
        arquivo(new File(vRaiz.getParentFile(), vCod.codDadoStart("sysg") + "/Slg"), vCod.codDadoStart("Dado.cfg"), "conf=1", 0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + vServidor.getPorta());
        // Pointing the JVM HTTP proxy at the local server routes getFileConf's request there, and
        // the server uses only the request path. An empty nonProxyHosts keeps localhost from
        // bypassing the proxy.
        System.setProperty("http.nonProxyHosts", "");
        try {
            assertEquals("conf=1", vCliente.getFileConf().toString("UTF-8"));
        } finally {
            // Clearing the properties in finally keeps later tests in the same JVM off the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }
}
