/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/** Extension ExtendedKeyUsage (2.5.29.37). */
public class ExtendedKeyUsage {

    public static final ObjectID oid = new ObjectID("2.5.29.37");
    public static final ObjectID ocspSigning = new ObjectID("1.3.6.1.5.5.7.3.9");

    private final ObjectID[] usos;

    public ExtendedKeyUsage(ASN1Primitive valor) {
        KeyPurposeId[] ids = org.bouncycastle.asn1.x509.ExtendedKeyUsage.getInstance(valor).getUsages();
        usos = new ObjectID[ids.length];
        for (int i = 0; i < ids.length; i++) {
            usos[i] = new ObjectID(ids[i].getId());
        }
    }

    public ObjectID[] getKeyPurposeIDs() {
        return usos;
    }
}
