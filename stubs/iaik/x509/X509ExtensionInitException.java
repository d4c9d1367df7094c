/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {

    public X509ExtensionInitException(String mensaje) {
        super(mensaje);
    }
}
