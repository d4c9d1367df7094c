/*
 * Sustituto de IAIK-JCE (stand-in) escrito sobre BouncyCastle a partir de lo que usa esta
 * libreria: no es el codigo de IAIK, solo los miembros que se llaman.
 */
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

/** ContentInfo de PKCS#7 cuyo contenido es una SignedData. */
public class ContentInfoStream {

    private final SignedDataStream contenido;
    private byte[] codificado;

    /** Lee un ContentInfo: lo que no es ASN.1 o no es un ContentInfo da IOException. */
    public ContentInfoStream(InputStream is) throws IOException, PKCSParsingException {
        ContentInfo ci;
        try {
            ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(is.readAllBytes()));
        } catch (RuntimeException re) {
            throw new IOException("La entrada no es un ContentInfo: " + re.getMessage());
        }
        if (ci == null) throw new IOException("La entrada esta vacia");
        if (!CMSObjectIdentifiers.signedData.equals(ci.getContentType())) {
            throw new PKCSParsingException("El ContentInfo no contiene una SignedData");
        }
        codificado = ci.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
        contenido = new SignedDataStream(new ByteArrayInputStream(codificado));
    }

    public ContentInfoStream(SignedDataStream contenido) {
        this.contenido = contenido;
    }

    public SignedDataStream getContent() {
        return contenido;
    }

    /** La SignedData codificada del ContentInfo leido. */
    public InputStream getContentInputStream() {
        return new ByteArrayInputStream(codificado);
    }

    public void writeTo(OutputStream os) throws IOException, PKCSException {
        os.write(contenido.codificar());
    }
}
