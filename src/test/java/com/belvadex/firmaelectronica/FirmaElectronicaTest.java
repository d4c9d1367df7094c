/*
 * Exercises FirmaElectronica end to end against a throwaway PKI and a container file, both built
 * once in pki(). It covers attached and detached signing, adding a second signer to an existing
 * signature, and verification with its return code, signer certificates and per-signer error
 * codes. It also covers certificate extraction and the header round trip. Signatures produced by
 * the library are cross-checked with BouncyCastle's CMS classes, independently of the code under
 * test. Certificates and container paths are static and shared by all tests, while each test
 * method gets its own FirmaElectronica.
 */
package com.belvadex.firmaelectronica;

import static com.belvadex.Pki.PASSWORD;
import static com.belvadex.Pki.issuer;
import static com.belvadex.Pki.sn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.Pki;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmaElectronicaTest {

    /**
     * ISO-8859-1 bytes of an ASCII text; the tamper test searches for exactly these bytes inside
     * an attached signature, so they must appear there unchanged.
     */
    static final byte[] DATOS = "Contrato de prueba".getBytes(StandardCharsets.ISO_8859_1);

    @TempDir
    static File dir;
    static X509Certificate certA, intermedia, certB, certSinFirma, caducado, malFirmado, autofirmado;
    static String cs, csSinRaiz;

    /**
     * JUnit's default per-method lifecycle creates a new test instance for each test, so tests
     * never share this object.
     */
    FirmaElectronica fe = new FirmaElectronica();

    @BeforeAll
    static void pki() throws Exception {
        Pki pki = new Pki();
        // One key pair per certificate, except that caducado and malFirmado share kC, so both
        // container entries hold the same private key.
        KeyPair kA = Pki.claves(), kI = Pki.claves(), kB = Pki.claves(), kN = Pki.claves(), kC = Pki.claves(),
                kS = Pki.claves();
        certA = pki.firmante("Firmante A", kA, BigInteger.valueOf(10), null);
        // Issued by the CA with keyCertSign, so certB below gets a two-level chain: certB,
        // intermedia, CA.
        intermedia = Pki.certificado("CN=CA Intermedia,O=Belvadex,C=ES", kI.getPublic(), pki.ca, pki.claveCa.getPrivate(),
                BigInteger.valueOf(20), true, KeyUsage.keyCertSign, null, null);
        certB = Pki.certificado("CN=Firmante B,O=Belvadex,C=ES", kB.getPublic(), intermedia, kI.getPrivate(),
                BigInteger.valueOf(30), false, KeyUsage.digitalSignature, null, null);
        // Has only keyEncipherment; signing with it must return 401 in
        // erroresDelContenedorYDelFirmante.
        certSinFirma = Pki.certificado("CN=Cifrado,O=Belvadex,C=ES", kN.getPublic(), pki.ca, pki.claveCa.getPrivate(),
                BigInteger.valueOf(40), false, KeyUsage.keyEncipherment, null, null);
        // Same arguments as the other calls plus a trailing -1; a signature made with it verifies
        // with error 32 in erroresDeVerificacion.
        caducado = Pki.certificado("CN=Caducado,O=Belvadex,C=ES", kC.getPublic(), pki.ca, pki.claveCa.getPrivate(),
                BigInteger.valueOf(50), false, KeyUsage.digitalSignature, null, null, -1);
        // Names the CA as issuer but passes kC's private key instead of the CA's, so the
        // certificate's signature does not match the CA key; verification reports 34 for it.
        malFirmado = Pki.certificado("CN=Mal firmado,O=Belvadex,C=ES", kC.getPublic(), pki.ca, kC.getPrivate(),
                BigInteger.valueOf(60), false, KeyUsage.digitalSignature, null, null);
        // No issuer certificate and signed with its own key, so the certificate is self-signed and
        // its container entry holds only itself as chain.
        autofirmado = Pki.certificado("CN=Autofirmado,O=Belvadex,C=ES", kS.getPublic(), null, kS.getPrivate(),
                BigInteger.valueOf(70), false, KeyUsage.digitalSignature, null, null);
        Object[] entradaA = {kA.getPrivate(), new X509Certificate[] {certA, pki.ca}};
        // Each row holds a private key and its chain; pki.ca and intermedia follow as trailing
        // arguments, which csSinRaiz does not get.
        cs = Pki.contenedor(dir, new Object[][] {entradaA,
                {kB.getPrivate(), new X509Certificate[] {certB, intermedia, pki.ca}},
                {kN.getPrivate(), new X509Certificate[] {certSinFirma, pki.ca}},
                {kC.getPrivate(), new X509Certificate[] {caducado, pki.ca}},
                {kC.getPrivate(), new X509Certificate[] {malFirmado, pki.ca}},
                {kS.getPrivate(), new X509Certificate[] {autofirmado}}}, pki.ca, intermedia).getPath();
        // Only certA's entry and no trailing certificates; a valid certA signature checked against
        // this container gives 420 with error 43.
        csSinRaiz = Pki.contenedor(dir, new Object[][] {entradaA}).getPath();
    }

    byte[] firmarAdjunta(X509Certificate cert, byte[] datos) {
        ByteArrayOutputStream p7 = new ByteArrayOutputStream();
        // Uses SHA-1 and asserts code 0, so any signing failure stops the calling test here
        // instead of yielding empty bytes.
        assertEquals(0, fe.signAttached(issuer(cert), sn(cert), AlgorithmID.sha1, datos, cs, PASSWORD, p7));
        return p7.toByteArray();
    }

    byte[] firmarSeparada(X509Certificate cert, byte[] p7In) {
        ByteArrayOutputStream p7 = new ByteArrayOutputStream();
        // Always signs DATOS; with p7In null a new detached signature is made, otherwise the
        // existing one gets a further signer.
        assertEquals(0, fe.signDettached(issuer(cert), sn(cert), AlgorithmID.sha1, DATOS, cs, PASSWORD, p7In, p7));
        return p7.toByteArray();
    }

    /** Firmantes que BouncyCastle verifica con los certificados de la propia firma. */
    static int verificados(CMSSignedData cms) throws Exception {
        int n = 0;
        for (SignerInformation si : cms.getSignerInfos().getSigners()) {
            // Takes the first certificate in the signature that matches the signer's ID; if none
            // matches, next() throws and the test errors instead of counting a miss.
            X509CertificateHolder h = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
            if (si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(h))) n++;
        }
        return n;
    }

    @Test
    void signAttachedFirmaLosDatosYAnadeUnFirmante() throws Exception {
        CMSSignedData cms = new CMSSignedData(firmarAdjunta(certA, DATOS));
        assertArrayEquals(DATOS, (byte[]) cms.getSignedContent().getContent());
        assertEquals(1, verificados(cms));

        // Passing the encoded signature back as data must add a signer to the same content rather
        // than wrap the signature: the content stays DATOS and two signers verify.
        CMSSignedData doble = new CMSSignedData(firmarAdjunta(certB, cms.getEncoded()));
        assertArrayEquals(DATOS, (byte[]) doble.getSignedContent().getContent());
        assertEquals(2, verificados(doble));
    }

    @Test
    void signDettachedFirmaSeparadaYAnadeUnFirmante() throws Exception {
        byte[] p7 = firmarSeparada(certA, null);
        // A detached signature carries no content, so BouncyCastle can only verify it once DATOS
        // is supplied separately.
        assertNull(new CMSSignedData(p7).getSignedContent());
        assertEquals(1, verificados(new CMSSignedData(new CMSProcessableByteArray(DATOS), p7)));

        byte[] doble = firmarSeparada(certB, p7);
        assertEquals(2, verificados(new CMSSignedData(new CMSProcessableByteArray(DATOS), doble)));
    }

    @Test
    void verifySignAttachedDevuelveDatosYFirmantesYDetectaCambios() {
        // certA signs first, then certB is added, giving two signers over the same content.
        byte[] p7 = firmarAdjunta(certB, firmarAdjunta(certA, DATOS));
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        Vector certs = new Vector(), errores = new Vector();
        assertEquals(0, fe.verifySignAttached(p7, cs, PASSWORD, datos, certs, errores));
        assertArrayEquals(DATOS, datos.toByteArray());
        // Compared as sets because the order of the returned certificates is not asserted.
        assertEquals(new HashSet<>(List.of(certA, certB)), new HashSet<>(certs));
        // One zero per signer.
        assertEquals(List.of(0, 0), errores);

        int i = indexOf(p7, DATOS);
        // Flipping the low bit of the first content byte ('C', 0x43, becomes 'B', 0x42) leaves the
        // structure readable but breaks both digests, so the call returns 420 and each signer
        // reports 402.
        p7[i] ^= 1;
        // errores is appended to, not replaced, as erroresDeVerificacion shows, so it is cleared
        // before reuse.
        errores.clear();
        assertEquals(420, fe.verifySignAttached(p7, cs, PASSWORD, new ByteArrayOutputStream(), new Vector(), errores));
        assertEquals(List.of(402, 402), errores);
    }

    @Test
    void verifySignDettachedCompruebaLosDatos() {
        byte[] p7 = firmarSeparada(certA, null);
        Vector certs = new Vector(), errores = new Vector();
        assertEquals(0, fe.verifySignDettached(p7, DATOS, cs, PASSWORD, certs, errores));
        assertEquals(List.of(certA), certs);
        assertEquals(List.of(0), errores);

        errores.clear();
        // Data differing from what was signed: the single signer gets 402 and the call returns
        // 420.
        assertEquals(420, fe.verifySignDettached(p7, "Otro contrato".getBytes(), cs, PASSWORD, new Vector(), errores));
        assertEquals(List.of(402), errores);
    }

    @Test
    void extractCertsPKCS7DejaFueraLasCA() {
        Vector certs = new Vector();
        // certB's container chain also holds intermedia and the CA, yet only the signer's own
        // certificate must come back.
        assertEquals(0, fe.extractCertsPKCS7(firmarAdjunta(certB, DATOS), certs));
        assertEquals(List.of(certB), certs);
    }

    @Test
    void appendHeadYExtractHeadSeparanCabeceraYDatos() {
        ByteArrayOutputStream junto = new ByteArrayOutputStream(), datos = new ByteArrayOutputStream(),
                cabecera = new ByteArrayOutputStream();
        assertEquals(0, fe.appendHead(DATOS, "cabecera".getBytes(), junto));
        assertEquals(0, fe.extractHead(junto.toByteArray(), datos, cabecera));
        assertArrayEquals(DATOS, datos.toByteArray());
        assertEquals("cabecera", cabecera.toString());

        // Data containing '#' characters must come back whole; the header output of this second
        // round trip is not checked.
        byte[] conSeparador = "datos #1 y #2".getBytes();
        junto.reset();
        datos.reset();
        fe.appendHead(conSeparador, "cabecera".getBytes(), junto);
        fe.extractHead(junto.toByteArray(), datos, new ByteArrayOutputStream());
        assertArrayEquals(conSeparador, datos.toByteArray());
    }

    @Test
    void firmanteConCertificadoAutofirmado() {
        Vector errores = new Vector();
        // errores accumulates over three calls with one, two and two signers, hence five zeros at
        // the end.
        assertEquals(0, verificar(firmarAdjunta(autofirmado, DATOS), cs, errores));
        assertEquals(0, verificar(firmarAdjunta(autofirmado, firmarAdjunta(certA, DATOS)), cs, errores));
        assertEquals(0, fe.verifySignDettached(firmarSeparada(autofirmado, firmarSeparada(certA, null)), DATOS, cs,
                PASSWORD, new Vector(), errores));
        assertEquals(List.of(0, 0, 0, 0, 0), errores);
    }

    @Test
    void erroresDelContenedorYDelFirmante() throws Exception {
        ByteArrayOutputStream p7 = new ByteArrayOutputStream();
        // Expected codes: wrong password 12, non-existent container path 2, unknown serial 13,
        // certificate without signing usage 401, and a bare SignedData passed as data 411.
        assertEquals(12, fe.signAttached(issuer(certA), sn(certA), AlgorithmID.sha1, DATOS, cs, "otra", p7));
        assertEquals(2, fe.signAttached(issuer(certA), sn(certA), AlgorithmID.sha1, DATOS, cs + ".no", PASSWORD, p7));
        assertEquals(13, fe.signAttached(issuer(certA), "99", AlgorithmID.sha1, DATOS, cs, PASSWORD, p7));
        assertEquals(401, fe.signAttached(issuer(certSinFirma), sn(certSinFirma), AlgorithmID.sha1, DATOS, cs, PASSWORD, p7));
        // Strips the ContentInfo wrapper, leaving only the encoded SignedData.
        byte[] signedData = ContentInfo.getInstance(firmarAdjunta(certA, DATOS)).getContent().toASN1Primitive().getEncoded();
        assertEquals(411, fe.signAttached(issuer(certA), sn(certA), AlgorithmID.sha1, signedData, cs, PASSWORD, p7));
        // None of the failing calls may have written anything to the shared output stream.
        assertEquals(0, p7.size());
    }

    int verificar(byte[] p7, String contenedor, Vector errores) {
        // Attached verification that discards the recovered data and certificates and keeps only
        // the return code and the error list.
        return fe.verifySignAttached(p7, contenedor, PASSWORD, new ByteArrayOutputStream(), new Vector(), errores);
    }

    @Test
    void erroresDeVerificacion() {
        Vector errores = new Vector();
        // Input that is not a signature gives 409 and adds nothing to errores; each 420 case below
        // adds one code, so the list ends with three.
        assertEquals(409, verificar(DATOS, cs, errores));
        // certA's signature is itself valid; only the container lacking the trailing certificates
        // makes it fail, with 43.
        assertEquals(420, verificar(firmarAdjunta(certA, DATOS), csSinRaiz, errores));
        assertEquals(420, verificar(firmarAdjunta(caducado, DATOS), cs, errores));
        assertEquals(420, verificar(firmarAdjunta(malFirmado, DATOS), cs, errores));
        assertEquals(List.of(43, 32, 34), errores);
    }

    static int indexOf(byte[] donde, byte[] que) {
        // Slides a window of que.length over donde and returns the first match; throwing when
        // there is none keeps the tamper test from flipping an unrelated byte.
        for (int i = 0; i + que.length <= donde.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(donde, i, i + que.length), que)) return i;
        }
        throw new AssertionError("no encontrado");
    }
}
