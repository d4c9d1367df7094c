/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponseBytes;

/** Respuesta OCSP codificada; su contenido es una BasicOCSPResponse. */
public class OCSPResponse {

    private final byte[] codificada;
    private BasicOCSPResponse basica;
    private final int estado;

    public OCSPResponse(byte[] der) throws CodingException {
        try {
            org.bouncycastle.asn1.ocsp.OCSPResponse r =
                    org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(ASN1Primitive.fromByteArray(der));
            estado = r.getResponseStatus().getIntValue();
            ResponseBytes rb = r.getResponseBytes();
            if ((rb != null) && OCSPObjectIdentifiers.id_pkix_ocsp_basic.equals(rb.getResponseType())) {
                basica = new BasicOCSPResponse(org.bouncycastle.asn1.ocsp.BasicOCSPResponse
                        .getInstance(rb.getResponse().getOctets()));
            }
        } catch (IOException | RuntimeException e) {
            throw new CodingException("Respuesta OCSP mal codificada: " + e.getMessage());
        }
        codificada = der.clone();
    }

    /** La BasicOCSPResponse; si el servidor no la ha dado, UnknownResponseException. */
    public BasicOCSPResponse getResponse() throws UnknownResponseException {
        if (basica == null) {
            throw new UnknownResponseException("Respuesta OCSP sin respuesta basica, estado " + estado);
        }
        return basica;
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(codificada);
    }
}
