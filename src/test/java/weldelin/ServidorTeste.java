/*
 * Gives every test a fresh ServidorStub on a free port serving a temporary www folder, plus a
 * client for the demo root and an empty destination folder. The server is stopped after each test.
 */
package weldelin;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import servidor.ServidorStub;

//Base dos testes: o servidor substituto numa pasta temporaria, um destino com ponto no nome e um cliente da raiz demo
public abstract class ServidorTeste {
    @Rule
    public TemporaryFolder vTemp = new TemporaryFolder();
    protected instalHttp vCod = new instalHttp();
    protected ServidorStub vServidor;
    protected File vRaiz;
    protected File vDestino;
    protected instalHttp vCliente;

    @Before
    public void iniciaServidor() throws Exception {
        File vServida = vTemp.newFolder("www");
        // Files that tests place under vRaiz, a folder named by the coded form of "demo", are what
        // the client is expected to find.
        vRaiz = new File(vServida, vCod.codDadoStart("demo"));
        vDestino = vTemp.newFolder("destino.d");
        vServidor = new ServidorStub(vServida, 0);
        vServidor.start();
        vCliente = cliente(vServidor.getPorta(), "segredo");
    }

    @After
    public void paraServidor() {
        vServidor.stop();
    }

    /**
     * Every value except the URL and root name goes through codDadoStart. A different password
     * therefore gives a client whose H2 login the server rejects.
     */
    protected instalHttp cliente(int oPorta, String oPassword) {
        return new instalHttp("http://localhost:" + oPorta, "demo", vCod.codDadoStart("/php/"), "",
                vCod.codDadoStart("base"), vCod.codDadoStart("sa"), vCod.codDadoStart(oPassword));
    }
}
