/*
 * Holds an in-memory table filled from a text reply and read through a cursor, in the style of a
 * JDBC ResultSet. setRecordSet takes a header of comma-separated column names followed by row
 * lines and stores each cell as a string. The cursor vRow starts before the first row and is moved
 * by next, first, last, previous, beforeFirst and afterLast. Getters read one column of the
 * current row by index or by case-insensitive label and convert through Nz and CDbl, which write
 * decimals with a comma and dates as day/month/year.
 */
package weldelin;

import java.awt.HeadlessException;
import java.io.Serializable;
import java.sql.Clob;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class RecordSet implements Serializable{
    //Variaveis
    private MLogErro vLogErro = new MLogErro();
    /**
     * Column labels taken from the header line.
     */
    private String[] vRdStCampo = null;
    /**
     * Cells indexed [row][column], header excluded; setRecordSet stores strings, while setUpdate
     * may store any type.
     */
    private Object[][] vRdStDado = null;
    private int vQtdeRow = 0;
    private int vQtdeCol = 0;
    /**
     * -1 means before the first row; getters need a value from 0 to vQtdeRow-1 or they throw.
     */
    private int vRow = -1;    
    
    //Seta o valo dados
    public void setRecordSet(String... oRs) throws Exception {
        // The first element is the header, so {"ID,X","1,a","2,b"} gives 2 rows of 2 columns.
        vQtdeRow = oRs.length - 1;
        // split without a limit drops trailing empty fields, so a header "A,B," yields 2 columns.
        vQtdeCol = oRs[0].split(",").length;
        vRdStCampo = new String[vQtdeCol];
        vRdStDado = new Object[vQtdeRow][vQtdeCol];
        /*Carrega o lavels*/
        for (int Col=0;Col<vQtdeCol;Col++){
            vRdStCampo[Col]=oRs[0].split(",")[Col];
        }
        /*Carregar os dados*/
        for (int Row =0; Row < vQtdeRow; Row++) {
            for (int Col = 0; Col < vQtdeCol; Col++) {
                // A row that is exactly "," leaves all its cells null; with limit -1 empty fields
                // are kept, so "1," gives {"1",""}, and a row with fewer fields than the header
                // throws.
                if (!oRs[Row + 1].equals(",")) {
                    vRdStDado[Row][Col] = oRs[Row + 1].split(",", -1)[Col];
                }
            }
        }
    }
    //Devolve se tem proximo
    public boolean next() throws Exception {
        if(vRdStDado!=null){       
            // Stops at the last row and leaves the cursor there; returns false when setRecordSet
            // was never called.
            if(vRow<(vRdStDado.length-1)){
                vRow+=1;
                return true;
            }else{
                return false;
            }
        }else {
            return false;
        }
    }
    //Devolve a quantidade de coluna 
    public int getColumnCount() {
        return vQtdeCol;
    }
    //Devolve a quantidade de linha 
    public int getRowCount() {
        return vQtdeRow;
    }
    //Devolve um objeto
    public Object getObject(int ColumnIndex) throws Exception {
        // The cursor is not checked, so reading before the first row or after the last throws.
        return vRdStDado[vRow][ColumnIndex];
    }
    //Devolve um objeto
    public Object getObject(String ColumnLabel)throws Exception {
        // An unknown label makes getColumnIdex return -1, so the array access throws.
        return vRdStDado[vRow][getColumnIdex(ColumnLabel)];
    }
    //Devolve um objeto
    public String getString(int ColumnIndex)throws Exception {
        // Null or empty cells read as "".
        return Nz(vRdStDado[vRow][ColumnIndex],"");
    }
    //Devolve um objeto
    public String getString(String ColumnLabel)throws Exception {
        return Nz(vRdStDado[vRow][getColumnIdex(ColumnLabel)],"");
    }
    //Devolve um objeto
    public int getInteger(int ColumnIndex)throws Exception {
        // Null or empty cells read as 0; other non-numeric text throws NumberFormatException to
        // the caller.
        return Integer.parseInt(Nz(vRdStDado[vRow][ColumnIndex],"0"));
    }
    //Devolve um objeto
    public int getInteger(String ColumnLabel)throws Exception {
        return Integer.parseInt(Nz(vRdStDado[vRow][getColumnIdex(ColumnLabel)],"0"));
    }
    //Devolve um objeto
    public  double getDouble(int ColumnIndex)throws Exception {
        // Conversion rules and the 0 fallback are in CDbl.
        return CDbl(vRdStDado[vRow][ColumnIndex]);
    }
    //Devolve um objeto
    public double getDouble(String ColumnLabel)throws Exception {
        return CDbl(vRdStDado[vRow][getColumnIdex(ColumnLabel)]);
    }
    //Devolve um objeto
    public boolean getBoolean(int ColumnIndex)throws Exception {
        // Only "true" in any letter case gives true; null, empty or other text gives false.
        return Boolean.parseBoolean(Nz(vRdStDado[vRow][ColumnIndex],"false"));
    }
    //Devolve um objeto
    public boolean getBoolean(String ColumnLabel)throws Exception {
        return Boolean.parseBoolean(Nz(vRdStDado[vRow][getColumnIdex(ColumnLabel)],"false"));
    }
    //Devolve um objeto
    public Clob getClob(int columnIndex)throws Exception {
        // Cells filled by setRecordSet are strings, so this cast only succeeds for a Clob stored
        // through setUpdate.
        return (Clob) vRdStDado[vRow][columnIndex];
    }
    //Devolve um objeto
    public Clob getClob(String ColumnLabel)throws Exception {
        return (Clob) vRdStDado[vRow][getColumnIdex(ColumnLabel)];
    }    
    //Devolve um objeto
    public Class<?> getClassColumn(int columnIndex)throws Exception {
        // The type is judged from the first row only; with no rows or a null first cell it is
        // Object.
        if(vQtdeRow==0){
            return Object.class;
        }else if(vRdStDado[0][columnIndex]==null){        
            return Object.class;
        }else{
            return vRdStDado[0][columnIndex].getClass();
        }
    }
    //Devolve um objeto
    public Class<?> getClassColumn(String ColumnLabel)throws Exception {
        if(vQtdeRow==0){
            return Object.class;
        }else if(vRdStDado[0][getColumnIdex(ColumnLabel)]==null){        
            return Object.class;
        }else{
            return vRdStDado[0][getColumnIdex(ColumnLabel)].getClass();
        }
    }
    //Seta o inicio
    public void beforeFirst()throws Exception {
        vRow = -1;
    }
    //Seta o final
    public void afterLast()throws Exception {
        // Placing the cursor past the end lets a following previous land on the last row.
        vRow = vQtdeRow;
    }
    //Seta o primeiro
    public boolean first()throws Exception {
        if(vQtdeRow>0){
            vRow = 0;
            return true;
        }else{
            vRow = -1;
            return false;
        }
    }
    //Seta o ultimo
    public boolean last() throws Exception {
        if(vQtdeRow>0){
            // vRdStDado.length equals vQtdeRow, so this is the last row index.
            vRow = vRdStDado.length -1;
            return true;
        }else{
            vRow = -1;
            return false;
        }
    }
    //Devolve a linha atual
    public int getRow() throws Exception {
        return vRow;
    }
    //Seta o anterior
    public boolean previous() throws Exception {
        // Moving from row 0 still returns true and leaves the cursor before the first row; false
        // only when already there.
        if(vRow>-1){
            vRow-=1;
            return true;
        }else{
            return false;
        }
    }    
    //Altera o valor do dado
    public void setUpdate(int columnIndex,Object oBject) throws Exception{
        // Replaces the cell in the current row, so a cursor position is needed first.
        this.vRdStDado[vRow][columnIndex] = oBject;
    }    
    //Devolve o index do lavels
    public int getColumnIdex(String ColumnLabel)throws Exception {
        for (int Col = 0; Col < vRdStCampo.length; Col++) {
            // Comparison ignores case, and with duplicate labels the first one wins.
            if(vRdStCampo[Col].toUpperCase().equals(ColumnLabel.toUpperCase())){
                return Col;
            }
        }
        // A missing label is logged and -1 returned instead of throwing.
        Logger.getLogger(RecordSet.class.getName()).log(Level.SEVERE,"Label "+ColumnLabel+" n\u00e3o encontrado");
        return -1;
    } 
    //Valor nulo
    private String Nz(Object oValor,String oValorRetorna){
        try {
           SimpleDateFormat vFomato = new SimpleDateFormat("dd/MM/yyyy");
                if(oValor!=null){
                    // Doubles and floats get a decimal comma, e.g. 2.5 becomes "2,5"; dates become
                    // dd/MM/yyyy; an empty string keeps the default.
                    if((oValor instanceof Double) | (oValor instanceof Float )){
                        oValorRetorna = oValor.toString().replace(".",",");
                    }else if(oValor instanceof Date){
                        oValorRetorna = vFomato.format(oValor);
                    }else{
                        if(!oValor.equals("")){
                          oValorRetorna = oValor.toString();
                        }
                    }
                }
        } catch (Exception Erro) {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao obter o valor do item!\n" + Erro,"mFormat.nz", JOptionPane.ERROR_MESSAGE);
        }
        return oValorRetorna;
    }    
    //Converte para double
    private double CDbl(Object oValor){
        // E.g. "R$ 1.234,56" becomes "1.234,56", then with both separators present "1234.56",
        // giving 1234.56; "2,5" gives 2.5 and "1.5" stays 1.5.
        String vValorString = Nz(oValor,"0");
        double vValor=0;
        try {
            /*Converter o R$ se houver*/
            if(vValorString.contains("R$ ")){
                vValorString = vValorString.replace("R$ ","");
                vValorString = vValorString.trim();
            }
            /*Verifcar se o valor e um numero valido*/            
            if(!isNumeric(vValorString)){
                // Invalid text shows a dialog and yields 0 rather than throwing.
                JOptionPane.showMessageDialog(null,"O valor informado n\u00e3o \u00e9 um n\u00famero v\u00e1lido!","MlgFormat.CDbl",JOptionPane.ERROR_MESSAGE);
                return 0;
            }
            /*Coverte para dpuble*/
            if(vValorString.contains(".") && vValorString.contains(",")){
                vValorString = vValorString.replace(".","");
                vValorString = vValorString.replace(",",".");
            }else if(vValorString.contains(",")){
                vValorString = vValorString.replace(",",".");
            }
            vValor = Double.parseDouble(vValorString);
        } catch (HeadlessException Erro) {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao converter o valor para double!\n" + Erro, "MlgFormat.CDbl", JOptionPane.ERROR_MESSAGE);
         }catch (NumberFormatException Erro){
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao converter o valor para double!\n" + Erro, "MlgFormat.CDbl", JOptionPane.ERROR_MESSAGE);
        }
        return vValor;
    }
    //Converte para moeda a String
    public String CCur(Object oValor){
        try {
            // The currency format follows the default locale, and the value passes through Nz
            // before CDbl.
            return  NumberFormat.getCurrencyInstance().format(CDbl(Nz(oValor,"0")));
        } catch (Exception Erro){
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return "Erro";
        }
    }
    //Verifica se o valor e numerico
    private boolean isNumeric(String oValor){
        try {
            // A minus is allowed only first, but repeated dots or commas pass, so "1,2,3" is
            // accepted here and then fails parsing in CDbl, which returns 0.
            String vCaracterValido = "-0123456789.,";
            String vCaracter=""; 
            //Removo o R$ se houver
            oValor = oValor.replace("R$ ","");
            //Verifico se nulo
            if(oValor==null){ 
                return false;
            }
            if(oValor.equals("")){ 
                return false;
            }
            for (int i=0; i < oValor.length(); i++) { 
               vCaracter = oValor.substring(i, i+1); 
               if(vCaracter.equals("-") && i>0){
                   return false;
               }
               if (!vCaracterValido.contains(vCaracter)) {
                   return false;
               } 
            } 
            return true;
        } catch (Exception Erro){
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return false;
        }
    }    
}
