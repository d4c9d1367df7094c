/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.cms.SignerInformation;

/**
 * Un firmante: el nuevo, con su clave privada, se firma al codificar la SignedData; el leido de
 * una firma guarda su SignerInfo codificado.
 */
public class SignerInfo {

    private final IssuerAndSerialNumber iasn;
    String algoritmoFirma;
    PrivateKey clave;
    SignerInformation firmado;

    /** digest es el algoritmo de hash; la firma es ese hash con el algoritmo de la clave. */
    public SignerInfo(IssuerAndSerialNumber iasn, AlgorithmID digest, PrivateKey clave)
            throws NoSuchAlgorithmException {
        this.iasn = iasn;
        this.clave = clave;
        algoritmoFirma = digest.toString().replace("-", "") + "with" + clave.getAlgorithm();
        Signature.getInstance(algoritmoFirma);
    }

    SignerInfo(SignerInformation firmado) throws IOException {
        this.firmado = firmado;
        iasn = new IssuerAndSerialNumber(new Name(firmado.getSID().getIssuer().getEncoded()),
                firmado.getSID().getSerialNumber());
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return iasn;
    }
}
