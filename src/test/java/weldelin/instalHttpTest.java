package weldelin;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;

public class instalHttpTest {
    //Codifica e decodifica o dado do protocolo
    @Test
    public void codificaEDecodifica() throws Exception {
        instalHttp vInstal = new instalHttp();
        String vCod = vInstal.codDadoStart("/php/a-b");
        assertNotEquals("/php/a-b", vCod);
        assertEquals("/php/a-b", vInstal.decodDadoStart(vCod));
        Conexao vConexao = new Conexao("http://localhost/x/y/z", vCod, vCod, vCod);
        assertEquals("/php/ab", vInstal.decodDadoStart(vConexao.dec(vCod)));
    }
    //Um download sem servidor devolve null e grava o erro no log
    @Test
    public void downloadSemServidorGravaLog() throws Exception {
        int vPorta;
        try (ServerSocket vSocket = new ServerSocket(0)) {
            vPorta = vSocket.getLocalPort();
        }
        instalHttp vInstal = new instalHttp();
        instalHttp vCliente = new instalHttp("http://localhost:" + vPorta, "demo", vInstal.codDadoStart("/php/"), "",
                vInstal.codDadoStart("base"), vInstal.codDadoStart("sa"), vInstal.codDadoStart("segredo"));
        File vLog = new File("LogErro.txt");
        long vTamanho = vLog.length();
        assertNull(vCliente.downLoadFile("a.txt", vInstal.codDadoStart("/arq/")));
        assertTrue(vLog.length() > vTamanho);
    }
}
