/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp.net;

import iaik.asn1.CodingException;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Envia una peticion OCSP por HTTP POST (application/ocsp-request) y lee la respuesta. */
public class HttpOCSPRequest {

    private final URL url;
    private byte[] respuesta;

    public HttpOCSPRequest(URL url) {
        this.url = url;
    }

    public void postRequest(OCSPRequest peticion) throws IOException {
        byte[] der = peticion.getEncoded();
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        try (OutputStream os = con.getOutputStream()) {
            os.write(der);
        }
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("El servidor OCSP ha respondido " + con.getResponseCode());
        }
        try (InputStream is = con.getInputStream()) {
            respuesta = is.readAllBytes();
        }
    }

    public OCSPResponse getOCSPResponse() throws IOException {
        try {
            return new OCSPResponse(respuesta);
        } catch (CodingException ce) {
            throw new IOException(ce.getMessage());
        }
    }
}
