/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * SignedData de PKCS#7: el contenido, los certificados y los firmantes. Los firmantes leidos de
 * una firma se conservan al anadir otros; los nuevos se firman al codificarla.
 */
public class SignedDataStream {

    private byte[] contenido;
    private boolean incluido;
    private X509Certificate[] certificados = new X509Certificate[0];
    private Vector firmantes = new Vector();
    private ContentInfo leida;

    /** Lee una SignedData codificada; lo que no lo es da IOException. */
    public SignedDataStream(InputStream is) throws IOException, PKCSParsingException {
        decode(is);
    }

    /** Contenido a firmar: el modo 1 lo incluye en la firma, el 2 hace una firma separada. */
    public SignedDataStream(InputStream datos, int modo) throws IOException {
        contenido = datos.readAllBytes();
        incluido = (modo == 1);
    }

    /** Contenido de una firma separada, que se lee despues con decode. */
    public SignedDataStream(InputStream datos, AlgorithmID[] hashes) throws IOException {
        // hashes is ignored in this stub; in IAIK these are the digest algorithms used to hash the
        // detached content as it is read.
        contenido = datos.readAllBytes();
    }

    @SuppressWarnings("unchecked")
    public void decode(InputStream is) throws IOException, PKCSParsingException {
        SignedData sd;
        try {
            sd = SignedData.getInstance(ASN1Primitive.fromByteArray(is.readAllBytes()));
        } catch (RuntimeException re) {
            throw new IOException("La entrada no es una SignedData: " + re.getMessage());
        }
        if (sd == null) throw new IOException("La entrada esta vacia");
        leida = new ContentInfo(CMSObjectIdentifiers.signedData, sd);
        ASN1OctetString datos = (ASN1OctetString) sd.getEncapContentInfo().getContent();
        incluido = (datos != null);
        if (incluido && (contenido == null)) contenido = datos.getOctets();
        try {
            CMSSignedData cms = new CMSSignedData(leida);
            List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>(cms.getCertificates().getMatches(null));
            certificados = new X509Certificate[certs.size()];
            for (int i = 0; i < certificados.length; i++) {
                certificados[i] = new X509Certificate(certs.get(i).getEncoded());
            }
            firmantes = new Vector();
            for (SignerInformation si : cms.getSignerInfos().getSigners()) {
                firmantes.addElement(new SignerInfo(si));
            }
        } catch (CMSException | CertificateException e) {
            throw new PKCSParsingException("SignedData incorrecta: " + e.getMessage());
        }
    }

    /** El contenido firmado, o null si la firma no lo lleva. */
    public InputStream getInputStream() {
        // The content is held as a byte array, so verify works whether or not this stream has been
        // read. In IAIK's streaming SignedDataStream, the content stream must be read to its end
        // before verify, because the digest is computed while reading.
        return (contenido == null) ? null : new ByteArrayInputStream(contenido);
    }

    public void setInputStream(InputStream is) throws IOException {
        contenido = is.readAllBytes();
    }

    public X509Certificate[] getCertificates() {
        return certificados;
    }

    public void setCertificates(X509Certificate[] certificados) {
        this.certificados = certificados;
    }

    @SuppressWarnings("unchecked")
    public void addSignerInfo(SignerInfo si) {
        firmantes.addElement(si);
    }

    public SignerInfo[] getSignerInfos() {
        SignerInfo[] salida = new SignerInfo[firmantes.size()];
        firmantes.copyInto(salida);
        return salida;
    }

    /**
     * Verifica la firma del firmante i sobre el contenido y devuelve su certificado; la validez
     * del certificado no se mira aqui.
     */
    public X509Certificate verify(int i) throws SignatureException {
        SignerInfo si = (SignerInfo) firmantes.elementAt(i);
        if ((si.firmado == null) || (contenido == null)) {
            throw new SignatureException("No hay firma o contenido que verificar");
        }
        IssuerAndSerialNumber iasn = si.getIssuerAndSerialNumber();
        X509Certificate cert = null;
        for (int j = 0; j < certificados.length; j++) {
            if (certificados[j].getIssuerDN().equals(iasn.getIssuer())
                    && certificados[j].getSerialNumber().equals(iasn.getSerialNumber())) {
                cert = certificados[j];
            }
        }
        if (cert == null) throw new SignatureException("El certificado del firmante no esta en la firma");
        try {
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(contenido), leida);
            SignerInformation firmado = new ArrayList<SignerInformation>(cms.getSignerInfos().getSigners()).get(i);
            if (!firmado.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getPublicKey()))) {
                throw new SignatureException("La firma no es correcta");
            }
        } catch (SignatureException se) {
            throw se;
        } catch (Exception e) {
            throw new SignatureException("La firma no es correcta: " + e.getMessage());
        }
        return cert;
    }

    /** Codifica la firma como ContentInfo en DER, firmando los firmantes nuevos. */
    byte[] codificar() throws PKCSException {
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            List<SignerInformation> leidos = new ArrayList<SignerInformation>();
            for (int i = 0; i < firmantes.size(); i++) {
                SignerInfo si = (SignerInfo) firmantes.elementAt(i);
                if (si.firmado != null) {
                    leidos.add(si.firmado);
                } else {
                    gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                            .build(si.algoritmoFirma, si.clave, si.getIssuerAndSerialNumber().certificado));
                }
            }
            gen.addSigners(new SignerInformationStore(leidos));
            gen.addCertificates(new JcaCertStore(Arrays.asList(certificados)));
            return gen.generate(new CMSProcessableByteArray(contenido), incluido).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PKCSException("No se ha podido generar la firma: " + e.getMessage());
        }
    }
}
