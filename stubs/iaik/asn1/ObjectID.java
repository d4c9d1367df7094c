/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.asn1;

/** Identificador de objeto ASN.1 en su forma con puntos. */
public class ObjectID {

    private final String id;

    public ObjectID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public boolean equals(Object o) {
        return (o instanceof ObjectID) && ((ObjectID) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
