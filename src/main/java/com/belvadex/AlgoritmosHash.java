package com.belvadex;

import iaik.asn1.structures.AlgorithmID;

/**
 * Algoritmo de hash elegido por su nombre.
 */
public class AlgoritmosHash {

    private AlgorithmID algoritmo;

    /**
     * elige el algoritmo por su nombre, sin distinguir mayusculas: sha (o sha1, sha-1), md5, md2
     *
     * @param nombre nombre del algoritmo
     * @return 0, o 801 si el algoritmo no esta permitido
     */
    public int setAlgorithm(String nombre) {
        String n = nombre.toUpperCase();
        if (n.equals("SHA") || n.equals("SHA1") || n.equals("SHA-1")) {
            algoritmo = AlgorithmID.sha1;
        } else if (n.equals("MD5")) {
            algoritmo = AlgorithmID.md5;
        } else if (n.equals("MD2")) {
            algoritmo = AlgorithmID.md2;
        } else {
            return 801;
        }
        return 0;
    }

    /**
     * @return el algoritmo elegido
     */
    public AlgorithmID getAlgorithm() {
        return algoritmo;
    }
}
