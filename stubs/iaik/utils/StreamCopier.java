/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copia todo un stream de entrada en uno de salida. */
public class StreamCopier {

    private final InputStream entrada;
    private final OutputStream salida;

    public StreamCopier(InputStream entrada, OutputStream salida) {
        this.entrada = entrada;
        this.salida = salida;
    }

    public long copyStream() throws IOException {
        return entrada.transferTo(salida);
    }
}
