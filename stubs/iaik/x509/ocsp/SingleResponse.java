/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

/** La respuesta OCSP sobre un certificado. */
public class SingleResponse {

    private final org.bouncycastle.asn1.ocsp.SingleResponse respuesta;

    SingleResponse(org.bouncycastle.asn1.ocsp.SingleResponse respuesta) {
        this.respuesta = respuesta;
    }

    public CertStatus getCertStatus() {
        return new CertStatus(respuesta.getCertStatus().getTagNo());
    }

    public ReqCert getReqCert() {
        return new ReqCert(ReqCert.certID, new CertID(respuesta.getCertID()));
    }
}
