/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

/** Estado de un certificado en una respuesta OCSP. */
public class CertStatus {

    private static final String[] NOMBRES = {"good", "revoked", "unknown"};

    private final int estado;

    CertStatus(int estado) {
        this.estado = estado;
    }

    /** "good", "revoked" o "unknown". */
    public String getCertStatusName() {
        return NOMBRES[estado];
    }
}
