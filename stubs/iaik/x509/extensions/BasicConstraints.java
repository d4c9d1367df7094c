/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Primitive;

/** Extension BasicConstraints (2.5.29.19). */
public class BasicConstraints {

    public static final ObjectID oid = new ObjectID("2.5.29.19");

    private final boolean ca;

    public BasicConstraints(ASN1Primitive valor) {
        ca = org.bouncycastle.asn1.x509.BasicConstraints.getInstance(valor).isCA();
    }

    public boolean ca() {
        return ca;
    }
}
