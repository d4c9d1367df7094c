/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/** Respuesta OCSP basica: las respuestas, su fecha, sus certificados y su firma. */
public class BasicOCSPResponse {

    private final org.bouncycastle.asn1.ocsp.BasicOCSPResponse respuesta;

    BasicOCSPResponse(org.bouncycastle.asn1.ocsp.BasicOCSPResponse respuesta) {
        this.respuesta = respuesta;
    }

    public SingleResponse[] getSingleResponses() {
        ASN1Sequence s = respuesta.getTbsResponseData().getResponses();
        SingleResponse[] salida = new SingleResponse[s.size()];
        for (int i = 0; i < salida.length; i++) {
            salida[i] = new SingleResponse(org.bouncycastle.asn1.ocsp.SingleResponse.getInstance(s.getObjectAt(i)));
        }
        return salida;
    }

    /** La respuesta sobre ese certificado; si no la trae, OCSPException. */
    public SingleResponse getSingleResponse(ReqCert reqCert) throws OCSPException {
        SingleResponse[] todas = getSingleResponses();
        for (int i = 0; i < todas.length; i++) {
            if (todas[i].getReqCert().getReqCert().equals(reqCert.getReqCert())) return todas[i];
        }
        throw new OCSPException("La respuesta OCSP no trae el certificado pedido");
    }

    public Date getProducedAt() {
        try {
            return respuesta.getTbsResponseData().getProducedAt().getDate();
        } catch (ParseException pe) {
            throw new IllegalStateException(pe);
        }
    }

    public X509Certificate[] getCertificates() throws CertificateException {
        ASN1Sequence s = respuesta.getCerts();
        X509Certificate[] salida = new X509Certificate[(s == null) ? 0 : s.size()];
        for (int i = 0; i < salida.length; i++) {
            try {
                salida[i] = new X509Certificate(s.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
            } catch (IOException ioe) {
                throw new CertificateException(ioe.getMessage());
            }
        }
        return salida;
    }

    /** Verifica la firma de la respuesta con esa clave; si no es correcta, SignatureException. */
    public void verify(PublicKey clave) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature s = Signature.getInstance(new DefaultAlgorithmNameFinder()
                .getAlgorithmName(respuesta.getSignatureAlgorithm()));
        s.initVerify(clave);
        try {
            s.update(respuesta.getTbsResponseData().getEncoded(ASN1Encoding.DER));
        } catch (IOException ioe) {
            throw new SignatureException(ioe.getMessage());
        }
        if (!s.verify(respuesta.getSignature().getOctets())) {
            throw new SignatureException("La firma de la respuesta OCSP no es correcta");
        }
    }
}
