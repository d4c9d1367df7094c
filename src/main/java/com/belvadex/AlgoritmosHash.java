package com.belvadex;

import iaik.asn1.structures.AlgorithmID;

/**
 * Algoritmo de hash elegido por su nombre.
 */
public class AlgoritmosHash {

    private AlgorithmID algoritmo;

    /**
     * elige el algoritmo por su nombre, sin distinguir mayusculas: sha (SHA-1)
     *
     * @param nombre nombre del algoritmo
     * @return 0, o 801 si el algoritmo no esta permitido
     */
    public int setAlgorithm(String nombre) {
        if (!nombre.equalsIgnoreCase("SHA")) return 801;
        algoritmo = AlgorithmID.sha1;
        return 0;
    }

    /**
     * @return el algoritmo elegido
     */
    public AlgorithmID getAlgorithm() {
        return algoritmo;
    }
}
