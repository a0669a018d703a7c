/*
 * Sends a multipart/form-data POST over one HttpURLConnection. The constructor opens the
 * connection and its request stream, addFormField and addFilePart each write one
 * boundary-delimited part, and finish writes the closing boundary, reads the reply and
 * disconnects. Parts go out in the order the add methods are called, and finish must come last,
 * since it closes the writer and with it the request stream.
 */
package weldelin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpUrlConMultipart {
    //Variaveis
    private static final String vFimLinha = "\r\n";
    /**
     * The boundary is built from the clock when the object is created. Each part starts with "--"
     * plus this value, and the body ends with it followed by "--".
     */
    private final String vLimite = "----weldelin" + System.currentTimeMillis();
    private HttpURLConnection vCon;
    private String vCharset;
    private OutputStream vOutputStream;
    /**
     * Header text goes through this writer in vCharset, while file bytes are written straight to
     * vOutputStream underneath it.
     */
    private PrintWriter vWriter;
    //Construtor: abre o POST multipart/form-data
    public HttpUrlConMultipart(String oUrl, String oCharset) throws IOException {
        vCharset = oCharset;
        vCon = (HttpURLConnection) new URL(oUrl).openConnection();
        vCon.setRequestMethod("POST");
        vCon.setUseCaches(false);
        vCon.setDoInput(true);
        vCon.setDoOutput(true);
        vCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + vLimite);
        vOutputStream = vCon.getOutputStream();
        vWriter = new PrintWriter(new OutputStreamWriter(vOutputStream, oCharset), true);
    }
    //Adiciona um campo do formulario
    public void addFormField(String oNome, String oValor) {
        vWriter.append("--" + vLimite).append(vFimLinha);
        vWriter.append("Content-Disposition: form-data; name=\"" + oNome + "\"").append(vFimLinha);
        vWriter.append(vFimLinha).append(oValor).append(vFimLinha);
        vWriter.flush();
    }
    //Adiciona o arquivo lido do InputStream
    public void addFilePart(String oCampo, InputStream oInputStream, String oNomeArquivo) throws IOException {
        vWriter.append("--" + vLimite).append(vFimLinha);
        vWriter.append("Content-Disposition: form-data; name=\"" + oCampo + "\"; filename=\"" + oNomeArquivo + "\"").append(vFimLinha);
        vWriter.append("Content-Type: application/octet-stream").append(vFimLinha);
        vWriter.append(vFimLinha);
        // Flushing here pushes the part headers out before the raw file bytes go to vOutputStream,
        // so the two writers stay in order on the wire.
        vWriter.flush();
        byte[] vBuffer = new byte[4096];
        int vNumRead;
        while ((vNumRead = oInputStream.read(vBuffer)) != -1) {
            vOutputStream.write(vBuffer, 0, vNumRead);
        }
        vOutputStream.flush();
        // The input stream is closed here, so the caller hands its ownership to this method.
        oInputStream.close();
        vWriter.append(vFimLinha);
        vWriter.flush();
    }
    //Finaliza o envio e devolve a resposta do servidor linha a linha
    public List<String> finish() throws IOException {
        List<String> vResposta = new ArrayList<String>();
        vWriter.append("--" + vLimite + "--").append(vFimLinha);
        vWriter.close();
        int vStatus = vCon.getResponseCode();
        // Any status other than 200, including other 2xx codes, throws instead of returning lines.
        if (vStatus != HttpURLConnection.HTTP_OK) {
            throw new IOException("Servidor devolveu o status: " + vStatus);
        }
        try (BufferedReader vReader = new BufferedReader(new InputStreamReader(vCon.getInputStream(), vCharset))) {
            String vLinha;
            while ((vLinha = vReader.readLine()) != null) {
                vResposta.add(vLinha);
            }
        } finally {
            // disconnect runs whether reading the reply succeeds or throws.
            vCon.disconnect();
        }
        return vResposta;
    }
}
