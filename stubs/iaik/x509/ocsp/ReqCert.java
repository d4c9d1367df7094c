/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

/** El certificado por el que se pregunta, aqui siempre como CertID. */
public class ReqCert {

    public static final int certID = 0;

    private final Object valor;

    public ReqCert(int tipo, Object valor) {
        this.valor = valor;
    }

    public Object getReqCert() {
        return valor;
    }
}
