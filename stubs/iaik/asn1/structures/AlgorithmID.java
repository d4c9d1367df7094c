/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/** Algoritmo identificado por su OID; su nombre es el que entiende la JCA. */
public class AlgorithmID {

    public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
    public static final AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2");
    public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");
    public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA");

    private final ASN1ObjectIdentifier oid;
    private final String nombre;

    private AlgorithmID(String oid, String nombre) {
        this.oid = new ASN1ObjectIdentifier(oid);
        this.nombre = nombre;
    }

    /** El algoritmo de un AlgorithmIdentifier leido de una estructura codificada. */
    public static AlgorithmID getInstance(AlgorithmIdentifier ai) {
        AlgorithmID[] conocidos = {sha1, md2, md5, sha1WithRSAEncryption};
        for (int i = 0; i < conocidos.length; i++) {
            if (conocidos[i].oid.equals(ai.getAlgorithm())) return conocidos[i];
        }
        return new AlgorithmID(ai.getAlgorithm().getId(), new DefaultAlgorithmNameFinder().getAlgorithmName(ai));
    }

    public AlgorithmIdentifier toAlgorithmIdentifier() {
        return new AlgorithmIdentifier(oid, DERNull.INSTANCE);
    }

    public boolean equals(Object o) {
        return (o instanceof AlgorithmID) && ((AlgorithmID) o).oid.equals(oid);
    }

    public int hashCode() {
        return oid.hashCode();
    }

    /** Nombre JCA del algoritmo (SHA-1, MD5, SHA1withRSA...). */
    public String toString() {
        return nombre;
    }
}
