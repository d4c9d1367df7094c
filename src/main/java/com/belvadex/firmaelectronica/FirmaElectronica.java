package com.belvadex.firmaelectronica;

import com.belvadex.gestioncontenedorseguro.GestionContenedorSeguro;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.provider.IAIK;
import iaik.utils.StreamCopier;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Vector;

/**
 * 
 * Fachada de la libreria de firma electr&oacute;nica centralizada
 * 
 */

public class FirmaElectronica {

    /** Constructor de la fachada. Carga el provider iaik. */
    public FirmaElectronica(){
        IAIK iaik = new IAIK();
        Security.insertProviderAt(iaik,2);
        IAIK.addAsProvider(false);
    }

    /**
     * firma contenido
     * 
     * @param issuerIn issuer
     * @param snIn sn
     * @param signAlgorithm algoritmo de firma
     * @param data cabecera a firmar
     * @param pathCS path de contenedor seguro
     * @param password contasena de contenedor seguro
     * @param p7In firma a ampliar
     * @param p7 resultado
     * @return devuelve el numero de error
     */
    @SuppressWarnings("unchecked")
    public int signDettached (String issuerIn, String snIn,
                             AlgorithmID signAlgorithm, byte[] data,
                             String pathCS, String password, byte[] p7In, ByteArrayOutputStream p7){

        int error = 0;
        try{
          
           if(p7In != null){//Coserle la baja a una baja
               ByteArrayInputStream bais = new ByteArrayInputStream(data);      
               ByteArrayInputStream p7In2= new ByteArrayInputStream(p7In);
               ContentInfoStream cis2 = new ContentInfoStream( p7In2);

               AlgorithmID[] aids= new AlgorithmID[] {AlgorithmID.sha1, AlgorithmID.md2, AlgorithmID.md5};
               SignedDataStream sds= new SignedDataStream( bais,aids);
              
               InputStream data2 = sds.getInputStream();       
               ByteArrayOutputStream os = new ByteArrayOutputStream();
               StreamCopier sc = new StreamCopier(data2, os);
               sc.copyStream();
               sds.decode(cis2.getContentInputStream());
               GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, password);
               //bucle de firma
              
               Vector v = new Vector();
               X509Certificate[] certAux2 = sds.getCertificates();
               ByteArrayInputStream is3 = new ByteArrayInputStream(os.toByteArray());
               sds.setInputStream(is3);
              
               for (int i = 0; i < certAux2.length; i++) {
                   v.addElement(certAux2[i]);
               }             
               ByteArrayOutputStream auxiliar = new ByteArrayOutputStream (); 
               error = cs.getCertCS(issuerIn, snIn, auxiliar);
               if (error != 0) return error;
               PrivateKey pk = cs.getPrivateKeyFromKeyStore(issuerIn, snIn);
               if (pk != null){//si la clave privada esta habilitada hacemos la firma
                   X509Certificate cert0 = new X509Certificate(auxiliar.toByteArray());
                   if (isDigitalSignature(cert0.toByteArray())){//en el caso de que tiene digitalSignature firmo
                       //recojo la cadena de certificacion
                       Vector vChain = new Vector();
                       error = cs.getCertificateChain(cert0, vChain);
                       if (error != 0) return error;                     
                       X509Certificate[] certAux = new X509Certificate[vChain.size()];
                       vChain.copyInto(certAux);
                       if (certAux != null){//si esta certificado por el CS firmo
                           IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(cert0);
                           SignerInfo si = new SignerInfo(iasn, signAlgorithm, pk);
                           sds.addSignerInfo(si);
                           for (int j = 0; j < Math.max(certAux.length -1, 1); j++) {
                               if (!v.contains(certAux[j])) v.addElement(certAux[j]); 
                           }
                           X509Certificate[] certsFinal= new X509Certificate[v.size()];
                           v.copyInto(certsFinal);
                           sds.setCertificates(certsFinal);                          
                           
                           ByteArrayOutputStream textoPlano = new ByteArrayOutputStream();
                           //hago una copia porque el readBytes del PKCS7 se carga el input
                           //stream
                           InputStream is2 = sds.getInputStream();
                           StreamCopier sc2 = new StreamCopier(is2, textoPlano);
                           sc2.copyStream();
                           p7.reset();
                           ContentInfoStream cis = new ContentInfoStream(sds);
                           cis.writeTo(p7);
                           textoPlano.close();
                           is2.close();
                       } else {
                           error = 404;
                       }
                   } else {
                       //no tiene digitalSignature devuelvo error
                       error = 401;
                   }
                   auxiliar.close();
               } else {
                   //pk null
                   error = 407;
               }
               bais.close();
               p7In2.close();
               os.close();
               is3.close();
          }else{
                return sign(issuerIn, snIn,  signAlgorithm,  data,
                        pathCS, password,  p7, 2);
          }
            
        } catch (NoSuchAlgorithmException nsae){
            error = 403;
        } catch (IOException ioe){
            error = 412;
        } catch (CertificateException ce){
            System.err.println(ce);
            error = 28;
        } catch (PKCSParsingException pe){
            error = 411;
        } catch (PKCSException pkcse){
            pkcse.printStackTrace();
            error = 38;
        }
    
        return error;
    }

    /**
     * firma contenido
     * 
     * @param issuerIn issuer
     * @param snIn sn
     * @param signAlgorithm algoritmo de firma
     * @param data firma a ampliar
     * @param pathCS path de contenedor seguro
     * @param password contasena de contenedor seguro
     * @param p7 resultado
     * @return devuelve el numero de error
     */
    @SuppressWarnings("unchecked")
    public int signAttached (String issuerIn, String snIn,
                             AlgorithmID signAlgorithm, byte[] data,
                             String pathCS, String password, ByteArrayOutputStream p7) {
        //pesa mucho el poder meterle las extensiones y demas
        int error = 0;
        boolean ok = false;
      
        try{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ContentInfoStream cis2= new ContentInfoStream(bais);
            SignedDataStream sds= (SignedDataStream) cis2.getContent();
            //Copia No recoleccion de basura
            ByteArrayOutputStream contenido = new ByteArrayOutputStream();
            StreamCopier sc2 = new StreamCopier(sds.getInputStream(), contenido);
            sc2.copyStream();
       
            X509Certificate[] certAux= sds.getCertificates();                    
            //No recolecta basura y asi poder trabajar con el stream con confianza
            ByteArrayInputStream is2 = new ByteArrayInputStream(contenido.toByteArray());
            sds.setInputStream(is2);
                                
            Vector v = new Vector();
            for (int i = 0; i < certAux.length; i++) {
                v.addElement(certAux[i]);
            }
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, password);                    
            ByteArrayOutputStream aux = new ByteArrayOutputStream();
            error = cs.getCertCS(issuerIn, snIn, aux);
            if (error != 0) return error;//algo ha pasado
                                //obtengo la clave privada
            PrivateKey pk = cs.getPrivateKeyFromKeyStore(issuerIn, snIn);
            if (pk != null){//si la clave privada esta habilitada hacemos la firma
                X509Certificate cert0 = new X509Certificate(aux.toByteArray());
                if (isDigitalSignature(cert0.toByteArray())){//en el caso de que tiene digitalSignature firmo
                    //recojo la cadena de certificacion
                    Vector vChain = new Vector();
                    error = cs.getCertificateChain(cert0, vChain);
                    if (error != 0 ) return error;//ha fallado o numero de certificados                   
                    X509Certificate[] chain = new X509Certificate[vChain.size()];
                    vChain.copyInto(chain);                     
                    if (chain != null){//si esta certificado por el CS firmo
                        //TODO cuando USB compruebo si el certificado ya estaba 'metido'
                        for (int i = 0; i < Math.max(chain.length - 1, 1); i++) {
                            if (!v.contains(chain[i])) v.addElement(chain[i]);
                        }
                        X509Certificate[] certsFinal= new X509Certificate[v.size()];
                        v.copyInto(certsFinal);
                        sds.setCertificates(certsFinal);
                        IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert0);
                        SignerInfo si = new SignerInfo(isn, signAlgorithm, pk);
                        sds.addSignerInfo(si);
                        p7.reset();
                        ContentInfoStream cis= new ContentInfoStream(sds);
                        cis.writeTo(p7);
                    } else {
                                    //TODO no lo he podido recorrer la cadena
                      error = 404;
                    }           
                } else {
                    //no tiene digitalSignature devuelvo error
                    error = 401;
                }
            } else {
                //pk null
                error = 407;
            }
            bais.close();
            contenido.close();
            is2.close();
            aux.close();
        } catch (CertificateException ce) {
            System.err.println(ce);
            error = 28;
        } catch (PKCSParsingException pe){
            error = 411;
        } catch (IOException ioe) {
            //esto es para detectar si es reentrancia
            try {
                ByteArrayInputStream bais2 = new ByteArrayInputStream(data);
                SignedDataStream  sds2 = new SignedDataStream(bais2);
                bais2.close();
            } catch (PKCSParsingException ppe){
                ppe.printStackTrace();
            } catch (IOException ioe2){
                ok = true;
            }
            //no se puede convertir el dato en un SignedDataStream
            //hay que firmar por primera vez
            if (ok){
                error = sign(issuerIn, snIn,  signAlgorithm,  data,  pathCS,  password, p7, 1);
            } else {
                //es una SignedData que no se ha podido leer como PKCS7
                error = 411;
            }
        } catch (NoSuchAlgorithmException nsae){
            error = 403;
        } catch (PKCSException pkcse){
            pkcse.printStackTrace();
            error = 38;
        }
        
        return error;
    }

    
    /**
     * permite firmar mediante un contenedor seguro
     * 
     * @param issuerIn issuer
     * @param snIn sn
     * @param signAlgorithm algoritmo de firma
     * @param data datos
     * @param pathCS path de contenedor seguro
     * @param password contrasena del contenedor seguro
     * @param p7 firma resultado
     * @param mode modo del SignedDataStream
     * @return devuelve el numero de error
     */
    @SuppressWarnings("unchecked")
    private int sign (String issuerIn, String snIn,
                             AlgorithmID signAlgorithm, byte[] data,
                             String pathCS, String password, ByteArrayOutputStream p7, int mode) {
        int error = 0; 
        try{
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, password);
            ByteArrayInputStream is = new ByteArrayInputStream(data);                    
            SignedDataStream sds= new SignedDataStream(is,mode);
            //obtengo el certificado del contenedor seguro.
            ByteArrayOutputStream aux = new ByteArrayOutputStream();
            error = cs.getCertCS(issuerIn, snIn, aux);
            if (error != 0) return error;
            //obtengo la clave privada
            PrivateKey pk = cs.getPrivateKeyFromKeyStore(issuerIn, snIn);
            if (pk != null){//si la clave privada esta habilitada hacemos la firma
                X509Certificate cert0 = new X509Certificate(aux.toByteArray());
                //recojo la cadena de certificacion
                Vector vChain = new Vector();
                error = cs.getCertificateChain(cert0, vChain);
                if (error != 0) return error;//no he podido encontrar la cadena                   
                X509Certificate[] certAux = new X509Certificate[vChain.size()];
                vChain.copyInto(certAux);
                if (certAux != null){//obtengo la cadena de certs
                    X509Certificate[] cert= new X509Certificate[Math.max(certAux.length -1, 1)];//sin la raiz, salvo que sea el propio firmante
                    for (int i = 0; i < cert.length; i++) {
                        cert[i] = certAux[i];
                    }
                    if (isDigitalSignature(cert[0].toByteArray())){//en el caso de que tiene digitalSignature firmo
                        sds.setCertificates(cert);
                        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(cert[0]);
                        SignerInfo si = new SignerInfo(iasn, signAlgorithm, pk);
                        sds.addSignerInfo(si);
                        if (mode==2){
                            //me leo el fichero
                            InputStream is2 = sds.getInputStream();
                            ByteArrayOutputStream textoPlano = new ByteArrayOutputStream();
                            StreamCopier sc3 = new StreamCopier(is2, textoPlano);
                            sc3.copyStream();
                            is2.close();
                            textoPlano.close();
                        }
                        ContentInfoStream cis = new ContentInfoStream(sds);
                        cis.writeTo (p7);
                    }else{
                        //no tiene digitalSignature devuelvo error
                        error = 401;
                    }
                } else {
                    //no he encontrado la cadena de certificacion
                    error = 404;
                }                        
                aux.close();
            } else {
                //pk null
                error = 407;
            }                    
            is.close();

        } catch (NoSuchAlgorithmException nsae){
            error = 403;
        } catch (IOException ioe){
            System.err.println(ioe);
            error = 412;
        } catch (CertificateException ce){
            System.err.println(ce);
            error = 28;
        } catch (PKCSException pkcse){
            pkcse.printStackTrace();
            error = 38;
        }

        return error;
    }
    
    
    /**
     * verfica la firma separada
     * 
     * @param p7 firma
     * @param data datos firmados
     * @param pathCS path de contenedor seguro
     * @param password contarsena del contenedor seguro
     * @param certOut certificados de salida
     * @param certErrores correctitud
     * @return devuelve el numero de error
     */
    public int verifySignDettached (byte[] p7, byte[] data, String pathCS,
                             String password, Vector certOut, Vector certErrores) {
        int error = 0;
                                          
        try{
            ByteArrayInputStream bais= new ByteArrayInputStream(data);
            ByteArrayInputStream p7Signed = new ByteArrayInputStream(p7);
            ContentInfoStream cis2 = new ContentInfoStream(p7Signed);
           
            AlgorithmID[] aids = { AlgorithmID.sha1, AlgorithmID.md2, AlgorithmID.md5 };
            SignedDataStream sds = new SignedDataStream(bais,aids);
              
            ByteArrayOutputStream datosFirmados = new ByteArrayOutputStream();
            StreamCopier sc2 = new StreamCopier(sds.getInputStream(), datosFirmados);
            sc2.copyStream();            
            sds.decode(cis2.getContentInputStream());
           
            SignerInfo[] signerInfos= sds.getSignerInfos();
            X509Certificate certAux = null;
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, password); 
            //recojo los certificados del pkcs7
            X509Certificate[] certP7 = sds.getCertificates();
            int errorC=0;
            for (int i = 0; i < signerInfos.length; i++) {
                try{
                    certAux = sds.verify(i);
                    if (isDigitalSignature(certAux.toByteArray())){//en el caso de que tiene digitalSignature compruebo
                        //obtengo la cadena de certificacion del firmante
                        X509Certificate[] certSigner = getCertificateChain(certP7, certAux);
                        BasicConstraints bc = (BasicConstraints) certAux.getExtension(BasicConstraints.oid);
                        if ((certSigner.length == 1)&&(bc==null)){// si es solo el firmante
                            //comparo con el contenedor seguro del USB
                            Vector vChain = new Vector();
                            errorC = cs.getCertificateChain(certAux, vChain);
                            if (errorC == 0){                       
                                X509Certificate[] chain = new X509Certificate[vChain.size()];
                                vChain.copyInto(chain);                     
                                if (chain != null){//si esta certificado por el CS firmo
                                    errorC = cs.comprobar(chain);
                                    if (errorC != 0){//ha fallado el chequeo
                                        error = 420; 
                                    }
                                } else {
                                    errorC = 404;
                                    error = 420;
                                }
                            } else {
                                error = 420;
                            }
                        } else {
                            //TODO tengo un problema no se si podria comparar DN con cadena de certificacion
                            //no es chain de SelloEntidad 
                            //hacemos la concatenacion con el que esta al lado del raiz
                            X509Certificate[] certSignerPlusRaiz = new X509Certificate[certSigner.length +1];
                            for (int j = 0; j < certSigner.length; j++) {
                                certSignerPlusRaiz[j] = certSigner[j];
                            }
                            ByteArrayOutputStream baosRoot = new ByteArrayOutputStream();
                            errorC = cs.getRoot(certSigner[certSigner.length-1], baosRoot);
                            if (errorC == 0){///obtencion del certificado de confianza
                                X509Certificate aliasRoot = new X509Certificate(baosRoot.toByteArray());
                                if (aliasRoot != null){
                                    certSignerPlusRaiz[certSignerPlusRaiz.length-1] = aliasRoot;
                                    errorC = cs.comprobar(certSignerPlusRaiz);
                                    if (errorC != 0){//ha fallado la comprobacion
                                        error = 420;
                                    }
                                } else {
                                    //no tienes certificado raiz en DES
                                    errorC = 405;
                                    error = 420;
                                }
                            } else {
                                error = 420;
                            }
                            baosRoot.close();
                        }
                    } else {
                        errorC = 401;
                        error = 420;
                    }
                    certOut.addElement(certAux);
                }catch (SignatureException se){
                    //certificado no ha podido ser verificado
                    //obtengo su issuer
                    IssuerAndSerialNumber ias = signerInfos[i].getIssuerAndSerialNumber();
                    java.security.Principal is = ias.getIssuer();
                    BigInteger sn = ias.getSerialNumber();
                    X509Certificate falled = getCertificate(is, sn, certP7);
                    certOut.addElement(falled);
                    error = 420;
                    errorC = 402;
                } catch (X509ExtensionInitException eie){
                    eie.printStackTrace();
                    error = 420;
                    errorC = 402;
                } catch (CertificateException ce){
                    System.err.println(ce);
                    error = 420;
                    errorC = 402;
                }
           
                certErrores.addElement(new Integer(errorC));
            }
            bais.close();
            p7Signed.close();
            datosFirmados.close();
        } catch (IOException ioe){
            error = 409;
        } catch (PKCSParsingException ppe) {
            error = 411;
        }
                                          
        return error;
    }

    
    /**
     * verfica la firma incluida
     * 
     * @param p7 firma
     * @param pathCS path de contenedor seguro
     * @param password contarsena del contenedor seguro
     * @param datosFirmados firmados
     * @param certOut certificados de salida
     * @param certErrores correctitud
     * @return devuelve el numero de error
     */
    public int verifySignAttached (byte[] p7, String pathCS, String password,
                                                              ByteArrayOutputStream datosFirmados, Vector certOut,
                                                              Vector certErrores) {
        int error = 0;
                                          
        try{
            ByteArrayInputStream bais = new ByteArrayInputStream(p7);
             
            ContentInfoStream cis= new ContentInfoStream(bais);
            SignedDataStream sds = (SignedDataStream) cis.getContent();
             
            //recoger la copia de los datos
            StreamCopier sc2 = new StreamCopier(sds.getInputStream(), datosFirmados);
            sc2.copyStream();
             
            SignerInfo[] signerInfos= sds.getSignerInfos();
            X509Certificate certAux = null;
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, password); 
            //recojo los certificados del pkcs7
            X509Certificate[] certP7 = sds.getCertificates();
            int errorC =0;
            for (int i = 0; i < signerInfos.length; i++) {
                try{
                    certAux = sds.verify(i);
                    if (isDigitalSignature(certAux.toByteArray())){//en el caso de que tiene digitalSignature compruebo
                        //obtengo la cadena de certificacion del firmante
                        X509Certificate[] certSigner = getCertificateChain(certP7, certAux);
                        BasicConstraints bc = (BasicConstraints) certAux.getExtension(BasicConstraints.oid);
                        if ((certSigner.length==1)&&(bc==null)){// si es solo él
                            //comparo con el contenedor seguro del USB
                            Vector vChain = new Vector();
                            errorC = cs.getCertificateChain(certAux, vChain);
                            if (errorC == 0){                       
                                X509Certificate[] chain = new X509Certificate[vChain.size()];
                                vChain.copyInto(chain);                     
                                if (chain != null){//si esta certificado por el CS firmo
                                    errorC = cs.comprobar(chain);
                                    if (errorC != 0){
                                        error = 420;
                                    }
                                } else {
                                    error = 420;
                                    errorC = 404;
                                }
                            } else {
                                error = 420;
                            }
                        } else {
                            //TODO tengo un problema no se si podria comparar DN con cadena de certificacion
                            //no es chain de SelloEntidad 
                            //hacemos el chequeo con el certificado raiz
                            ByteArrayOutputStream baosRoot = new ByteArrayOutputStream();
                            errorC = cs.getRoot(certSigner[certSigner.length-1], baosRoot);
                            if (errorC ==0){
                                X509Certificate aliasRoot = new X509Certificate(baosRoot.toByteArray());
                                if (aliasRoot != null) {
                                    X509Certificate[] certSignerPlusRaiz = new X509Certificate[certSigner.length+1];
                                    for (int j = 0; j < certSigner.length; j++) {
                                        certSignerPlusRaiz[j] = certSigner[j];
                                    }
                                    certSignerPlusRaiz[certSignerPlusRaiz.length-1] = aliasRoot;
                                    errorC = cs.comprobar(certSignerPlusRaiz);
                                    if (errorC != 0){
                                                error = 420;
                                    }
                                } else {
                                    //no tienes certificado raiz en DES
                                    errorC = 405;
                                    error = 420;
                                            }
                            } else {

                                error = 420;
                            }
                            baosRoot.close();
                        }
                    } else {
                        error = 420;
                        errorC = 401;
                    }
                    certOut.addElement(certAux);                   
                }catch (SignatureException se){
                    //certificado no ha podido ser verificado
                    se.printStackTrace();
                    //obtengo su issuer
                    IssuerAndSerialNumber ias = signerInfos[i].getIssuerAndSerialNumber();
                    java.security.Principal is = ias.getIssuer();
                    BigInteger sn = ias.getSerialNumber();
                    X509Certificate falled = getCertificate(is, sn, certP7);
                    certOut.addElement(falled);
                    error = 420;
                    errorC = 402;
                } catch (X509ExtensionInitException eie){
                    eie.printStackTrace();
                    error = 420;
                    errorC = 402;
                } catch (CertificateException ce){
                    ce.printStackTrace();
                    error = 420;
                    errorC = 402;
                }
                    
                certErrores.addElement(new Integer(errorC));
            }           
            bais.close();
        } catch (PKCSParsingException ppe) {
            error = 411;    
        } catch (IOException ioe){
            error = 409;
        }            
        return error;
    }

     
    /**
     * obtener la cadena de certificacion de la firma PKCS7
     * 
     * @param p7 firma
     * @param certificados certificados
     * @return devuelve el numero de error
     */
    public int extractCertsPKCS7 (byte[] p7, Vector certificados) {
        int error = 0;
        try{
            ByteArrayInputStream bais= new ByteArrayInputStream(p7);
            bais.close();
            //poner extensiones basicConstraints del fondo
            PKCS7CertList p7List = new PKCS7CertList(bais);
            X509Certificate[] certList = p7List.getCertificateList();
            BasicConstraints bc = null;
            for (int i = 0; i < certList.length; i++) {
                bc = (BasicConstraints) certList[i].getExtension(BasicConstraints.oid);
                if ((bc == null) || ((bc != null) && (!bc.ca()))){
                    certificados.addElement(certList[i]);
                }
            }   
        } catch (X509ExtensionInitException xeie){
            xeie.printStackTrace();
        } catch (IOException ioe) {
            error = 409;
        }catch (PKCSParsingException pkcspe){
            error = 411;
        }
        return error;
    }

     
    /**
     * separar cabeceras
     * 
     * @param headDataIn entrada
     * @param dataOut datos
     * @param headOut cabecera
     * @return devuelve el numero de error
     */
    public int extractHead(byte[] headDataIn, ByteArrayOutputStream dataOut, ByteArrayOutputStream headOut) {
        int error= 0;
        try{
            boolean encontrado = false;
            for (int i = 0; i < headDataIn.length; i++) {
                char letra = (char) headDataIn[i];
                if (letra=='#' && !encontrado) {
                    encontrado = true;
                } else {
                    if (encontrado){
                        dataOut.write(headDataIn[i]);
                    } else {
                        headOut.write(headDataIn[i]);
                    }
                }
            }
            dataOut.close();
            headOut.close();
        }catch (IOException ioe){
            ioe.printStackTrace();
        }

        return error;
    }

     
    /**
     * anadir cabecera
     * 
     * @param dataIn datos
     * @param headIn cabecera
     * @param headDataOut datos con metadatos
     * @return devuelve el numero de error
     */
    public int appendHead(byte[] dataIn, byte[] headIn, ByteArrayOutputStream headDataOut) {
        int error = 0;
        try{
            ByteArrayOutputStream salidaDatos = new ByteArrayOutputStream();
            ByteArrayOutputStream salidaCabecera = new ByteArrayOutputStream();

            salidaDatos.write(dataIn);
            salidaCabecera.write(headIn);

            salidaDatos.close();
            salidaCabecera.close();
            
            String todo = salidaCabecera.toString("ISO8859_1") + "#" +
                                    salidaDatos.toString("ISO8859_1");
            headDataOut.write(todo.getBytes("ISO8859_1"));
            
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
      
        return error;
    }

    
    /**
     * comprobar si tiene el bit digitalSignature
     * 
     * @param certificado certificado
     * @return devuelve boolean
     */
    private boolean isDigitalSignature(byte[] certificado){
        boolean digitalSignature = false;
        try      {
            X509Certificate cert = new X509Certificate(certificado);
            boolean [] b = cert.getKeyUsage();
            // sin extension KeyUsage no se considera digitalSignature
            digitalSignature= b != null && b[0];
        } catch (CertificateException ce) {
            System.err.println(ce);
        } 
        return digitalSignature;   
    } 
    
    
    /**
     * obtener cadena de certificacion
     * 
     * @param cadenaIn cadena de certificacion
     * @param cert certificados
     * @return devuelve cadena de certificacion
     */
    @SuppressWarnings("unchecked")
    private X509Certificate[] getCertificateChain(X509Certificate[] cadenaIn, X509Certificate cert){        
        Vector v =  new Vector();
        v.addElement(cert);
        try{
            for (int i = 0; i < cadenaIn.length; i++) {
                X509Certificate certificado = new X509Certificate (cadenaIn[i].toByteArray());
            
                if (cert.getIssuerDN().equals(certificado.getSubjectDN())){
                    v.addElement(certificado);
                    if (certificado.getSubjectDN().equals(certificado.getIssuerDN())){
                        v.removeElementAt(v.size()-1);
                        break;
                    } else {
                        cert = certificado;
                        // se vuelve a recorrer desde el principio (el for incrementa a 0)
                        i = -1;
                    }
                }           
            }
        } catch (CertificateException ce) {
            System.err.println(ce);
        }
            
        X509Certificate[] cadenaSalida = new X509Certificate[v.size()];
        for(int z = 0; z < v.size(); z++) {
            cadenaSalida[z] = (X509Certificate) v.elementAt(z);
        }
        return cadenaSalida;
    }
    
     
    /**
     * obtener cadena de certificacion
     * 
     * @param is isser
     * @param sn sn
     * @param certP7 certificados
     * @return devuelve certificado culpable
     */
    private X509Certificate getCertificate (Principal is, BigInteger sn, X509Certificate[] certP7){
        //recorro la chain de certificados en la solicitud PKCS7
        boolean encontrado= false;
        X509Certificate salida=null;
        for (int i = 0; ((i < certP7.length) && (encontrado == false)); i++) {
            salida = certP7[i];
            if (salida.getIssuerDN().equals(is)){
                if (salida.getSerialNumber().equals(sn)){
                    encontrado = true;
                }
            }
        }
        if (encontrado){
            return salida;
        }
        return null;
    }

    
    /**
     * eliminar final de linea
     * 
     * @param entrada cadena
     * @param salida salida
     */
    private void saltarReturns(String entrada, ByteArrayOutputStream salida){
        String temporal= "";
        int indice = 0;
        int i = 0;
        	for (i = 0; i < entrada.length(); i++) {
        	    if (entrada.charAt(i) == '\r'){
        	        temporal = temporal + entrada.substring(indice,i);
        	        indice = i+2; 
        	    }
        	}
        	temporal = temporal + entrada.substring(indice,i);
        	try{
        	    salida.write(temporal.getBytes("ISO8859_1"));
        	} catch (IOException ioe){
        	    ioe.printStackTrace();
        	}
    }
    
}
