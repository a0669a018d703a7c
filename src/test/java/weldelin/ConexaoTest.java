/*
 * Exercises Conexao against the local server from ServidorTeste. SQL is sent as a URL-encoded SQL
 * form field and comes back as an update-count string or as a RecordSet, decoding is done by the
 * server, and every registration call gets a refusal. Before each use, the conexao helper
 * re-points a client's own vConexao at one script.
 */
package weldelin;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class ConexaoTest extends ServidorTeste {
    //Aponta a conexao do cliente para o script, antes de cada chamada
    private Conexao conexao(instalHttp oCliente, String oScript) throws Exception {
        // The URL is set on the client's own vConexao field, and that same object is returned. The
        // path is the demo root, then the coded "/php/" folder, then the script name.
        oCliente.vConexao.setUrl("http://localhost:" + vServidor.getPorta() + "/demo/" + vCod.codDadoStart("/php/") + "/" + oScript);
        return oCliente.vConexao;
    }

    private String sql(String oSql) throws Exception {
        return "SQL=" + URLEncoder.encode(oSql, "UTF-8");
    }

    //Cria a tabela, le as linhas como RecordSet, exclui e recusa a senha errada
    @Test
    public void executaSql() throws Exception {
        assertEquals("0", conexao(vCliente, "execsql.php").execute(sql("CREATE TABLE CLIENTE (ID INT, NOME VARCHAR(20), SALDO DECIMAL(10,2), OBS VARCHAR(20))")));
        // Rows are inserted over JDBC directly into the named in-memory H2 database that the
        // server also opens. DB_CLOSE_DELAY=-1 keeps that database alive between connections.
        try (Connection vCon = DriverManager.getConnection("jdbc:h2:mem:base;DB_CLOSE_DELAY=-1", "sa", "segredo");
             PreparedStatement vInsere = vCon.prepareStatement("INSERT INTO CLIENTE VALUES (?, ?, ?, ?)")) {
            Object[][] vLinhas = {{1, "Ana", 10.5, null}, {2, "Bruno", 3.25, "vip"}};
            for (Object[] vLinha : vLinhas) {
                for (int i = 0; i < vLinha.length; i++) vInsere.setObject(i + 1, vLinha[i]);
                vInsere.executeUpdate();
            }
        }
        RecordSet vRst = conexao(vCliente, "execsql.php").getRst(sql("SELECT * FROM CLIENTE ORDER BY ID"));
        assertTrue(vRst.next());
        assertEquals(1, vRst.getInteger("id"));
        assertEquals("Ana", vRst.getString("nome"));
        assertEquals(10.5, vRst.getDouble("saldo"), 0);
        // The NULL OBS value arrives as an empty string, because the server writes null as nothing
        // between commas. Labels match in any case, as "obs" and "OBS" show.
        assertEquals("", vRst.getString("obs"));
        assertTrue(vRst.next());
        assertEquals("Bruno", vRst.getString("NOME"));
        assertEquals("vip", vRst.getString("OBS"));
        assertFalse(vRst.next());

        // With the wrong password the H2 login fails and the server answers 500. The client then
        // yields an empty RecordSet and a null execute result instead of throwing.
        instalHttp vIntruso = cliente(vServidor.getPorta(), "errada");
        RecordSet vVazio = conexao(vIntruso, "execsql.php").getRst(sql("SELECT * FROM CLIENTE"));
        assertFalse(vVazio.next());
        assertFalse(vVazio.first());
        assertFalse(vVazio.last());
        vVazio.afterLast();
        assertNull(conexao(vIntruso, "execsql.php").execute(sql("DELETE FROM CLIENTE")));
        // "2" is the count from deleting both rows, which shows that the refused delete removed
        // nothing.
        assertEquals("2", conexao(vCliente, "execsql.php").execute(sql("DELETE FROM CLIENTE")));
    }

    //O servidor decodifica o dado, tambem na segunda chamada da mesma conexao
    @Test
    public void decodifica() throws Exception {
        Conexao vConexao = conexao(vCliente, "execfunc.php");
        assertEquals("texto-1", vConexao.Decod(vCod.codDadoStart("texto-1")));
        assertEquals("texto-2", vConexao.Decod(vCod.codDadoStart("texto-2")));
    }

    //Toda funcao de registro e recusada
    @Test
    public void registroRecusado() throws Exception {
        for (RecordSet vRst : new RecordSet[] {vCliente.atualizaRegistro("CHAVE-1"), vCliente.atualizaRegistroServer("CHAVE-1"),
                                               conexao(vCliente, "execfunc.php").getRstDataUsoValid("CHAVE-1")}) {
            assertTrue(vRst.next());
            assertEquals("RECUSADO", vRst.getString("STATUS"));
        }
        assertEquals("STATUS;RECUSADO", conexao(vCliente, "execfunc.php").registraUnistal("CHAVE-1"));
    }
}
