/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

    public PKCSParsingException(String mensaje) {
        super(mensaje);
    }
}
