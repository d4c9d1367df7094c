/*
 * Builds throwaway RSA keys, a self-signed test CA, certificates issued by it, PKCS#12 containers
 * and PEM files for the tests. A Pki instance owns the CA key pair and certificate, and firmante
 * issues leaf certificates from them. Every container is stored with PASSWORD, and each private
 * key in it is protected by that same password. issuer and sn produce the strings that the
 * container lookups compare against, so the two must stay in the same form.
 */
package com.belvadex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Claves, certificados y contenedores PKCS#12 que las pruebas generan. */
public class Pki {

    public static final String PASSWORD = "secreto";
    /**
     * Milliseconds in a day, 86,400,000. The long literal makes dias * DIA a long product, because
     * 365 days is 31,536,000,000 ms, which would overflow an int.
     */
    private static final long DIA = 24L * 3600 * 1000;

    /**
     * Field initializers run before the constructor body, so the CA key pair already exists when
     * the certificate is built below.
     */
    public final KeyPair claveCa = claves();
    public final X509Certificate ca;

    public Pki() throws Exception {
        // A null issuer makes the certificate self-signed, with issuer equal to subject. It has
        // serial 1, is marked as a CA, and may sign certificates and CRLs.
        ca = certificado("CN=CA Pruebas,O=Belvadex,C=ES", claveCa.getPublic(), null, claveCa.getPrivate(),
                BigInteger.ONE, true, KeyUsage.keyCertSign | KeyUsage.cRLSign, null, null);
    }

    public static KeyPair claves() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        } catch (GeneralSecurityException gse) {
            // Wraps the checked exception so claves() can be called from a field initializer.
            throw new IllegalStateException(gse);
        }
    }

    public static X509Certificate certificado(String dn, PublicKey clave, X509Certificate emisor, PrivateKey claveEmisor,
            BigInteger serie, boolean esCa, int keyUsage, KeyPurposeId eku, String urlOcsp) throws Exception {
        // Defaults to a validity of 365 days.
        return certificado(dn, clave, emisor, claveEmisor, serie, esCa, keyUsage, eku, urlOcsp, 365);
    }

    /** Certificado emitido por emisor (null: autofirmado), valido desde ayer hasta dentro de dias; keyUsage 0 sin la extension. */
    public static X509Certificate certificado(String dn, PublicKey clave, X509Certificate emisor, PrivateKey claveEmisor,
            BigInteger serie, boolean esCa, int keyUsage, KeyPurposeId eku, String urlOcsp, int dias) throws Exception {
        long ahora = System.currentTimeMillis();
        X500Principal sujeto = new X500Principal(dn);
        // The issuer name comes from the issuing certificate's subject, or from the certificate's
        // own subject when it is self-signed. Validity runs from one day before now to dias days
        // after now.
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(emisor == null ? sujeto : emisor.getSubjectX500Principal(),
                serie, new Date(ahora - DIA), new Date(ahora + dias * DIA), sujeto, clave);
        // Basic constraints are marked critical with cA set to true, and only for CA certificates.
        if (esCa) b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        if (keyUsage != 0) b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (eku != null) b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(eku));
        if (urlOcsp != null) {
            // AIA carries a single OCSP entry with the URL as a URI, which is the form the
            // extension reader looks for.
            b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                    AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, urlOcsp)));
        }
        // Signed with SHA256withRSA using the issuer's private key; for a self-signed certificate
        // this is the subject's own key.
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor)));
    }

    /** Certificado de firma (digitalSignature) emitido por la CA. */
    public X509Certificate firmante(String cn, KeyPair kp, BigInteger serie, String urlOcsp) throws Exception {
        // The issued certificate is not a CA, has only digitalSignature in key usage and no
        // extended key usage; the URL may be null to omit AIA.
        return certificado("CN=" + cn + ",O=Belvadex,C=ES", kp.getPublic(), ca, claveCa.getPrivate(), serie, false,
                KeyUsage.digitalSignature, null, urlOcsp);
    }

    /** Contenedor PKCS#12: cada par (clave, cadena) es una entrada de clave; los certificados sueltos, de confianza. */
    public static File contenedor(File dir, Object[][] entradasClave, X509Certificate... certificados) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty keystore.
        ks.load(null, null);
        for (int i = 0; i < entradasClave.length; i++) {
            // Key entries get the aliases clave0, clave1 and so on. Each entry's second element
            // must be the chain with the leaf first.
            ks.setKeyEntry("clave" + i, (PrivateKey) entradasClave[i][0], PASSWORD.toCharArray(),
                    (X509Certificate[]) entradasClave[i][1]);
        }
        for (int i = 0; i < certificados.length; i++) {
            // Loose certificates become trusted entries named cert0, cert1 and so on.
            ks.setCertificateEntry("cert" + i, certificados[i]);
        }
        // The temporary file name is unique, so several containers can share one directory.
        File f = File.createTempFile("contenedor", ".p12", dir);
        try (OutputStream os = new FileOutputStream(f)) {
            ks.store(os, PASSWORD.toCharArray());
        }
        return f;
    }

    /** Escribe un objeto (certificado o clave) en PEM. */
    public static File pem(File dir, String nombre, Object objeto) throws IOException {
        File f = new File(dir, nombre);
        try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
            w.writeObject(objeto);
        }
        return f;
    }

    public static String issuer(X509Certificate cert) {
        // An RFC 2253 string that can be parsed back into an X500Principal for the comparison done
        // when the container is searched.
        return cert.getIssuerX500Principal().getName();
    }

    public static String sn(X509Certificate cert) {
        // The serial in decimal; for example, serial 0x0B gives "11".
        return cert.getSerialNumber().toString();
    }
}
