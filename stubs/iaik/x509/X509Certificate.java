/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/** Certificado X.509 leido de su DER; delega en el certificado de la JCA. */
public class X509Certificate extends java.security.cert.X509Certificate {

    private java.security.cert.X509Certificate cert;

    public X509Certificate(byte[] der) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /** DER del certificado. */
    public byte[] toByteArray() {
        try {
            return cert.getEncoded();
        } catch (CertificateEncodingException cee) {
            throw new IllegalStateException(cee);
        }
    }

    public Name getIssuerDN() {
        return new Name(cert.getIssuerX500Principal().getEncoded());
    }

    public Name getSubjectDN() {
        return new Name(cert.getSubjectX500Principal().getEncoded());
    }

    /** La extension con ese OID (BasicConstraints o ExtendedKeyUsage), o null si no la tiene. */
    public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
        byte[] valor = cert.getExtensionValue(oid.getID());
        if (valor == null) return null;
        try {
            ASN1Primitive contenido = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(valor).getOctets());
            if (oid.equals(BasicConstraints.oid)) return new BasicConstraints(contenido);
            if (oid.equals(ExtendedKeyUsage.oid)) return new ExtendedKeyUsage(contenido);
        } catch (Exception e) {
            throw new X509ExtensionInitException("Extension " + oid + " mal codificada: " + e.getMessage());
        }
        // Any extension the certificate holds other than BasicConstraints and ExtendedKeyUsage
        // throws here in this stub, whereas IAIK returns an extension object for each extension
        // type it supports, such as key usage.
        throw new X509ExtensionInitException("Extension " + oid + " no soportada");
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date fecha) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(fecha);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    public void verify(PublicKey clave) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(clave);
    }

    public void verify(PublicKey clave, String proveedor) throws CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(clave, proveedor);
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }

    public String toString() {
        return String.valueOf(cert);
    }
}
