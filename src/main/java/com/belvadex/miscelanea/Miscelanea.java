package com.belvadex.miscelanea;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Funciones de apoyo: Base64 y hash.
 */
public class Miscelanea {

    /**
     * escribe el Base64 de los datos
     *
     * @param datos datos
     * @param salida Base64 de los datos
     * @return devuelve el numero de error
     */
    public int binBase64(byte[] datos, ByteArrayOutputStream salida) {
        try {
            salida.write(Base64.getEncoder().encode(datos));
        } catch (IOException ioe) {
            return 804;
        }
        return 0;
    }

    /**
     * escribe el Base64 del hash de los datos
     *
     * @param algoritmo algoritmo de hash
     * @param datos datos
     * @param salida Base64 del hash
     * @return devuelve el numero de error
     */
    public int newHash(AlgorithmID algoritmo, byte[] datos, ByteArrayOutputStream salida) {
        try {
            MessageDigest md = MessageDigest.getInstance(algoritmo.toString());
            return binBase64(md.digest(datos), salida);
        } catch (NoSuchAlgorithmException nsae) {
            return 801;
        }
    }
}
