/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs;

import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;

/** Los certificados de un PKCS#7 SignedData. */
public class PKCS7CertList {

    private final X509Certificate[] certificados;

    public PKCS7CertList(InputStream is) throws IOException, PKCSParsingException {
        certificados = new ContentInfoStream(is).getContent().getCertificates();
    }

    public X509Certificate[] getCertificateList() {
        return certificados;
    }
}
