/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Proveedor "IAIK" sin algoritmos propios: los sustitutos usan los de los proveedores de la JDK
 * y las clases de BouncyCastle. Registrar aqui los de BouncyCastle, por delante de los de la JDK,
 * rompe la lectura de PKCS#12 de la propia JDK.
 */
public class IAIK extends Provider {

    public IAIK() {
        super("IAIK", "1.0", "Sustituto de IAIK-JCE sobre BouncyCastle");
    }

    /** Registra el proveedor si aun no lo esta; con primero, en la primera posicion. */
    public static void addAsProvider(boolean primero) {
        if (Security.getProvider("IAIK") == null) {
            if (primero) {
                Security.insertProviderAt(new IAIK(), 1);
            } else {
                Security.addProvider(new IAIK());
            }
        }
    }
}
