/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.x509.ocsp;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.TBSRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extensions;

/** Peticion OCSP, firmada o no. */
public class OCSPRequest {

    private Request[] peticiones = new Request[0];
    private GeneralName solicitante;
    private X509Certificate[] certificados;
    private org.bouncycastle.asn1.ocsp.Signature firma;

    public void setRequestList(Request[] peticiones) {
        this.peticiones = peticiones;
    }

    public void setRequestorName(GeneralName solicitante) {
        this.solicitante = solicitante;
    }

    public void setCertificates(X509Certificate[] certificados) {
        this.certificados = certificados;
    }

    /** Firma la peticion con ese algoritmo y clave; lleva los certificados dados. */
    public void sign(AlgorithmID algoritmo, PrivateKey clave)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature s = Signature.getInstance(algoritmo.toString());
        s.initSign(clave);
        try {
            s.update(tbs().getEncoded(ASN1Encoding.DER));
        } catch (IOException ioe) {
            throw new SignatureException(ioe.getMessage());
        }
        DERSequence certs = null;
        if (certificados != null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (int i = 0; i < certificados.length; i++) {
                v.add(Certificate.getInstance(certificados[i].toByteArray()));
            }
            certs = new DERSequence(v);
        }
        firma = new org.bouncycastle.asn1.ocsp.Signature(algoritmo.toAlgorithmIdentifier(),
                new DERBitString(s.sign()), certs);
    }

    /** DER de la peticion. */
    public byte[] getEncoded() throws IOException {
        return new org.bouncycastle.asn1.ocsp.OCSPRequest(tbs(), firma).getEncoded(ASN1Encoding.DER);
    }

    private TBSRequest tbs() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < peticiones.length; i++) {
            CertID id = (CertID) peticiones[i].reqCert.getReqCert();
            v.add(new org.bouncycastle.asn1.ocsp.Request(id.toASN1(), null));
        }
        org.bouncycastle.asn1.x509.GeneralName nombre = null;
        if (solicitante != null) {
            // Only a requestor name that holds a directory Name is encoded here, and any other
            // kind fails the cast, whereas IAIK's GeneralName can also carry other name types,
            // such as a DNS name or URI.
            ASN1Encodable valor = X500Name.getInstance(((Name) solicitante.getName()).getEncoded());
            nombre = new org.bouncycastle.asn1.x509.GeneralName(solicitante.getType(), valor);
        }
        // Request extensions are always written as absent in this stub, so a nonce can never be
        // sent, unlike IAIK's OCSPRequest, which can carry extensions.
        return new TBSRequest(nombre, new DERSequence(v), (Extensions) null);
    }
}
