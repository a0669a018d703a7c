/*
 * Downloads and installs files from an HTTP server into local folders, stages replacements, and
 * later swaps them in. downLoadInstal asks vConexao for a folder listing and recurses into entries
 * that start with "@". It fetches each file through getSaveFile, writing a ".upd" copy beside an
 * existing file unless oInstal is set or the name is in the mandatory list; update later walks the
 * local tree and replaces each original with its ".upd" file. Folder paths travel in the form
 * produced by codDadoStart and go back to text through decodDadoStart when URLs are built. The
 * vConexao URL, the progress counters and the vAtualizar flag are instance state shared by all
 * calls.
 */
package weldelin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class instalHttp 
{
    /**
     * Receives every exception caught by this class before a dialog is shown or null is returned.
     */
    private MLogErro vLogErro = new MLogErro();
    private JLabel vLblStatus;
    /**
     * Overall bar, driven by vContArquivo against vQtdArquivo; vProgressBar2 shows the byte
     * progress of the current download.
     */
    private JProgressBar vProgressBar;
    private JProgressBar vProgressBar2;
    private String vHost;
    private String vPastaRaiz;
    private String vPastaExec;
    /**
     * Comma-delimited list of names that always overwrite in place; it starts as "," so that each
     * entry is enclosed by commas and can be matched whole.
     */
    private String vAtObrigatrio = ",";
    public Conexao vConexao;
    /**
     * Denominator for the overall percentage. It starts at 2 and grows by each listing's length,
     * across every downLoadInstal and deleteFile call on this object.
     */
    public int vQtdArquivo = 2;
    public int vContArquivo = 0;
    /**
     * Sticky flag: it becomes true once any ".upd" file is saved and is never reset, so later
     * calls return true as well.
     */
    private boolean vAtualizar = false;
    
    // EDITAR AQUI PARA ACESSAR O SISTEMA ATRAVES DE PROXY
    private String vHostProxy = "";
    /**
     * Used by downLoadFile only when vHostProxy is non-empty.
     */
    private int vPortaProxy = 8080;
    
    public instalHttp()
    {
    }
    
    /**
     * Builds the Conexao that points at Filefolder.php under host/root/exec; a failure is logged
     * and shown in a dialog, leaving vConexao null.
     */
    public instalHttp(String oHost, String oPastaRaize, String oPastaExec, String oPastaArquivo, String oDb, 
                                  String oUserName, String oPassword)
    {
        try
        {
            vHost = oHost;
            vPastaRaiz = oPastaRaize;
            vPastaExec = oPastaExec;
            // This URL is replaced by other methods, so each method that uses vConexao sets its
            // own URL before calling it.
            vConexao = new Conexao(oHost + "/" + oPastaRaize + "/" + oPastaExec + "/" + "Filefolder.php", oDb, oUserName, oPassword);
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao atualizar os registro!\n" + Erro.getMessage(), 
                                                "Erro atualização de re gistro", JOptionPane.ERROR_MESSAGE);
	}       
    }
    
    public void setAtObrigatorio(String oAtObrigatrio)
    {
        // Appends the name followed by a comma. For example, after setAtObrigatorio("a.jar") the
        // list is ",a.jar,".
        vAtObrigatrio += oAtObrigatrio + ",";        
    }
    
    public void setLblStatus(JLabel oLblStatus)
    {
        vLblStatus = oLblStatus;        
    }

    public void setProgressBar(JProgressBar oProgressBar, JProgressBar oProgressBar2)
    {
        vProgressBar = oProgressBar;     
        vProgressBar2 = oProgressBar2;     
    }
 
    /**
     * Mirrors one remote folder, and recursively its "@" subfolders, into oPastaDestino, which
     * must end with a separator because names are appended directly. oPastaArquivo is in encoded
     * form. Returns vAtualizar, or true straight away when the listing is null.
     */
    public boolean downLoadInstal(String oPastaArquivo, String oPastaDestino, boolean oInstal)
    {
        try
        {
            // Restores the listing URL, which atualizaRegistro and atualizaRegistroServer repoint
            // to execfunc.php.
            vConexao.setUrl(vHost + "/" + vPastaRaiz + "/" + vPastaExec + "/" + "Filefolder.php");

            if (vLblStatus != null) vLblStatus.setText("Criando pastas de arquivos");
            
            new File(oPastaDestino).mkdirs();

            if (vLblStatus != null) vLblStatus.setText("Obtendo lista de arquivos arquivos");
            
            // Each row is read as [0] name, [1] size in bytes passed to getSaveFile, and [2] a
            // Long passed to atualizaAquivo. A row whose [2] is not a Long throws, and the outer
            // catch then ends the whole loop.
            Object[][] vList = vConexao.getListArquivo(vPastaRaiz, oPastaArquivo);
            
            if (vList == null) return true;
            
            if (vLblStatus != null) vLblStatus.setText("Baixando e instalando arquivos");

            // Listings from recursive calls add to the same total, so the overall bar covers the
            // whole tree. For example, 10 top-level files make the total 12, and the third file
            // shows 3/12*100 = 25.
            vQtdArquivo += vList.length;
            if (vProgressBar2 != null) vProgressBar2.setVisible(oInstal);
            
            for (Object[] Arquivo: vList)
            {
                // Rejects absolute names and names with a ".." segment before any path is built
                // from them; the "@" is removed so that a folder marker does not affect the check.
                if (!nomeValido(NzStart(Arquivo[0], "").replace("@", ""))) continue;
                
                if (NzStart(Arquivo[0], "").startsWith("@"))
                {
                    // The encoded folder path is decoded, extended with the entry name and "/",
                    // and encoded again, so the recursive call receives the same form as its
                    // caller. The local destination gets the name without the "@".
                    downLoadInstal(codDadoStart(decodDadoStart(oPastaArquivo) + NzStart(Arquivo[0], "") + "/"), 
                                   oPastaDestino + NzStart(Arquivo[0], "").replace("@", "") + "/", 
                                   oInstal);
                    continue;
                }
                
                String vUrlArqOrigem = vHost + "/" + vPastaRaiz + "/" + oPastaArquivo + "/" + Arquivo[0];
                // Files stored remotely as ".tcr" are saved locally as ".jar"; replace changes
                // every occurrence in the name.
                String FileDestino = NzStart(Arquivo[0], "").replace(".tcr", ".jar");
                String vUrlArqDestino;

                // In install mode files always overwrite. Otherwise an existing file gets a ".upd"
                // sibling, which update swaps in later, and a missing file is written directly.
                if (oInstal)
                    vUrlArqDestino = oPastaDestino + FileDestino;
                else
                { 
                    if (new File(oPastaDestino + FileDestino).exists())
                        vUrlArqDestino = oPastaDestino + FileDestino + ".upd";
                    else                
                        vUrlArqDestino = oPastaDestino + FileDestino;
                }
                
                vContArquivo++;
                
                if (vLblStatus != null) vLblStatus.setText( oPastaDestino + NzStart(Arquivo[0], ""));

                float vPercent = ((float) vContArquivo / (float) vQtdArquivo) * 100;
                if (vProgressBar != null) vProgressBar.setValue((int) vPercent);

                // A file is downloaded only when atualizaAquivo approves the final local path and
                // the Long from the listing; the ".upd" path is not what gets checked.
                if (vConexao.atualizaAquivo(oPastaDestino + FileDestino, (Long) Arquivo[2]))
                {
                    // A mandatory name overrides the ".upd" choice, so it is written over the live
                    // file even outside install mode.
                    if (vAtObrigatrio.contains("," + FileDestino + ","))
                    {
                        vUrlArqDestino = oPastaDestino + FileDestino;
                    }

                    if (!getSaveFile(vUrlArqOrigem, vUrlArqDestino, (Long)Arquivo[1], "", 0))
                    {
                        // Only a failed ".upd" write is removed; a failed direct write leaves any
                        // existing file as it was.
                        if (vUrlArqDestino.endsWith(".upd")) new File(vUrlArqDestino).delete();
                    }
                    else                
                    {
                        if (vUrlArqDestino.endsWith(".upd")) 
                            vAtualizar = true;

                        System.out.println("Instalou: arquivo");
                    }                    
                }
            }
            System.out.println("Fim instalação");            
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao baixar e instalar os arquivos!\n" + Erro.getMessage(), "Erro na instalação", JOptionPane.ERROR_MESSAGE);
        }
        return vAtualizar;
    }
    
    /**
     * Recursively replaces every file whose name contains ".upd" under oPastaOrigem. It is meant
     * to run after downLoadInstal has staged files in non-install mode.
     */
    public void update(String oPastaOrigem)
    {
        try
        {
            // An empty type returns plain listFiles, which is null for a path that is not a
            // directory, so such a call does nothing.
            File[] vList = getListaArquivo(oPastaOrigem, "");
            if (vList == null) return;
            
            for (File Arquivo: vList)
            {
                // After recursing, a directory is still tested below like a file.
                if (Arquivo.isDirectory()) update(Arquivo.getPath());
                
                if (Arquivo.getName().contains(".upd"))
                {
                    // The swap happens only when atualizaAquivo accepts the ".upd" file's own path
                    // and modification time.
                    if (vConexao.atualizaAquivo(Arquivo.getPath(), Arquivo.lastModified()))
                    {
                        // replace removes every ".upd" in the whole path, not only the suffix.
                        File vFile = new File(Arquivo.getPath().replace(".upd", ""));
                        if (vFile.exists())
                        {
                            // The old file must be deleted before renameTo, and the rename is
                            // skipped if the delete fails, so the original stays and the ".upd"
                            // remains for a later run.
                            if (vFile.delete())
                                if (Arquivo.renameTo(vFile))
                                    System.out.println("Deletou/Renomeou: " + Arquivo.getPath().replace(".upd", ""));
                        }
                        else
                        {
                            if (Arquivo.renameTo(vFile))
                                System.out.println("Renomeou: " + Arquivo.getPath().replace(".upd", ""));
                        }
                    }
                }
            }
            System.out.println("Fim atualização");            
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao atualizar os arquivos!\n" + Erro.getMessage(), "Erro na atualização", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Downloads one file fully into memory, then writes it to oArquivoDestino, so the destination
     * is only created after the whole body has arrived. A blank oHost means a direct connection,
     * and downLoadInstal always passes "" and 0.
     */
    private  boolean  getSaveFile (String oUrl, String oArquivoDestino, long oTamnhoArquivo, String oHost, int oPorta)
    {
        InputStream vInput = null;
        ByteArrayOutputStream vByteOutput  = null;
        URLConnection vConNet = null;
        OutputStream vFileOutput  = null;                
        
        try
        {    
            String[] vPath = oUrl.split("/");
            String vPastaOrigem = vPath[0] + "//" + vPath[2] + "/" + 
                                  codDadoStart(vPath[3]) + decodDadoStart(vPath[4]);                    
            for (int i = 5; i < vPath.length; i++)
            {   
                // A segment containing a dot is taken as the file name and gets no trailing slash;
                // any other segment is treated as a folder.
                if (vPath[i].contains(".")) 
                    vPastaOrigem += vPath[i];
                else 
                    vPastaOrigem += vPath[i] + "/";
            }
            URL url = new URL(vPastaOrigem);            
            
            if (!NzStart(oHost, "").equals(""))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(oHost, oPorta));
                vConNet = url.openConnection( proxy);
            }
            else
                vConNet = url.openConnection();
            vInput = vConNet.getInputStream();

            vByteOutput = new ByteArrayOutputStream();
            byte[] vBuffer = new byte[1024];
            long vNumWritten = 0;
            int vNumRead;
            while ((vNumRead = vInput.read(vBuffer)) != -1 )    
            {
                vByteOutput.write(vBuffer, 0, vNumRead);
                vNumWritten += vNumRead;
                // The percentage is based on the listed size. A size of 0 makes it infinite, and
                // the int cast then gives Integer.MAX_VALUE.
                float vPercent = ((float) vNumWritten / (float) oTamnhoArquivo) * 100;
                if (vProgressBar2 != null ) vProgressBar2.setValue((int) vPercent);
            }

            vFileOutput = new FileOutputStream(new File(oArquivoDestino));            
            vByteOutput.writeTo(vFileOutput);
            // Holds the per-file bar at its last value for 200 ms before resetting it to 0.
            Thread.sleep(200);
            if (vProgressBar2 != null) vProgressBar2.setValue(0);
            return true;            
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao fazer download do arquivo\n" + 
                                                "para instalação/atualização!\n" + Erro, 
                                                "Erro download", JOptionPane.ERROR_MESSAGE);
            return false;
        }      
        finally
        {            
            try
            { 
                if (vInput != null) vInput.close();                
                if (vFileOutput != null) vFileOutput.close();                
                if (vByteOutput != null) vByteOutput.close();
            }
            catch (IOException e)
            {       
            }
        }    
    }
    
    /**
     * For each name in the remote listing, deletes that name from every folder in the
     * ";"-separated oPastaDel, whose entries must end with a separator. Entries with "@" are not
     * recursed into. Returns vAtualizar, which this method never changes.
     */
    public boolean deleteFile(String oPastaArquivo, String oPastaDel, boolean oInstal)
    {
        try
        {
            vConexao.setUrl(vHost + "/" + vPastaRaiz + "/" + vPastaExec + "/" + "Filefolder.php");

            if (vLblStatus != null) vLblStatus.setText("Procurando arquivos para excluir");

            Object[][] vList = vConexao.getListArquivo(vPastaRaiz, oPastaArquivo);

            if (vList == null) return true;

            if (vLblStatus != null) vLblStatus.setText("Excluindo arquivos");

            vQtdArquivo += vList.length;
            if (vProgressBar2 != null) vProgressBar2.setVisible(oInstal);

            String[] vPastaDel = oPastaDel.split(";");
            File vFile = null;
            
            for (Object[] Arquivo: vList)
            {                
                if (!nomeValido(NzStart(Arquivo[0], "").replace("@", ""))) continue;
                
                for (String PastaDel: vPastaDel)
                {
                    // Uses the raw listed name, so an "@" entry is looked up with its "@" still in
                    // place.
                    vFile = new File(PastaDel + Arquivo[0]); 
                    if (vFile.exists()) 
                        vFile.delete();
                }
                vContArquivo++;

                // The status label shows the whole ";"-joined folder string, not the folder
                // currently being processed.
                if (vLblStatus != null) vLblStatus.setText( oPastaDel + NzStart(Arquivo[0], ""));

                float vPercent = ((float) vContArquivo / (float) vQtdArquivo) * 100;
                if (vProgressBar != null) vProgressBar.setValue((int) vPercent);
            }
            System.out.println("Fim instalação");            
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao baixar e instalar os arquivos!\n" + Erro.getMessage(), 
                                          "Erro na instalação", JOptionPane.ERROR_MESSAGE);
        }
        return vAtualizar;
    }
    
    /**
     * Splits on both "/" and "\" so that ".." is caught whatever separator the server sends.
     */
    private boolean nomeValido(String oNome)
    {
        if (new File(oNome).isAbsolute()) return false;
        for (String vParte : oNome.split("[/\\\\]"))
        {
            if (vParte.equals("..")) return false;
        }
        return true;
    }
    
    /**
     * Returns the open response stream, which the caller must close, or null after logging an
     * error. The URL has the same root-encoded plus folder-decoded shape as in getSaveFile.
     */
    public InputStream downLoadFile(String oNomeArquinvo, String oPasta)
    {
        InputStream vInput = null;
        URLConnection vConNet = null;
        try
        {            
            URL url = new URL(vHost + "/" + codDadoStart(vPastaRaiz) + 
                              decodDadoStart(oPasta) + oNomeArquinvo);
            
            if (!NzStart(vHostProxy, "").equals(""))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(vHostProxy, vPortaProxy));
                vConNet = url.openConnection( proxy);
            }
            else
                vConNet = url.openConnection();
            vInput = vConNet.getInputStream();
            return vInput;
        }
        catch (Exception Erro)
        {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }      
    }
    
    /**
     * Posts a multipart form to FileUP.php carrying the target folder, database, user name and
     * password (decoded through vConexao.dec), the file name and the stream. Each response line is
     * printed, and errors are logged without a dialog.
     */
    public void upLoadFile(String oPastaDestino, String oNomeArquivo, 
                                 InputStream oInputStream, String oProxy, int oPorta)
    {
        try
        {
            String vStrUrl = vHost + "/" + codDadoStart(vPastaRaiz) + 
                             decodDadoStart(vPastaExec) + "FileUP.php?";

            HttpUrlConMultipart multipart = new HttpUrlConMultipart(vStrUrl, "UTF-8");
            
            multipart.addFormField("PASTA", oPastaDestino);
            multipart.addFormField("DB", vConexao.dec(vConexao.vDb));
            multipart.addFormField("USERNAME", vConexao.dec(vConexao.vUserName));
            multipart.addFormField("PASSWORD", vConexao.dec(vConexao.vPassword));
            multipart.addFormField("FILENAME", oNomeArquivo);
            multipart.addFilePart("FileUpload", oInputStream, oNomeArquivo);

            List<String> response = multipart.finish();

            for (String line : response) 
            {
                System.out.println(line);
            }            
        }
        catch (Exception ex)
        {
            Logger.getLogger(instalHttp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
   
    /**
     * Repoints the shared vConexao at execfunc.php and fetches a record set for oChave. The next
     * download or delete sets Filefolder.php again.
     */
    public RecordSet atualizaRegistro(String oChave)
    {
        try
        {
            vConexao.setUrl(vHost + "/" + vPastaRaiz + "/" + vPastaExec + "/execfunc.php");
            RecordSet vRs = vConexao.getRstReg(oChave);
            return vRs;
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao atualizar os registro!\n" + Erro.getMessage(), 
                                                "Erro atualização de re gistro", JOptionPane.ERROR_MESSAGE);
            return null;
	}       
    }

    public RecordSet atualizaRegistroServer(String oChave)
    {
        try
        {
            vConexao.setUrl(vHost + "/" + vPastaRaiz + "/" + vPastaExec + "/execfunc.php");
            RecordSet vRs = vConexao.getRstRegServer(oChave);
            return vRs;
        }
        catch (Exception Erro)
        {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao atualizar os registro!\n" + Erro.getMessage(), 
                                                "Erro atualização de re gistro", JOptionPane.ERROR_MESSAGE);
            return null;
	}       
    }

    /**
     * Fetches a fixed configuration file into memory. The local vHost shadows the field and is
     * always empty, so the request never uses a proxy.
     */
    public ByteArrayOutputStream getFileConf()
    {
        String vHost = "";
        int vPorta = 0;
        InputStream vInput = null;
        ByteArrayOutputStream vByteOutput  = null;
        URLConnection vConNet = null;
        try
        {            
            URL url = new URL(decodDadoStart("094c0ca53c15d54bf9f53c15752f887164c0fb560b642f7cb462f8c486") + "/" + 
                              codDadoStart("sysg") + "/Slg/" + 
                              codDadoStart("Dado.cfg"));
            if (!NzStart(vHost, "").equals(""))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(vHost, vPorta));
                vConNet = url.openConnection( proxy);
            }
            else
                vConNet = url.openConnection();
            vInput = vConNet.getInputStream();
            
            vByteOutput = new ByteArrayOutputStream();
            byte[] vBuffer = new byte[1024];
            long vNumWritten = 0;
            int vNumRead;
            while ((vNumRead = vInput.read(vBuffer)) != -1 )   
            {
                vByteOutput.write(vBuffer, 0, vNumRead);
                vNumWritten += vNumRead;
            }
            // The stream is returned even though finally closes it; closing a
            // ByteArrayOutputStream has no effect, so its bytes remain readable.
            return vByteOutput;
        }
        catch (Exception Erro)
        {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }      
        finally
        {            
            try
            { 
                if (vInput != null) vInput.close();                
                if (vByteOutput != null) vByteOutput.close();
            }
            catch (IOException e)
            {       
            }
        } 
    }
    
    /**
     * Formats a value for display or path building: null and "" give oValorRetorna, Double and
     * Float use a decimal comma (1.5 becomes "1,5"), Date uses dd/MM/yyyy, and anything else uses
     * toString.
     */
    public String NzStart(Object oValor, String oValorRetorna)
    {
        try
        {
            SimpleDateFormat vFomato = new SimpleDateFormat("dd/MM/yyyy");
            if ( oValor != null)
            {
                if ((oValor instanceof Double) || (oValor instanceof Float))
                    oValorRetorna = oValor.toString().replace(".", ",");
                else
                if (oValor instanceof Date)
                {
                    oValorRetorna = vFomato.format(oValor);
                }
                else
                if (!oValor.equals(""))
                {
                    oValorRetorna = oValor.toString();
                }
            }
        }
        catch (Exception Erro)
        {
            this.vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao obter o valor do item!\n" + Erro, "instalHttp.NzStart", JOptionPane.ERROR_MESSAGE);
        }
	return oValorRetorna;
    }    
    
    /**
     * Walks the trimmed text from the end in pairs. The first character's code is written with its
     * digit count in front, the second character's code follows, and the decimal result is written
     * in hex with the hex length appended; a leftover single character forms its own group. A
     * two-digit group count goes in front. For example, "ab" gives "298", then "29897", then hex
     * "74c9" plus "4", so the result is "0174c94". "a" gives "1293" and the result "011293".
     */
    public String codDadoStart(String oDadoCodificar)
    {
        try
        {
            String vSenhaNum = "";
            String vSenhaHex = "";
            int vCont = 1;
            int vContGrupo = 0;
            oDadoCodificar = oDadoCodificar.trim(); 
            for (int i = (oDadoCodificar.length() - 1); i >= 0; i--)
            {    
                if (vCont == 1)
                {
                    vSenhaNum = Integer.toString((int)oDadoCodificar.charAt(i)).length() + Integer.toString((int)oDadoCodificar.charAt(i));
                    vCont++; 
                }
                else if (vCont == 2)
                {
                    vSenhaNum += Integer.toString((int)oDadoCodificar.charAt(i));
                    vSenhaHex += Integer.toHexString(Integer.parseInt(vSenhaNum)) + Integer.toHexString(Integer.parseInt(vSenhaNum)).length();
                    vContGrupo++;
                    vSenhaNum = "";
                    vCont = 1;
                }
            }    
            if (vSenhaNum.equals("") == false) 
            {
                vSenhaHex += Integer.toHexString(Integer.parseInt(vSenhaNum)) + Integer.toHexString(Integer.parseInt(vSenhaNum)).length();
                vContGrupo++;
            }    
           
            if (vContGrupo < 10)
                vSenhaHex = "0" + vContGrupo + vSenhaHex;
            else
                vSenhaHex = vContGrupo + vSenhaHex;
            return vSenhaHex;
        }
        catch (Exception Erro)
        {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }      
    }

    /**
     * Reverses codDadoStart by reading groups from the end. It takes the last digit as the hex
     * length, converts that hex to decimal, and uses the first decimal digit as the length of the
     * first code. For "0174c94", "74c9" becomes 29897: the trailing "97" gives 'a' and then "98"
     * gives 'b', which restores "ab".
     */
    public String decodDadoStart(String oDadoDecodificar)
    {
        int vPs = 0, vPsHex = 0;
        int vQtdeGrupo = 0, vQtdeCaracter = 0, vNumCaracter = 0;
        String vDecod = "";
        String vSenhaHexa = "";
        String vNumCod = "";
        
        // This parse runs before the try, so input that is too short or not numeric throws to the
        // caller instead of returning null.
        vQtdeGrupo = Integer.parseInt(oDadoDecodificar.substring(0, 2));
        vPsHex = oDadoDecodificar.length();
       
        try
        {
            for (int i = 1; i <= vQtdeGrupo; i++)
            {
                vQtdeCaracter = Integer.parseInt(oDadoDecodificar.substring(vPsHex - 1, vPsHex));
                vSenhaHexa = oDadoDecodificar.substring(vPsHex - (vQtdeCaracter + 1), vPsHex - 1);
                vNumCod = Integer.valueOf(vSenhaHexa, 16).toString();
                vPs = Integer.parseInt(vNumCod.substring(0, 1));

                // An empty remainder marks a group that held only one character, as at the end of
                // odd-length input.
                if (!vNumCod.substring(1 + vPs).equals(""))
                {
                    vNumCaracter = Integer.parseInt(vNumCod.substring(1 + vPs));
                    vDecod += new Character((char)vNumCaracter).toString();
                }     

                vNumCaracter = Integer.parseInt(vNumCod.substring(1, vPs + 1));                
                vDecod += new Character((char)vNumCaracter).toString();      
                vPsHex -= (vQtdeCaracter + 1);
            }
            return vDecod;
        }
        catch (Exception Erro)
        {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }      
    }

    /**
     * A blank oTipo lists everything. Otherwise a name is kept when the text after its last dot
     * occurs anywhere in oTipo, so "jar,txt" accepts "a.jar" and also "a.ar". Names with no dot,
     * or with a dot only at the start, are rejected.
     */
    public File[] getListaArquivo(String oPasta, final String oTipo)
    {
        File vPasta = new File(oPasta);
        try
        {
            if (oTipo.equals("")) return vPasta.listFiles();
            
            FilenameFilter fileNameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.lastIndexOf('.') > 0) {
                        // get last index for '.' char
                        int lastIndex = name.lastIndexOf('.') + 1;
                        // get extension
                        String extensao = name.substring(lastIndex);
                        if (oTipo.indexOf(extensao) != -1) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            
            return vPasta.listFiles(fileNameFilter);
        }
        catch (Exception Erro)
        {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }
    }
    
}
