/*
 * Sends form-encoded HTTP POST requests to an address rebuilt from the configured URL, and turns
 * the text replies into strings, RecordSet tables or file listings. Most public methods build a
 * parameter string, append the database, user name and password after passing each through dec,
 * and hand it to postDados, which opens the connection, writes the body and reads the reply. The
 * URL, database and credentials set by the constructor are shared by every later request, and
 * setUrl and setDb change them for the calls that follow. Failures are logged through MLogErro and
 * become a null result, some also shown in a dialog.
 */
package weldelin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

public class Conexao {
    //Variaveis
    private MLogErro vLogErro = new MLogErro();
    /**
     * Applies the transformations used on URL path segments and on credential values in postDados,
     * getListArquivo and dec.
     */
    private instalHttp vCodDecod = new instalHttp();
    /**
     * Only its protocol, authority and first three path segments are used, because postDados
     * rebuilds the address from them; a path with fewer than three segments fails there and the
     * request returns null.
     */
    URL vUrl;
    /**
     * Database, user name and password are kept as given and passed through dec each time a
     * request body is built.
     */
    String vDb;
    String vUserName;
    String vPassword;
    //Construtor
    public Conexao(String oUrl,String oDb,String oUserName,String oPassword) throws MalformedURLException{
        this.vUrl = new URL(oUrl);
        this.vUserName = oUserName;
        this.vPassword = oPassword;
        this.vDb = oDb;
    }
    //Seta a url
    public void setUrl(String oUrl) throws MalformedURLException {
        vUrl = new URL(oUrl);
    }
    //Seta o banco
    public void setDb(String oDb) throws MalformedURLException {
        vDb = oDb;
    }
    //Executa a sql e devolve a resposta
    public String execute(String oSql) {
        try {
            // The caller's string starts the body, so it must already be in key=value form; the
            // result is null both on failure and on an empty reply.
            return postDados(oSql+"&DB="+dec(vDb)+"&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
            return null;
        }
    }
    //Devolve um RecodSet
    public RecordSet getRst(String oSql) {
        try {
            String vResult = postDados(oSql+"&DB="+dec(vDb)+"&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
            RecordSet vRst = new RecordSet();
            // postDados gives null on an empty reply or on failure; the RecordSet is then left
            // unfilled, so next returns false and the counts are zero.
            if(vResult!=null) {
                vRst.setRecordSet(vResult.split(";"));
            }
            return vRst;
        } catch (Exception Erro) {
            vLogErro.Gravar(Erro);
            // Reached when the reply cannot be parsed by setRecordSet; here null is returned,
            // unlike the empty RecordSet returned for a null reply.
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao executar a sql!\n" + Erro, "Weldelin.getRst", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
    //Devolve uma lista de arquivo
    public Object[][] getListArquivo(String oPastaRaiz,String oPastaArquivo)  {
        try {
            System.out.println("Executando getListArquivo");
            // The two folder parts are transformed differently and joined with no separator; a
            // null reply makes trim throw, which ends in the catch and returns null.
            String[] vResult = postDados("DIR=/"+vCodDecod.codDadoStart(oPastaRaiz)+vCodDecod.decodDadoStart(oPastaArquivo)+
                                         "&DB="+dec(vDb)+"&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword)).trim().split(";");
            // An empty reply splits into one empty string, so an empty folder yields null rather
            // than a zero-length array.
            if(vResult.length==1 && vResult[0].equals("")){
                return null;
            }
            // Each entry is "name&size&time", e.g. "a.txt&120&1500" gives {"a.txt", 120L, 1500L};
            // an entry with fewer parts or non-numeric fields throws and the whole listing returns
            // null.
            Object[][] vList = new Object[vResult.length][3];
            for(int i = 0;i<vResult.length;i++){
                String[] vDadoReturn = vResult[i].split("&");
                vList[i][0] = vDadoReturn[0];
                vList[i][1] = Long.parseLong(vDadoReturn[1]); //Tamanho
                vList[i][2] = Long.parseLong(vDadoReturn[2]); //DT..Update
            }
            return vList;
        } catch (Exception Erro) {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao listar a pasta!\n" + Erro, "Conexao.getListArquivo", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
    //Envia o dado e devolve a resposta
    public String Decod(String oDado)  {
        try {
            // The data is sent as the only field, with no database or credentials appended.
            return postDados("DADO="+oDado);
        } catch (Exception Erro) {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao listar a pasta!\n" + Erro, "Conexao.Decod", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }    
    //Devolve um RecordSet do registro
    public RecordSet getRstReg(String oChave) {
        try {
            // FUNCAO names the server-side function and PARAMETRO carries the transformed database
            // and the key separated by a comma, with no DB field; a null reply makes split throw,
            // so null is returned.
            String vResult = postDados("FUNCAO=Registrar&PARAMETRO="+dec(vDb)+","+ oChave+
                                       "&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
            RecordSet vRst = new RecordSet();
            vRst.setRecordSet(vResult.split(";"));
            return vRst;
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
        }
        return null;
    }
    //Devolve um RecordSet do registro do servidor
    public RecordSet getRstRegServer(String oChave) {
        try {
            // Same request shape as getRstReg, differing only in the FUNCAO value.
            String vResult = postDados("FUNCAO=RegistraServer&PARAMETRO="+dec(vDb)+","+ oChave+
                                       "&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
            RecordSet vRst = new RecordSet();
            vRst.setRecordSet(vResult.split(";"));
            return vRst;
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
        }
        return null;
    }
    //Devolve um RecordSet da atualizacao da data
    public RecordSet getRstDataUsoValid(String oChave) {
        try {
            // Same request shape as getRstReg, differing only in the FUNCAO value.
            String vResult = postDados("FUNCAO=AtualizaData&PARAMETRO="+dec(vDb)+","+ oChave+
                                       "&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
            RecordSet vRst = new RecordSet();
            vRst.setRecordSet(vResult.split(";"));
            return vRst;
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
        }
        return null;
    }
    //Registra a desinstalacao e devolve a resposta
    public String registraUnistal(String oChave) {
        try {
            // The raw reply is returned without parsing; null on failure or empty reply.
            String vResult = postDados("FUNCAO=RegistraUnistal&PARAMETRO="+dec(vDb)+","+ oChave+
                                       "&USERNAME="+dec(vUserName)+"&PASSWORD="+dec(vPassword));
            return vResult;
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
        }
        return null;
    }
    //Executa o post no html
    private String postDados(String oParametros){
        HttpURLConnection vCon = null;
        try {
            System.out.println("Executando postDados url");
            // A path such as "/a/b/c" splits into {"", "a", "b", "c"}, so indexes 1 to 3 hold the
            // segments.
            String[] vPath = vUrl.getPath().split("/");
            // The new address keeps the port through getAuthority but drops any query of vUrl, and
            // the three transformed segments are concatenated without slashes.
            URL vUrlPost = new URL(vUrl.getProtocol()+"://"+vUrl.getAuthority()+"/"+vCodDecod.codDadoStart(vPath[1])+vCodDecod.decodDadoStart(vPath[2])+vPath[3]); 
            System.out.println("Executando postDados conectando");
            vCon = (HttpURLConnection) vUrlPost.openConnection();
            vCon.setRequestMethod("POST");
            vCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded,charset=utf-8");
            vCon.setRequestProperty("Content-Lenght", Integer.toString(oParametros.getBytes().length));
            vCon.setRequestProperty("Content-Language", "pt-BR");
            vCon.setUseCaches(false);
            vCon.setDoInput(true);
            // HttpURLConnection refuses getOutputStream unless doOutput is true, so this must
            // precede writing the body.
            vCon.setDoOutput(true);
            //Envia a requisicao HTTP POST
            OutputStreamWriter vOutPutStream = new OutputStreamWriter(vCon.getOutputStream(), "utf-8");
            vOutPutStream.write(oParametros);
            vOutPutStream.flush();
            // The body is written and closed before getInputStream so the request is complete when
            // the reply is read.
            vOutPutStream.close();
            // HttpURLConnection throws here for error status codes, so such replies end in the
            // catch and return null.
            InputStream vInputStream = vCon.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(vInputStream,"utf-8"));
            StringBuffer vResposta = new StringBuffer();
            String vLinha;
            while ((vLinha = bufferedReader.readLine()) != null) {
                vResposta.append(vLinha);
                // Lines are rejoined with '\r' whatever their original terminator, e.g. "a\nb\n"
                // becomes "a\rb\r".
                vResposta.append('\r');
            }
            bufferedReader.close();
            if(vResposta.length()>0){
                // Removes the final '\r', so "a\rb\r" is returned as "a\rb".
                return vResposta.substring(0, vResposta.length()-1);
            }else{
                return null;
            }
        } catch (Exception Erro) {
            Erro.printStackTrace();
            vLogErro.Gravar(Erro);
        } finally {
            if (vCon != null) {
                // Runs on every path, including the returns inside the try, so the connection is
                // always released.
                vCon.disconnect();
            }
        }
        return null;
    }
    //Verifica se o arquivo precisa ser atualizado
    public boolean atualizaAquivo(String oPastaArquivo,long vDtUpdate){
        try {
            // Only paths containing a dot are checked; any other path returns false.
            if(oPastaArquivo.contains(".")){
                File vArqAtual = new File(oPastaArquivo);
                // lastModified is in milliseconds, so dividing gives seconds; a missing file gives
                // 0 and is reported as needing an update for any positive vDtUpdate, e.g. 0
                // against 1600 returns true.
                long vDtAtual = vArqAtual.lastModified() / 1000;
                if(vDtAtual>=vDtUpdate){
                    return false;
                }else{
                    return true;
                }                
            }
        } catch (Exception Erro) {
            vLogErro.Gravar(Erro);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao verificar atualiza\u00e7\u00e3o do arquivo!\n" + Erro.getMessage(), "atualizaAquivo", JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }
    //Devolve o dado
    public String dec(String oDado){
        // Runs decodDadoStart, strips every hyphen from its result, then runs codDadoStart on what
        // remains.
        return vCodDecod.codDadoStart(vCodDecod.decodDadoStart(oDado).replace("-", ""));
    }    
}
