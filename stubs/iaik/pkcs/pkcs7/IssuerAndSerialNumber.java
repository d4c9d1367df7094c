/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;

/** Emisor y numero de serie que identifican el certificado de un firmante. */
public class IssuerAndSerialNumber {

    private final Name emisor;
    private final BigInteger numeroSerie;
    X509Certificate certificado;

    public IssuerAndSerialNumber(X509Certificate certificado) {
        this(certificado.getIssuerDN(), certificado.getSerialNumber());
        this.certificado = certificado;
    }

    IssuerAndSerialNumber(Name emisor, BigInteger numeroSerie) {
        this.emisor = emisor;
        this.numeroSerie = numeroSerie;
    }

    public Name getIssuer() {
        return emisor;
    }

    public BigInteger getSerialNumber() {
        return numeroSerie;
    }
}
