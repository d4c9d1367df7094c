/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

/** Una peticion de estado dentro de un OCSPRequest. */
public class Request {

    final ReqCert reqCert;

    public Request(ReqCert reqCert) {
        this.reqCert = reqCert;
    }
}
