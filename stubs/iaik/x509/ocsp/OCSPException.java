/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

public class OCSPException extends Exception {

    public OCSPException(String mensaje) {
        super(mensaje);
    }
}
