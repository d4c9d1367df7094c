/*
 * Signs a file with a key from a PKCS#12 container, verifies the result and checks the signer's
 * certificate status over OCSP, taking the container path, password, issuer, decimal serial and
 * file path from the arguments in that order. Each step writes its result into
 * ByteArrayOutputStreams and returns a numeric code, which is printed with its text from Error.
 * The signature produced in the first step is the input to verification, and the first certificate
 * that verification returns is the one sent to OCSP.
 */
import com.belvadex.Error;
import com.belvadex.Version;
import com.belvadex.accesoocsp.AccesoOCSP;
import com.belvadex.firmaelectronica.FirmaElectronica;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Ejemplo de uso: firma un fichero con un certificado del contenedor seguro, verifica la firma y
 * pregunta por OCSP el estado del certificado firmante.
 *
 * java Ejemplo.java contenedor.p12 password issuer numeroSerie fichero
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        String pathCS = args[0], password = args[1], issuer = args[2], sn = args[3];
        byte[] datos = Files.readAllBytes(Paths.get(args[4]));
        Error textos = new Error();
        System.out.println("Version " + Version.getVersion());

        ByteArrayOutputStream p7 = new ByteArrayOutputStream();
        // SHA-1 attached signature; the key is chosen by issuer and serial from the container, and
        // the PKCS#7 bytes go into p7.
        int error = new FirmaElectronica().signAttached(issuer, sn, AlgorithmID.sha1, datos, pathCS, password, p7);
        System.out.println("signAttached: " + error + " " + textos.getError(error));

        ByteArrayOutputStream firmados = new ByteArrayOutputStream();
        Vector certs = new Vector(), errores = new Vector();
        // Verifies against the same container: the signed data goes to firmados, the signer
        // certificates to certs and per-signer codes to errores.
        error = new FirmaElectronica().verifySignAttached(p7.toByteArray(), pathCS, password, firmados, certs, errores);
        System.out.println("verifySignAttached: " + error + " " + textos.getError(error) + " firmantes " + errores);
        // Without this guard, elementAt(0) would throw when verification found no signer
        // certificates.
        if (certs.isEmpty()) return;

        ByteArrayOutputStream respuesta = new ByteArrayOutputStream(), fecha = new ByteArrayOutputStream(),
                estado = new ByteArrayOutputStream();
        X509Certificate firmante = (X509Certificate) certs.elementAt(0);
        error = new AccesoOCSP().requestOCSP(firmante.toByteArray(), pathCS, password, respuesta, fecha, estado);
        // estado holds the status text, for example good or revoked.
        System.out.println("requestOCSP: " + error + " " + textos.getError(error) + " estado " + estado);
    }
}
