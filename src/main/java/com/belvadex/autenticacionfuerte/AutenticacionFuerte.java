package com.belvadex.autenticacionfuerte;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Lectura de las extensiones de un certificado.
 */
public class AutenticacionFuerte {

    /** OID de Authority Information Access. */
    private static final String AIA = "1.3.6.1.5.5.7.1.1";

    /**
     * lee una extension de un certificado. De Authority Information Access devuelve la URI del
     * servidor OCSP; de las demas, el DER de su valor.
     *
     * @param cert certificado en DER
     * @param oid OID de la extension
     * @param valor valor de la extension
     * @param critica "true" si la extension es critica, "false" si no
     * @return 0, 302 si la entrada no es un certificado, 301 si no tiene la extension
     */
    public int parseCert(byte[] cert, String oid, ByteArrayOutputStream valor, ByteArrayOutputStream critica) {
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert));
            byte[] extension = x509.getExtensionValue(oid);
            if (extension == null) return 301;
            if (oid.equals(AIA)) {
                AccessDescription[] ad = AuthorityInformationAccess.getInstance(
                        JcaX509ExtensionUtils.parseExtensionValue(extension)).getAccessDescriptions();
                String uri = null;
                for (int i = 0; (i < ad.length) && (uri == null); i++) {
                    GeneralName gn = ad[i].getAccessLocation();
                    if (ad[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                            && (gn.getTagNo() == GeneralName.uniformResourceIdentifier)) {
                        uri = ASN1IA5String.getInstance(gn.getName()).getString();
                    }
                }
                if (uri == null) return 301;
                valor.write(uri.getBytes("ISO8859_1"));
            } else {
                valor.write(JcaX509ExtensionUtils.parseExtensionValue(extension).toASN1Primitive().getEncoded());
            }
            critica.write(String.valueOf(x509.getCriticalExtensionOIDs().contains(oid)).getBytes("ISO8859_1"));
        } catch (CertificateException ce) {
            return 302;
        } catch (IOException ioe) {
            return 302;
        }
        return 0;
    }
}
