/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.asn1.structures;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

/** Nombre X.500 guardado en DER; dos nombres son iguales si lo son como nombres X.500. */
public class Name implements Principal {

    private final X500Principal nombre;

    public Name(byte[] der) {
        nombre = new X500Principal(der);
    }

    /** DER del nombre. */
    public byte[] getEncoded() {
        return nombre.getEncoded();
    }

    public String getName() {
        return nombre.getName();
    }

    public boolean equals(Object o) {
        return (o instanceof Name) && ((Name) o).nombre.equals(nombre);
    }

    public int hashCode() {
        return nombre.hashCode();
    }

    public String toString() {
        return nombre.getName();
    }
}
