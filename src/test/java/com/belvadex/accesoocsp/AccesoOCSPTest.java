/*
 * Tests the OCSP client against real openssl ocsp responders started as child processes, so
 * openssl must be on the PATH. Setup writes an index in which serial 0A is valid and 0B is
 * revoked, then starts a responder signed by a CA-issued OCSP-signing certificate. It issues Bueno
 * with serial 10 and Revocado with serial 11, both pointing at that responder, and builds a shared
 * container holding both keys and the CA. Tests check the return codes and status strings of each
 * request variant. Some tests start extra responders, and all of them are stopped after the last
 * test.
 */
package com.belvadex.accesoocsp;

import static com.belvadex.Pki.PASSWORD;
import static com.belvadex.Pki.issuer;
import static com.belvadex.Pki.sn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.Pki;
import com.belvadex.firmaelectronica.FirmaElectronica;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccesoOCSPTest {

    /**
     * This directory is static, so it is shared by every test; it holds the index, the PEM files,
     * the server logs and the container.
     */
    @TempDir
    static File dir;
    /**
     * Every started server is kept here so parar can stop it.
     */
    static final List<Process> servidores = new ArrayList<>();
    static Pki pki;
    static X509Certificate bueno, revocado;
    static String cs;

    AccesoOCSP ocsp = new AccesoOCSP();

    /** Arranca openssl ocsp en un puerto libre y devuelve su URL en 127.0.0.1; opciones: las que siguen a -CA. */
    static String arrancar(File indice, X509Certificate firmante, KeyPair clave, String... opciones) throws Exception {
        // The log file name is numbered by the count of servers already started, so a new server
        // does not overwrite an earlier log.
        File salida = new File(dir, "ocsp" + servidores.size() + ".log");
        // Port 0 lets openssl pick a free port, which is then read back from the log. ca.pem is
        // rewritten with the same content on each call.
        List<String> orden = new ArrayList<>(List.of("openssl", "ocsp", "-index", indice.getPath(), "-port", "0",
                "-rsigner", Pki.pem(dir, "firmante" + servidores.size() + ".pem", firmante).getPath(),
                "-rkey", Pki.pem(dir, "clave" + servidores.size() + ".pem", clave.getPrivate()).getPath(),
                "-CA", Pki.pem(dir, "ca.pem", pki.ca).getPath()));
        orden.addAll(List.of(opciones));
        // Standard error is merged into the log so the ACCEPT line can be found there.
        Process p = new ProcessBuilder(orden).redirectErrorStream(true).redirectOutput(salida).start();
        servidores.add(p);
        Pattern acepta = Pattern.compile("ACCEPT .*:(\\d+) ");
        // Polls 100 times at 100 ms intervals, which waits about 10 s before failing with the log
        // contents.
        for (int i = 0; i < 100; i++) {
            Matcher m = acepta.matcher(Files.readString(salida.toPath()));
            if (m.find()) return "http://127.0.0.1:" + m.group(1);
            Thread.sleep(100);
        }
        throw new IllegalStateException("openssl ocsp no arranca: " + Files.readString(salida.toPath()));
    }

    @BeforeAll
    static void servidoresOcsp() throws Exception {
        pki = new Pki();
        KeyPair kB = Pki.claves(), kR = Pki.claves(), kO = Pki.claves();
        // The index date format is two-digit year through seconds in UTC, followed by Z.
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String caduca = f.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        File indice = new File(dir, "index.txt");
        try (FileWriter w = new FileWriter(indice)) {
            // Fields are tab-separated: status, expiry, revocation date (empty when valid), serial
            // in hex, file name and subject. Hex 0A is 10 and 0B is 11, matching the serials given
            // to Bueno and Revocado.
            w.write("V\t" + caduca + "\t\t0A\tunknown\t/CN=Bueno\n");
            w.write("R\t" + caduca + "\t" + f.format(new Date()) + "\t0B\tunknown\t/CN=Revocado\n");
        }
        // -rother adds the CA certificate to each response alongside the responder's own.
        String url = arrancar(indice, respondedor(kO), kO, "-rother", new File(dir, "ca.pem").getPath());
        bueno = pki.firmante("Bueno", kB, BigInteger.valueOf(10), url);
        revocado = pki.firmante("Revocado", kR, BigInteger.valueOf(11), url);
        // Each key entry carries its chain with the leaf first, and the CA is also added as a
        // trusted entry.
        cs = Pki.contenedor(dir, new Object[][] {{kB.getPrivate(), new X509Certificate[] {bueno, pki.ca}},
                {kR.getPrivate(), new X509Certificate[] {revocado, pki.ca}}}, pki.ca).getPath();
    }

    /**
     * Serial 100, with digitalSignature and the OCSP signing extended key usage, and no AIA.
     */
    static X509Certificate respondedor(KeyPair k) throws Exception {
        return Pki.certificado("CN=Respondedor OCSP,O=Belvadex,C=ES", k.getPublic(), pki.ca, pki.claveCa.getPrivate(),
                BigInteger.valueOf(100), false, KeyUsage.digitalSignature, KeyPurposeId.id_kp_OCSPSigning, null);
    }

    @AfterAll
    static void parar() {
        // Also stops the servers that individual tests start.
        servidores.forEach(Process::destroy);
    }

    /** Respuesta de requestOCSP: [respuesta, fecha, estado]. */
    ByteArrayOutputStream[] pedir(X509Certificate cert, int esperado) throws Exception {
        ByteArrayOutputStream[] r = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        // Asserts the return code, then returns the streams for further checks.
        assertEquals(esperado, ocsp.requestOCSP(cert.getEncoded(), cs, PASSWORD, r[0], r[1], r[2]));
        return r;
    }

    @Test
    void requestOCSPDaElEstadoVerificado() throws Exception {
        ByteArrayOutputStream[] r = pedir(bueno, 0);
        assertTrue(r[0].size() > 0 && r[1].size() > 0);
        assertEquals("good", r[2].toString());
        assertEquals("revoked", pedir(revocado, 0)[2].toString());
    }

    @Test
    void requestOCSP_NoVerifyDaElEstado() throws Exception {
        ByteArrayOutputStream res = new ByteArrayOutputStream(), fecha = new ByteArrayOutputStream(),
                estado = new ByteArrayOutputStream();
        assertEquals(0, ocsp.requestOCSP_NoVerify(revocado.getEncoded(), cs, PASSWORD, res, fecha, estado));
        assertEquals("revoked", estado.toString());
    }

    @Test
    void signedRequestOCSPFirmaLaPeticion() throws Exception {
        ByteArrayOutputStream res = new ByteArrayOutputStream(), fecha = new ByteArrayOutputStream(),
                estado = new ByteArrayOutputStream();
        // Asks about Revocado but signs the request with Bueno's key, which is chosen by Bueno's
        // issuer and serial.
        assertEquals(0, ocsp.signedRequestOCSP(revocado.getEncoded(), issuer(bueno), sn(bueno), cs, PASSWORD,
                res, fecha, estado));
        assertEquals("revoked", estado.toString());
    }

    @Test
    void signedRequestOCSP_NoVerifyFirmaLaPeticion() throws Exception {
        ByteArrayOutputStream res = new ByteArrayOutputStream(), fecha = new ByteArrayOutputStream(),
                estado = new ByteArrayOutputStream();
        assertEquals(0, ocsp.signedRequestOCSP_NoVerify(bueno.getEncoded(), issuer(bueno), sn(bueno), cs, PASSWORD,
                res, fecha, estado));
        assertEquals("good", estado.toString());
    }

    @Test
    void parseResponseOCSPDaLosCamposDeLaRespuesta() throws Exception {
        ByteArrayOutputStream alg = new ByteArrayOutputStream(), hashNombre = new ByteArrayOutputStream(),
                hashClave = new ByteArrayOutputStream(), serie = new ByteArrayOutputStream(),
                fecha = new ByteArrayOutputStream(), estado = new ByteArrayOutputStream();
        assertEquals(0, ocsp.parseResponseOCSP(pedir(revocado, 0)[0].toByteArray(), alg, hashNombre, hashClave, serie,
                fecha, estado));
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        assertEquals("SHA-1", alg.toString());
        // The expected name hash is SHA-1 over the DER of the CA's subject name.
        assertArrayEquals(sha1.digest(pki.ca.getSubjectX500Principal().getEncoded()), hashNombre.toByteArray());
        // The expected key hash is SHA-1 over the public key bits only, excluding the algorithm
        // identifier.
        assertArrayEquals(sha1.digest(SubjectPublicKeyInfo.getInstance(pki.ca.getPublicKey().getEncoded())
                .getPublicKeyData().getBytes()), hashClave.toByteArray());
        // The serial is in decimal: 0B in the index is 11.
        assertEquals("11", serie.toString());
        // Fourteen digits then Z, a four-digit year through seconds.
        assertTrue(fecha.toString().matches("\\d{14}Z"), fecha.toString());
        assertEquals("revoked", estado.toString());
    }

    /** PKCS#7 firmado con signAttached por el certificado. */
    byte[] firmado(X509Certificate cert) {
        ByteArrayOutputStream p7 = new ByteArrayOutputStream();
        assertEquals(0, new FirmaElectronica().signAttached(issuer(cert), sn(cert), AlgorithmID.sha1,
                "datos".getBytes(), cs, PASSWORD, p7));
        return p7.toByteArray();
    }

    int comprobar(X509Certificate respondido, X509Certificate firmante, Vector errores) throws Exception {
        Vector respuestas = new Vector(List.of(pedir(respondido, 0)[0].toByteArray()));
        // The single response is checked against the signature's signer; errores receives one code
        // string per signer.
        return ocsp.checkOCSPResponse(respuestas, firmado(firmante), new Vector(), new Vector(), errores);
    }

    @Test
    void checkOCSPResponseCompruebaLosFirmantes() throws Exception {
        Vector errores = new Vector();
        assertEquals(0, comprobar(bueno, bueno, errores));
        assertEquals(List.of("0"), errores);

        errores.clear();
        // A revoked status for the signer gives 1019 overall and 1022 for that signer.
        assertEquals(1019, comprobar(revocado, revocado, errores));
        assertEquals(List.of("1022"), errores);

        errores.clear();
        // A response about Revocado checked against Bueno's signature gives 1018 for the signer.
        assertEquals(1019, comprobar(revocado, bueno, errores));
        assertEquals(List.of("1018"), errores);
    }

    @Test
    void erroresDelServidorYDelCertificado() throws Exception {
        int libre;
        // Binding to port 0 reserves a free port, and closing the socket leaves nothing listening
        // there, so the request fails with 1007.
        try (ServerSocket s = new ServerSocket(0)) {
            libre = s.getLocalPort();
        }
        KeyPair k = Pki.claves(), kM = Pki.claves();
        pedir(pki.firmante("Sin servidor", k, BigInteger.valueOf(12), "http://127.0.0.1:" + libre), 1007);
        // With no AIA extension there is no OCSP URL, and the result is 301.
        pedir(pki.firmante("Sin AIA", k, BigInteger.valueOf(13), null), 301);
        // This responder signs with a certificate that has no OCSP signing extended key usage.
        String urlMala = arrancar(new File(dir, "index.txt"), pki.firmante("Sin OCSPSigning", kM,
                BigInteger.valueOf(101), null), kM, "-rother", new File(dir, "ca.pem").getPath());
        // Serial 10 is valid in the index, yet the request returns 1005 because of the responder's
        // certificate.
        pedir(pki.firmante("Otro", k, BigInteger.valueOf(10), urlMala), 1005);
    }

    /** "codigo estado" de requestOCSP, su _NoVerify, signedRequestOCSP y el suyo, por un certificado bueno cuyo OCSP es url. */
    List<String> pedirATodas(String url) throws Exception {
        // A fresh key pair with serial 10, so the index reports it as good.
        byte[] cert = pki.firmante("Bueno", Pki.claves(), BigInteger.valueOf(10), url).getEncoded();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ByteArrayOutputStream res = new ByteArrayOutputStream(), fecha = new ByteArrayOutputStream(),
                    estado = new ByteArrayOutputStream();
            // i picks the variant: 0 is requestOCSP, 1 its NoVerify form, 2 the signed request and
            // 3 the signed NoVerify form.
            int error = i == 0 ? ocsp.requestOCSP(cert, cs, PASSWORD, res, fecha, estado)
                    : i == 1 ? ocsp.requestOCSP_NoVerify(cert, cs, PASSWORD, res, fecha, estado)
                    : i == 2 ? ocsp.signedRequestOCSP(cert, issuer(bueno), sn(bueno), cs, PASSWORD, res, fecha, estado)
                    : ocsp.signedRequestOCSP_NoVerify(cert, issuer(bueno), sn(bueno), cs, PASSWORD, res, fecha, estado);
            r.add(error + " " + estado);
        }
        return r;
    }

    @Test
    void respuestasConUnCertificadoOSinCertificados() throws Exception {
        KeyPair kO = Pki.claves();
        // When responses carry the responder certificate, all four variants return 0 with good.
        assertEquals(List.of("0 good", "0 good", "0 good", "0 good"),
                pedirATodas(arrancar(new File(dir, "index.txt"), respondedor(kO), kO)));
        // -resp_no_certs leaves certificates out of the response; every variant, including the
        // NoVerify ones, then returns 1009 while still reporting good.
        assertEquals(List.of("1009 good", "1009 good", "1009 good", "1009 good"),
                pedirATodas(arrancar(new File(dir, "index.txt"), respondedor(kO), kO, "-resp_no_certs")));
    }
}
