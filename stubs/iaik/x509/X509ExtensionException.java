/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509;

public class X509ExtensionException extends Exception {

    public X509ExtensionException(String mensaje) {
        super(mensaje);
    }
}
