/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** Identificador OCSP de un certificado: hashes del nombre y la clave del emisor y su serie. */
public class CertID {

    private final AlgorithmID hashAlgorithm;
    private final byte[] issuerNameHash;
    private final byte[] issuerKeyHash;
    private final BigInteger serialNumber;

    public CertID(AlgorithmID hashAlgorithm, X509Certificate emisor, X509Certificate cert)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(hashAlgorithm.toString());
        this.hashAlgorithm = hashAlgorithm;
        issuerNameHash = md.digest(emisor.getSubjectDN().getEncoded());
        issuerKeyHash = md.digest(SubjectPublicKeyInfo.getInstance(emisor.getPublicKey().getEncoded())
                .getPublicKeyData().getBytes());
        serialNumber = cert.getSerialNumber();
    }

    CertID(org.bouncycastle.asn1.ocsp.CertID id) {
        hashAlgorithm = AlgorithmID.getInstance(id.getHashAlgorithm());
        issuerNameHash = id.getIssuerNameHash().getOctets();
        issuerKeyHash = id.getIssuerKeyHash().getOctets();
        serialNumber = id.getSerialNumber().getValue();
    }

    org.bouncycastle.asn1.ocsp.CertID toASN1() {
        return new org.bouncycastle.asn1.ocsp.CertID(hashAlgorithm.toAlgorithmIdentifier(),
                new DEROctetString(issuerNameHash), new DEROctetString(issuerKeyHash), new ASN1Integer(serialNumber));
    }

    public AlgorithmID getHashAlgorithm() {
        return hashAlgorithm;
    }

    public byte[] getIssuerNameHash() {
        return issuerNameHash;
    }

    public byte[] getIssuerKeyHash() {
        return issuerKeyHash;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CertID)) return false;
        CertID otro = (CertID) o;
        return otro.hashAlgorithm.equals(hashAlgorithm) && Arrays.equals(otro.issuerNameHash, issuerNameHash)
                && Arrays.equals(otro.issuerKeyHash, issuerKeyHash) && otro.serialNumber.equals(serialNumber);
    }

    public int hashCode() {
        return serialNumber.hashCode();
    }
}
