package com.belvadex.gestioncontenedorseguro;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * Contenedor seguro: un keystore PKCS#12 en un fichero, abierto con su password, que es tambien
 * la de sus claves privadas.
 */
public class GestionContenedorSeguro {

    private KeyStore ks;
    private char[] password;
    /** 0 si el contenedor se ha abierto; si no, el error que devuelven los metodos. */
    private int errorApertura;

    private GestionContenedorSeguro() {
    }

    /**
     * abre el contenedor seguro. No lanza excepciones: si el fichero no existe los metodos
     * devuelven 2, y si la password no es correcta 12.
     *
     * @param pathCS path del contenedor seguro
     * @param password password del contenedor seguro
     * @return el contenedor seguro
     */
    public static GestionContenedorSeguro getInstance(String pathCS, String password) {
        GestionContenedorSeguro cs = new GestionContenedorSeguro();
        cs.password = password.toCharArray();
        try (InputStream is = new FileInputStream(pathCS)) {
            cs.ks = KeyStore.getInstance("PKCS12");
            cs.ks.load(is, cs.password);
        } catch (FileNotFoundException fnfe) {
            cs.errorApertura = 2;
        } catch (IOException | GeneralSecurityException e) {
            cs.errorApertura = 12;
        }
        return cs;
    }

    /**
     * obtener el certificado del contenedor con ese issuer y numero de serie
     *
     * @param issuer issuer, comparado como nombre X.500
     * @param sn numero de serie en decimal
     * @param cert DER del certificado
     * @return 0, o 13 si no esta
     */
    public int getCertCS(String issuer, String sn, ByteArrayOutputStream cert) {
        if (errorApertura != 0) return errorApertura;
        String alias = buscarAlias(issuer, sn);
        if (alias == null) return 13;
        try {
            cert.write(ks.getCertificate(alias).getEncoded());
        } catch (IOException | GeneralSecurityException e) {
            return 13;
        }
        return 0;
    }

    /**
     * obtener la clave privada del certificado con ese issuer y numero de serie
     *
     * @param issuer issuer
     * @param sn numero de serie en decimal
     * @return la clave privada, o null
     */
    public PrivateKey getPrivateKeyFromKeyStore(String issuer, String sn) {
        if (errorApertura != 0) return null;
        String alias = buscarAlias(issuer, sn);
        try {
            Key clave = (alias == null) ? null : ks.getKey(alias, password);
            return (clave instanceof PrivateKey) ? (PrivateKey) clave : null;
        } catch (GeneralSecurityException gse) {
            return null;
        }
    }

    /**
     * obtener la cadena de certificacion: el certificado y sus emisores del contenedor, hasta la
     * raiz, que queda la ultima
     *
     * @param cert certificado
     * @param chain cadena de certificacion
     * @return 0, o 43 si falta algun emisor
     */
    @SuppressWarnings("unchecked")
    public int getCertificateChain(X509Certificate cert, Vector chain) {
        if (errorApertura != 0) return errorApertura;
        Vector cadena = new Vector();
        cadena.addElement(cert);
        while (!esRaiz(cert)) {
            cert = buscarEmisor(cert);
            if ((cert == null) || cadena.contains(cert)) return 43;
            cadena.addElement(cert);
        }
        chain.addAll(cadena);
        return 0;
    }

    /**
     * obtener el emisor directo del certificado
     *
     * @param cert certificado
     * @param chain el certificado y su emisor
     * @return 0, o 55 si el emisor no esta
     */
    @SuppressWarnings("unchecked")
    public int getCertIssuer(X509Certificate cert, Vector chain) {
        if (errorApertura != 0) return errorApertura;
        X509Certificate emisor = buscarEmisor(cert);
        if (emisor == null) return 55;
        chain.addElement(cert);
        chain.addElement(emisor);
        return 0;
    }

    /**
     * obtener el certificado raiz del contenedor que ha emitido el certificado
     *
     * @param cert certificado
     * @param root DER del certificado raiz
     * @return 0, o 45 si no esta
     */
    public int getRoot(X509Certificate cert, ByteArrayOutputStream root) {
        if (errorApertura != 0) return errorApertura;
        X509Certificate emisor = buscarEmisor(cert);
        if ((emisor == null) || !esRaiz(emisor)) return 45;
        root.writeBytes(emisor.toByteArray());
        return 0;
    }

    /**
     * comprobar una cadena de certificacion, del certificado a la raiz
     *
     * @param chain cadena de certificacion, la raiz la ultima
     * @return 0; 22 si la raiz no esta en el contenedor, 32 o 33 si un certificado esta
     *         caducado o aun no es valido, 34 si una firma no es correcta
     */
    public int comprobar(X509Certificate[] chain) {
        if (errorApertura != 0) return errorApertura;
        X509Certificate raiz = chain[chain.length - 1];
        if (!certificados().contains(raiz)) return 22;
        for (int i = 0; i < chain.length; i++) {
            X509Certificate emisor = chain[Math.min(i + 1, chain.length - 1)];
            try {
                chain[i].checkValidity();
            } catch (CertificateExpiredException cee) {
                return 32;
            } catch (CertificateNotYetValidException cnyve) {
                return 33;
            }
            try {
                chain[i].verify(emisor.getPublicKey());
            } catch (GeneralSecurityException gse) {
                return 34;
            }
        }
        return 0;
    }

    /** alias del certificado con ese issuer y numero de serie, o null */
    private String buscarAlias(String issuer, String sn) {
        try {
            X500Principal emisor = new X500Principal(issuer);
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                String alias = (String) e.nextElement();
                Certificate c = ks.getCertificate(alias);
                if ((c instanceof java.security.cert.X509Certificate)
                        && emisor.equals(((java.security.cert.X509Certificate) c).getIssuerX500Principal())
                        && ((java.security.cert.X509Certificate) c).getSerialNumber().toString().equals(sn)) {
                    return alias;
                }
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** certificados del contenedor */
    private Vector<X509Certificate> certificados() {
        Vector<X509Certificate> v = new Vector<X509Certificate>();
        try {
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                Certificate c = ks.getCertificate((String) e.nextElement());
                if (c != null) v.addElement(new X509Certificate(c.getEncoded()));
            }
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
        }
        return v;
    }

    /** certificado del contenedor cuyo subject es el issuer del certificado, o null */
    private X509Certificate buscarEmisor(X509Certificate cert) {
        Vector<X509Certificate> v = certificados();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i).getSubjectDN().equals(cert.getIssuerDN())) return v.elementAt(i);
        }
        return null;
    }

    private boolean esRaiz(X509Certificate cert) {
        return cert.getSubjectDN().equals(cert.getIssuerDN());
    }
}
