/*
 * Builds RecordSet objects from a comma-separated header and row strings, then checks cursor moves
 * and typed reads.
 */
package weldelin;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordSetTest {
    //Percorre o RecordSet e le os valores por indice e por label
    @Test
    public void navegaELeValores() throws Exception {
        RecordSet vRst = new RecordSet();
        // The first argument is the header and each further argument is one row. Values are read
        // by zero-based index or by label in any case, as getInteger(0) and "Saldo" show.
        vRst.setRecordSet("ID,NOME,SALDO", "1,Ana,10.5", "2,Bruno,3.25");
        assertEquals(2, vRst.getRowCount());
        assertEquals(3, vRst.getColumnCount());
        assertTrue(vRst.next());
        assertEquals(1, vRst.getInteger(0));
        assertEquals("Ana", vRst.getString("nome"));
        assertEquals(10.5, vRst.getDouble("Saldo"), 0);
        assertTrue(vRst.next());
        assertEquals(2, vRst.getInteger("id"));
        assertEquals("Bruno", vRst.getString(1));
        assertEquals(3.25, vRst.getDouble(2), 0);
        assertFalse(vRst.next());
        assertTrue(vRst.first());
        assertEquals("Ana", vRst.getString("NOME"));
        assertTrue(vRst.last());
        assertEquals("Bruno", vRst.getString("NOME"));
        vRst.beforeFirst();
        assertTrue(vRst.next());
        // After beforeFirst and one next, getRow reports 0, so rows are numbered from zero.
        assertEquals(0, vRst.getRow());
    }
    //Le um valor logico gravado como texto
    @Test
    public void leBoolean() throws Exception {
        RecordSet vRst = new RecordSet();
        vRst.setRecordSet("ATIVO", "true");
        assertTrue(vRst.next());
        assertTrue(vRst.getBoolean("ativo"));
        assertTrue(vRst.getBoolean(0));
    }
    //So o cabecalho, sem linhas
    @Test
    public void semLinhas() throws Exception {
        RecordSet vRst = new RecordSet();
        vRst.setRecordSet("ID,NOME");
        assertEquals(0, vRst.getRowCount());
        assertEquals(2, vRst.getColumnCount());
        assertFalse(vRst.next());
        assertFalse(vRst.first());
        // With a header and no rows, next, first and last all return false, while the column count
        // still comes from the header.
        assertFalse(vRst.last());
    }
}
