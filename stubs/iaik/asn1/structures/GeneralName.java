/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.asn1.structures;

/** GeneralName de X.509: un tipo (directoryName...) y su valor. */
public class GeneralName {

    public static final int directoryName = 4;

    private final int tipo;
    private final Object valor;

    public GeneralName(int tipo, Object valor) {
        this.tipo = tipo;
        this.valor = valor;
    }

    public int getType() {
        return tipo;
    }

    public Object getName() {
        return valor;
    }
}
