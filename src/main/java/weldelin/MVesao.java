/*
 * Holds a fixed version label and returns it unchanged.
 */
package weldelin;

public class MVesao {
    private String Versao = "weldelin=4";
    //Devolve a versao
    public String getVersao(){
        return Versao;
    }
}
