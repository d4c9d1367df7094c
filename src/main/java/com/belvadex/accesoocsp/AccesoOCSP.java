package com.belvadex.accesoocsp;

import com.belvadex.AlgoritmosHash;
import com.belvadex.autenticacionfuerte.AutenticacionFuerte;
import com.belvadex.constanteserrores.ConstantesErrores;
import com.belvadex.gestioncontenedorseguro.GestionContenedorSeguro;
import com.belvadex.miscelanea.Miscelanea;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.security.provider.IAIK;
import iaik.utils.StreamCopier;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.CertID;
import iaik.x509.ocsp.OCSPException;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;
import iaik.x509.ocsp.Request;
import iaik.x509.ocsp.SingleResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.x509.ocsp.net.HttpOCSPRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Comprueba el estado de un certificado contra el servidor OCSP.
 *
 */

public class AccesoOCSP {

    public AccesoOCSP() {
        // Add IAIK as Security Provider
        IAIK iaik = new IAIK();
        Security.insertProviderAt(iaik, 2);
        IAIK.addAsProvider(false);
    }

    /**
     * Comprueba por OCSP el estado de un certificado y verifica la respuesta
     * y la cadena del certificado firmante de la misma.
     *
     * @param certIn           certificado a comprobar.
     * @param pathCS           path del contenedor de seguridad.
     * @param passCS           password del contenedor de seguridad.
     * @param responseOCSPOut  respuesta OCSP codificada.
     * @param responseDateOut  fecha de emision de la respuesta.
     * @param responseValueOut estado del certificado.
     */
    public int requestOCSP(byte certIn[], String pathCS, String passCS,
            ByteArrayOutputStream responseOCSPOut, ByteArrayOutputStream responseDateOut,
            ByteArrayOutputStream responseValueOut) {
        int error = ConstantesErrores.OK;

        try {
//			 se abre el contenedor de seguridad
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, passCS);

            X509Certificate cert = new X509Certificate(certIn);


            // get issuer certificate from keystore
            Vector vChain = new Vector();
            if ((error = cs.getCertIssuer(cert, vChain)) != ConstantesErrores.OK) {
                return error;
            }
            X509Certificate caCert = (X509Certificate) vChain.elementAt(1);
            // fill OCSPRequest with data
            AlgoritmosHash ah = new AlgoritmosHash();
            ah.setAlgorithm("sha");
            CertID certID = new CertID(ah.getAlgorithm(), caCert, cert);
            ReqCert reqCert = new ReqCert(ReqCert.certID, certID);

            Request request = new Request(reqCert);
            OCSPRequest ocspRequest = new OCSPRequest();

            ocspRequest.setRequestList(new Request[]{request});

            // get OCSP url for this cert
            AutenticacionFuerte af = new AutenticacionFuerte();
            ByteArrayOutputStream servidorOCSP = new ByteArrayOutputStream();
            ByteArrayOutputStream crit = new ByteArrayOutputStream();
            if ((error = af.parseCert(certIn, "1.3.6.1.5.5.7.1.1",
                    servidorOCSP, crit)) != ConstantesErrores.OK) {
                return error;
            }

            // create HttpOCSPRequest instance with OCSP url
            HttpOCSPRequest httpOCSPRequest = new HttpOCSPRequest(
                    new URL(servidorOCSP.toString("ISO8859_1")));

            // post OCSP request and get a OCSP response
            httpOCSPRequest.postRequest(ocspRequest);
            OCSPResponse ocspResponse = httpOCSPRequest.getOCSPResponse();

            BasicOCSPResponse basicResponse = (BasicOCSPResponse) ocspResponse
                    .getResponse();


            // get result from OCSP response
            SingleResponse singleResponse = basicResponse
                    .getSingleResponse(reqCert);

            ocspResponse.writeTo(responseOCSPOut);
            StreamCopier scDate = new StreamCopier(new ByteArrayInputStream(basicResponse.getProducedAt().toString().getBytes("ISO8859_1")), responseDateOut);
            scDate.copyStream();
            StreamCopier scStatus = new StreamCopier(new ByteArrayInputStream(singleResponse.getCertStatus().getCertStatusName().getBytes("ISO8859_1")), responseValueOut);
            scStatus.copyStream();

            X509Certificate[] tempTodoCerts = basicResponse.getCertificates();
            if (tempTodoCerts.length == 0) {//sin el certificado del OCSP no se puede verificar la firma
                return ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
            }
            X509Certificate[] todoCerts = new X509Certificate[Math.min(tempTodoCerts.length, 2)];//un certificado para el OCSP y, si viene, otro para la raiz
            todoCerts[0] = tempTodoCerts[0];
            if (todoCerts.length > 1) {
                todoCerts[1] = tempTodoCerts[1];
            }
            X509Certificate ocspCert = todoCerts[0];

            basicResponse.verify(todoCerts[0].getPublicKey());
            ExtendedKeyUsage eku = (ExtendedKeyUsage) ocspCert.getExtension(ExtendedKeyUsage.oid);
            boolean ocspSigning = false;
            if (eku != null) {
                ObjectID[] purposes = eku.getKeyPurposeIDs();
                for (int i = 0; i < purposes.length; i++) {
                    if (purposes[i].equals(ExtendedKeyUsage.ocspSigning)) {
                        ocspSigning = true;
                        break;
                    }
                }
            }
            if (ocspSigning) {
                Vector vChainOcsp = new Vector();
                error = cs.getCertificateChain(ocspCert, vChainOcsp);
                if (error != ConstantesErrores.OK) {
                    //es ca interna
                    vChainOcsp.addElement(ocspCert);
                    X509Certificate[] certsResponse = basicResponse.getCertificates();
                    if (certsResponse.length > 1) {
                        for (int j = 1; j < certsResponse.length; j++) {
                            vChainOcsp.addElement(certsResponse[j]);
                        }

                    }
                    ByteArrayOutputStream ocspRaiz = new ByteArrayOutputStream();
                    if ((error = cs.getRoot((X509Certificate) vChainOcsp.elementAt(vChainOcsp.size() - 1), ocspRaiz)) != ConstantesErrores.OK) {
                        error = ConstantesErrores.NO_OCSPCHAIN;
                        return error;
                    }
                    vChainOcsp.addElement(new X509Certificate(ocspRaiz.toByteArray()));
                }

                X509Certificate[] chainOcsp = new X509Certificate[vChainOcsp.size()];
                vChainOcsp.copyInto(chainOcsp);

                if ((error = cs.comprobar(chainOcsp)) != ConstantesErrores.OK) {
                    if (error == 22) {
                        error = ConstantesErrores.NO_OCSP_CA_EN_KS;
                    }
                    if (error == 34) {
                        error = ConstantesErrores.FIRMA_CADENA_INC;
                    }
                    return error;
                }
            } else {
                error = ConstantesErrores.NO_OCSPSIGNING;
                return error;
            }
        } catch (ConnectException coex) {
            error = ConstantesErrores.CONN_REFUSED;//Connection Refused
        } catch (NoRouteToHostException nrthe) {
            error = ConstantesErrores.CONN_REFUSED;
        } catch (CertificateException ce) {
            error = ConstantesErrores.CERT_ENTRADA_ERR;
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (X509ExtensionException ee) {
            ee.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (MalformedURLException mue) {
            error = ConstantesErrores.URL_INCORRECTA;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (UnknownResponseException ure) {
            ure.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (OCSPException oe) {
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (InvalidKeyException ike) {
            ike.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (SignatureException se) {
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        }
        return error;
    }

    /**
     * Comprueba por OCSP el estado de un certificado con una peticion firmada
     * y verifica la respuesta y la cadena del certificado firmante de la misma.
     *
     * @param certIn            certificado a comprobar.
     * @param requestorIssuerIn el issuer del certificado que firma la peticion OCSP
     * @param pathCS            path del contenedor de seguridad.
     * @param passCS            password del contenedor de seguridad.
     */
    public int signedRequestOCSP(byte certIn[], String requestorIssuerIn, String requestorSnIn, String pathCS, String passCS,
            ByteArrayOutputStream responseOCSPOut, ByteArrayOutputStream responseDateOut,
            ByteArrayOutputStream responseValueOut) {
        int error = ConstantesErrores.OK;
        X509Certificate requestorCert = null;

        try {
            // se crea el X509 certificate desde el byte array
            X509Certificate cert = new X509Certificate(certIn);

            /* se abre el contenedor de seguridad*/
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, passCS);

            /* obtenemos el cacert de keystore*/
            Vector vChain = new Vector();
            if ((error = cs.getCertIssuer(cert, vChain)) != ConstantesErrores.OK) {
                return error;
            }
            X509Certificate caCert = (X509Certificate) vChain.elementAt(1);

            /* get private key from keyStore for signing the request*/
            PrivateKey requestorPK = cs.getPrivateKeyFromKeyStore(requestorIssuerIn, requestorSnIn);
            if (requestorPK == null) {
                return ConstantesErrores.PK_NOENC;
            }

            /* se obtiene el X509 certificate del firmante de la peticion*/
            ByteArrayOutputStream requestorCertAux = new ByteArrayOutputStream();
            if ((error = cs.getCertCS(requestorIssuerIn, requestorSnIn, requestorCertAux)) != ConstantesErrores.OK) {
                return error;
            }
            requestorCert = new X509Certificate(requestorCertAux.toByteArray());

            /*compruebo que sea un certificado de firma digital*/
            if (!isDigitalSignature(requestorCert.toByteArray())) {
                error = ConstantesErrores.NO_FIRMADIGITAL;
                return error;
            }

            //Vector de certificados de la cadena del firmante
            Vector requestorVchain = new Vector();
            error = cs.getCertificateChain(requestorCert, requestorVchain);
            if (error != ConstantesErrores.OK) {
                error = ConstantesErrores.NO_REQCHAIN;
                return error;
            }
            X509Certificate[] requestorChain = new X509Certificate[requestorVchain.size()];
            requestorVchain.copyInto(requestorChain);
            X509Certificate[] chainSinRoot = new X509Certificate[requestorChain.length - 1];
            for (int i = 0; i < chainSinRoot.length; i++) {
                chainSinRoot[i] = requestorChain[i];
            }

            /* generate OCSPRequest*/
            AlgoritmosHash ah = new AlgoritmosHash();
            ah.setAlgorithm("sha");
            CertID certId = new CertID(ah.getAlgorithm(), caCert, cert);
            ReqCert reqCert = new ReqCert(ReqCert.certID, certId);
            Request request = new Request(reqCert);
            OCSPRequest ocspRequest = new OCSPRequest();
            ocspRequest.setRequestList(new Request[]{request});

            ocspRequest.setRequestorName(new GeneralName(GeneralName.directoryName,requestorChain[0].getSubjectDN()));
            ocspRequest.setCertificates(chainSinRoot);
            ocspRequest.sign(AlgorithmID.sha1WithRSAEncryption, requestorPK);

            // get OCSP url for this cert
            AutenticacionFuerte af = new AutenticacionFuerte();
            ByteArrayOutputStream servidorOCSP = new ByteArrayOutputStream();
            ByteArrayOutputStream crit = new ByteArrayOutputStream();
            if ((error = af.parseCert(certIn, "1.3.6.1.5.5.7.1.1", servidorOCSP, crit)) != ConstantesErrores.OK) {
                return error;
            }

            // create HttpOCSPRequest instance with OCSP url
            HttpOCSPRequest httpOCSPRequest = new HttpOCSPRequest(new URL(servidorOCSP.toString("ISO8859_1")));

            // post OCSP request and get a OCSP response
            httpOCSPRequest.postRequest(ocspRequest);
            OCSPResponse ocspResponse = httpOCSPRequest.getOCSPResponse();
            BasicOCSPResponse basicResponse = (BasicOCSPResponse) ocspResponse.getResponse();

            // get result from OCSP response
            SingleResponse singleResponse = basicResponse.getSingleResponse(reqCert);

            ocspResponse.writeTo(responseOCSPOut);
            StreamCopier scDate = new StreamCopier(new ByteArrayInputStream(basicResponse.getProducedAt().toString().getBytes("ISO8859_1")), responseDateOut);
            scDate.copyStream();
            StreamCopier scStatus = new StreamCopier(new ByteArrayInputStream(singleResponse.getCertStatus().getCertStatusName().getBytes("ISO8859_1")), responseValueOut);
            scStatus.copyStream();

            X509Certificate[] tempTodoCerts = basicResponse.getCertificates();
            if (tempTodoCerts.length == 0) {//sin el certificado del OCSP no se puede verificar la firma
                return ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
            }
            X509Certificate[] todoCerts = new X509Certificate[Math.min(tempTodoCerts.length, 2)];//un certificado para el OCSP y, si viene, otro para la raiz
            todoCerts[0] = tempTodoCerts[0];
            if (todoCerts.length > 1) {
                todoCerts[1] = tempTodoCerts[1];
            }
            X509Certificate ocspCert = todoCerts[0];

            basicResponse.verify(todoCerts[0].getPublicKey());
            ExtendedKeyUsage eku = (ExtendedKeyUsage) ocspCert.getExtension(ExtendedKeyUsage.oid);
            boolean ocspSigning = false;
            if (eku != null) {
                ObjectID[] purposes = eku.getKeyPurposeIDs();
                for (int i = 0; i < purposes.length; i++) {
                    if (purposes[i].equals(ExtendedKeyUsage.ocspSigning)) {
                        ocspSigning = true;
                        break;
                    }
                }
            }
            if (ocspSigning) {
                Vector vChainOcsp = new Vector();
                error = cs.getCertificateChain(ocspCert, vChainOcsp);
                if (error != ConstantesErrores.OK) {
                    //es ca interna
                    vChainOcsp.addElement(ocspCert);
                    X509Certificate[] certsResponse = todoCerts;
                    if (certsResponse.length > 1) {
                        for (int j = 1; j < certsResponse.length; j++) {
                            vChainOcsp.addElement(certsResponse[j]);
                        }

                    }
                    ByteArrayOutputStream ocspRaiz = new ByteArrayOutputStream();
                    if ((error = cs.getRoot((X509Certificate) vChainOcsp.elementAt(vChainOcsp.size() - 1), ocspRaiz)) != ConstantesErrores.OK) {
                        error = ConstantesErrores.NO_OCSPCHAIN;
                        return error;
                    }
                    vChainOcsp.addElement(new X509Certificate(ocspRaiz.toByteArray()));
                }

                X509Certificate[] chainOcsp = new X509Certificate[vChainOcsp.size()];
                vChainOcsp.copyInto(chainOcsp);

                if ((error = cs.comprobar(chainOcsp)) != ConstantesErrores.OK) {
                    if (error == 22) {
                        error = ConstantesErrores.NO_OCSP_CA_EN_KS;
                    }
                    if (error == 34) {
                        error = ConstantesErrores.FIRMA_CADENA_INC;
                    }
                    return error;
                }
            } else {
                error = ConstantesErrores.NO_OCSPSIGNING;
                return error;
            }
        } catch (ConnectException coex) {
            error = ConstantesErrores.CONN_REFUSED;//Connection Refused
        } catch (NoRouteToHostException nrthe) {
            error = ConstantesErrores.CONN_REFUSED;
        } catch (CertificateException ce) {
            ce.printStackTrace();
            error = ConstantesErrores.CERT_ENTRADA_ERR;
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (OCSPException oe) {
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (InvalidKeyException ike) {
            ike.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (X509ExtensionException ee) {
            ee.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (MalformedURLException mue) {
            error = ConstantesErrores.URL_INCORRECTA;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (SignatureException se) {
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        }

        return error;
    }


    /**
     * Parsea la respuesta OCSP recibida como parametro y devuelve los resultados
     * del mismo en streams de salida: el algoritmo de hash, el hash del nombre
     * del emisor, el hash de la clave del emisor, el numero de serie del
     * certificado, la fecha de emision de la respuesta y el estado.
     *
     * @param responseIn respuesta OCSP codificada
     */
    public int parseResponseOCSP(byte[] responseIn, ByteArrayOutputStream hashAlgorithmOut,
            ByteArrayOutputStream dnHashCAOut, ByteArrayOutputStream pkHashCAOut, ByteArrayOutputStream snCertOut,
            ByteArrayOutputStream responseDateOut, ByteArrayOutputStream responseValueOut) {
        int error = ConstantesErrores.OK;
        OCSPResponse ocspResponse;
        try {
            ocspResponse = new OCSPResponse(responseIn);
            BasicOCSPResponse basicResponse = (BasicOCSPResponse) ocspResponse.getResponse();
            SingleResponse[] singleResponses = basicResponse.getSingleResponses();
            SingleResponse singleResponse = singleResponses[0];
            ReqCert reqCert = singleResponse.getReqCert();
            CertID certID = (CertID) reqCert.getReqCert();
            AlgorithmID hash = certID.getHashAlgorithm();

            Date fecha = basicResponse.getProducedAt();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = df.format(fecha);
            responseDateOut.write(time.getBytes("ISO8859_1"));
            responseValueOut.write(singleResponse.getCertStatus().getCertStatusName().getBytes("ISO8859_1"));

            dnHashCAOut.write(certID.getIssuerNameHash());
            pkHashCAOut.write(certID.getIssuerKeyHash());
            hashAlgorithmOut.write(hash.toString().getBytes("ISO8859_1"));

            snCertOut.write(certID.getSerialNumber().toByteArray());
            BigInteger snb = new BigInteger(snCertOut.toByteArray());
            snCertOut.reset();
            snCertOut.write(snb.toString().getBytes("ISO8859_1"));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (CodingException ac) {
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (UnknownResponseException ure) {
            ure.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        }


        return error;
    }

    public int requestOCSP_NoVerify(byte certIn[], String pathCS, String passCS,
            ByteArrayOutputStream responseOCSPOut, ByteArrayOutputStream responseDateOut,
            ByteArrayOutputStream responseValueOut) {
        int error = ConstantesErrores.OK;

        try {
//			 se abre el contenedor de seguridad
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, passCS);

            X509Certificate cert = new X509Certificate(certIn);


            // get issuer certificate from keystore
            Vector vChain = new Vector();
            if ((error = cs.getCertIssuer(cert, vChain)) != ConstantesErrores.OK) {
                return error;
            }
            X509Certificate caCert = (X509Certificate) vChain.elementAt(1);
            // fill OCSPRequest with data
            AlgoritmosHash ah = new AlgoritmosHash();
            ah.setAlgorithm("sha");
            CertID certID = new CertID(ah.getAlgorithm(), caCert, cert);
            ReqCert reqCert = new ReqCert(ReqCert.certID, certID);

            Request request = new Request(reqCert);
            OCSPRequest ocspRequest = new OCSPRequest();

            ocspRequest.setRequestList(new Request[]{request});

            // get OCSP url for this cert
            AutenticacionFuerte af = new AutenticacionFuerte();
            ByteArrayOutputStream servidorOCSP = new ByteArrayOutputStream();
            ByteArrayOutputStream crit = new ByteArrayOutputStream();
            if ((error = af.parseCert(certIn, "1.3.6.1.5.5.7.1.1",
                    servidorOCSP, crit)) != ConstantesErrores.OK) {
                return error;
            }

            // create HttpOCSPRequest instance with OCSP url
            HttpOCSPRequest httpOCSPRequest = new HttpOCSPRequest(
                    new URL(servidorOCSP.toString("ISO8859_1")));

            // post OCSP request and get a OCSP response
            httpOCSPRequest.postRequest(ocspRequest);
            OCSPResponse ocspResponse = httpOCSPRequest.getOCSPResponse();

            BasicOCSPResponse basicResponse = (BasicOCSPResponse) ocspResponse
                    .getResponse();


            // get result from OCSP response
            SingleResponse singleResponse = basicResponse
                    .getSingleResponse(reqCert);

            ocspResponse.writeTo(responseOCSPOut);
            StreamCopier scDate = new StreamCopier(new ByteArrayInputStream(basicResponse.getProducedAt().toString().getBytes("ISO8859_1")), responseDateOut);
            scDate.copyStream();
            StreamCopier scStatus = new StreamCopier(new ByteArrayInputStream(singleResponse.getCertStatus().getCertStatusName().getBytes("ISO8859_1")), responseValueOut);
            scStatus.copyStream();

            X509Certificate[] tempTodoCerts = basicResponse.getCertificates();
            if (tempTodoCerts.length == 0) {//sin el certificado del OCSP no se puede verificar la firma
                return ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
            }
            X509Certificate[] todoCerts = new X509Certificate[Math.min(tempTodoCerts.length, 2)];//un certificado para el OCSP y, si viene, otro para la raiz
            todoCerts[0] = tempTodoCerts[0];
            if (todoCerts.length > 1) {
                todoCerts[1] = tempTodoCerts[1];
            }
            basicResponse.verify(todoCerts[0].getPublicKey());

        } catch (ConnectException coex) {
            error = ConstantesErrores.CONN_REFUSED;//Connection Refused
        } catch (NoRouteToHostException nrthe) {
            error = ConstantesErrores.CONN_REFUSED;
        } catch (CertificateException ce) {
            ce.printStackTrace();
            error = ConstantesErrores.CERT_ENTRADA_ERR;
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (MalformedURLException mue) {
            error = ConstantesErrores.URL_INCORRECTA;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (OCSPException oe) {
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (InvalidKeyException ike) {
            ike.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (SignatureException se) {
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        }

        return error;

    }

    /**
     * Comprueba por OCSP el estado de un certificado con una peticion firmada,
     * verificando solo la firma de la respuesta.
     *
     * @param certIn            certificado a comprobar.
     * @param requestorIssuerIn el issuer del certificado que firma la peticion OCSP
     * @param pathCS            path del contenedor de seguridad.
     * @param passCS            password del contenedor de seguridad.
     */
    public int signedRequestOCSP_NoVerify(byte certIn[], String requestorIssuerIn, String requestorSnIn,
            String pathCS, String passCS,
            ByteArrayOutputStream responseOCSPOut, ByteArrayOutputStream responseDateOut,
            ByteArrayOutputStream responseValueOut) {
        int error = ConstantesErrores.OK;
        X509Certificate requestorCert = null;

        try {
            // se crea el X509 certificate desde el byte array
            X509Certificate cert = new X509Certificate(certIn);

            /* se abre el contenedor de seguridad*/
            GestionContenedorSeguro cs = GestionContenedorSeguro.getInstance(pathCS, passCS);

            /* obtenemos el cacert de keystore*/
            Vector vChain = new Vector();
            if ((error = cs.getCertIssuer(cert, vChain)) != ConstantesErrores.OK) {
                return error;
            }
            X509Certificate caCert = (X509Certificate) vChain.elementAt(1);

            /* get private key from keyStore for signing the request*/
            PrivateKey requestorPK = cs.getPrivateKeyFromKeyStore(requestorIssuerIn, requestorSnIn);
            if (requestorPK == null) {
                return ConstantesErrores.PK_NOENC;
            }

            /* se obtiene el X509 certificate del firmante de la peticion*/
            ByteArrayOutputStream requestorCertAux = new ByteArrayOutputStream();
            if ((error = cs.getCertCS(requestorIssuerIn, requestorSnIn, requestorCertAux)) != ConstantesErrores.OK) {
                return error;
            }
            requestorCert = new X509Certificate(requestorCertAux.toByteArray());

            /*compruebo que sea un certificado de firma digital*/
            if (!isDigitalSignature(requestorCert.toByteArray())) {
                error = ConstantesErrores.NO_FIRMADIGITAL;
                return error;
            }

            //Vector de certificados de la cadena del firmante
            Vector requestorVchain = new Vector();
            error = cs.getCertificateChain(requestorCert, requestorVchain);
            if (error != ConstantesErrores.OK) {
                error = ConstantesErrores.NO_REQCHAIN;
                return error;
            }
            X509Certificate[] requestorChain = new X509Certificate[requestorVchain.size()];
            requestorVchain.copyInto(requestorChain);
            X509Certificate[] chainSinRoot = new X509Certificate[requestorChain.length - 1];
            for (int i = 0; i < chainSinRoot.length; i++) {
                chainSinRoot[i] = requestorChain[i];
            }

            /* generate OCSPRequest*/
            AlgoritmosHash ah = new AlgoritmosHash();
            ah.setAlgorithm("sha");
            CertID certId = new CertID(ah.getAlgorithm(), caCert, cert);
            ReqCert reqCert = new ReqCert(ReqCert.certID, certId);
            Request request = new Request(reqCert);
            OCSPRequest ocspRequest = new OCSPRequest();
            ocspRequest.setRequestList(new Request[]{request});

            ocspRequest.setRequestorName(new GeneralName(GeneralName.directoryName,requestorChain[0].getSubjectDN()));
            ocspRequest.setCertificates(chainSinRoot);
            ocspRequest.sign(AlgorithmID.sha1WithRSAEncryption, requestorPK);

            // get OCSP url for this cert
            AutenticacionFuerte af = new AutenticacionFuerte();
            ByteArrayOutputStream servidorOCSP = new ByteArrayOutputStream();
            ByteArrayOutputStream crit = new ByteArrayOutputStream();
            if ((error = af.parseCert(certIn, "1.3.6.1.5.5.7.1.1", servidorOCSP, crit)) != ConstantesErrores.OK) {
                return error;
            }

            // create HttpOCSPRequest instance with OCSP url
            HttpOCSPRequest httpOCSPRequest = new HttpOCSPRequest(new URL(servidorOCSP.toString("ISO8859_1")));

            // post OCSP request and get a OCSP response
            httpOCSPRequest.postRequest(ocspRequest);
            OCSPResponse ocspResponse = httpOCSPRequest.getOCSPResponse();
            BasicOCSPResponse basicResponse = (BasicOCSPResponse) ocspResponse.getResponse();

            // get result from OCSP response
            SingleResponse singleResponse = basicResponse.getSingleResponse(reqCert);

            ocspResponse.writeTo(responseOCSPOut);
            StreamCopier scDate = new StreamCopier(new ByteArrayInputStream(basicResponse.getProducedAt().toString().getBytes("ISO8859_1")), responseDateOut);
            scDate.copyStream();
            StreamCopier scStatus = new StreamCopier(new ByteArrayInputStream(singleResponse.getCertStatus().getCertStatusName().getBytes("ISO8859_1")), responseValueOut);
            scStatus.copyStream();

            X509Certificate[] tempTodoCerts = basicResponse.getCertificates();
            if (tempTodoCerts.length == 0) {//sin el certificado del OCSP no se puede verificar la firma
                return ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
            }
            X509Certificate[] todoCerts = new X509Certificate[Math.min(tempTodoCerts.length, 2)];//un certificado para el OCSP y, si viene, otro para la raiz
            todoCerts[0] = tempTodoCerts[0];
            if (todoCerts.length > 1) {
                todoCerts[1] = tempTodoCerts[1];
            }
            basicResponse.verify(todoCerts[0].getPublicKey());


        } catch (ConnectException coex) {
            error = ConstantesErrores.CONN_REFUSED;//Connection Refused
        } catch (NoRouteToHostException nrthe) {
            error = ConstantesErrores.CONN_REFUSED;
        } catch (CertificateException ce) {
            ce.printStackTrace();
            error = ConstantesErrores.CERT_ENTRADA_ERR;
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (OCSPException oe) {
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (InvalidKeyException ike) {
            ike.printStackTrace();
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        } catch (MalformedURLException mue) {
            error = ConstantesErrores.URL_INCORRECTA;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = ConstantesErrores.RESPONSE_INCORRECTA;
        } catch (SignatureException se) {
            error = ConstantesErrores.ERR_VERIFYING_OCSP_SIGN;
        }

        return error;

    }

public int checkOCSPResponse(Vector vecOcspresponses,
                                 byte [] pkcs7,
                                 Vector vecCertificados,
                                 Vector vecDates,
                                 Vector vecErrores)
 {
    int error = ConstantesErrores.OK;
    Miscelanea funciones = new Miscelanea();

    try{
       /*Obtener los certificados del pkcs7*/
       ByteArrayInputStream baisP7 = new ByteArrayInputStream(pkcs7);// cms da la entrada en bytes
       ContentInfoStream cis = new ContentInfoStream(baisP7);
       SignedDataStream p7entrada = (SignedDataStream) cis.getContent();
       ByteArrayOutputStream certstream = new ByteArrayOutputStream();

       InputStream is2 = p7entrada.getInputStream(); //cojo los datos firmados en el pkcs
       if(is2!=null){
          StreamCopier scp = new StreamCopier(is2,certstream);
          scp.copyStream();
       }

       X509Certificate[] cadenacert = p7entrada.getCertificates();

       Vector vectorCertificados = new Vector();

       /*Proceso los certificados del pkcs7*/
       for(int k=0;k<cadenacert.length;k++){
          X509Certificate certPrueba = cadenacert[k];//obtengo el certificado de la cadena de certificados

          BasicConstraints bc = (BasicConstraints) certPrueba.getExtension(BasicConstraints.oid);

          if (bc!=null && bc.ca()) // si es una ca
          {
          }else{
             // dentro del vector de certificados del pkcs7 guardo todos los que no son ca.
             vectorCertificados.addElement(certPrueba);
          }
       }

       for (int i = 0; i < vecOcspresponses.size(); i++) {
          // Comenzamos la comprobacion.
          byte[] ocspresponse = (byte[]) vecOcspresponses.elementAt(i);

          /*Analizo el OCSP*/
          //Recojo los datos del response
          ByteArrayOutputStream hashAlg = new ByteArrayOutputStream();
          ByteArrayOutputStream hashCA = new ByteArrayOutputStream();//Issuername
          ByteArrayOutputStream pbkHash = new ByteArrayOutputStream();
          ByteArrayOutputStream snCert = new ByteArrayOutputStream();
          ByteArrayOutputStream dateOut = new ByteArrayOutputStream();
          ByteArrayOutputStream valueOut = new ByteArrayOutputStream();
          if ((error = parseResponseOCSP(ocspresponse, hashAlg,hashCA,pbkHash,snCert,dateOut,valueOut)) != ConstantesErrores.OK) {
             return error;
          }

          ByteArrayOutputStream hashCAB64= new ByteArrayOutputStream();
          if ((error = funciones.binBase64(hashCA.toByteArray(), hashCAB64)) != ConstantesErrores.OK) {
             return error;
          }

          boolean encontrado = false;
          for (int j = 0; j < vectorCertificados.size(); j++) {
            /*busco que el response ocsp sea de uno de los certificados del vector de certificados*/
            X509Certificate cert = (X509Certificate) vectorCertificados.elementAt(j);

            AlgoritmosHash algm = new AlgoritmosHash();
            algm.setAlgorithm("SHA");

            Name issuerName = (Name) cert.getIssuerDN();

            byte[] encodedIssuerName = issuerName.getEncoded();

            ByteArrayOutputStream salidaHash = new ByteArrayOutputStream();

            if ((error = funciones.newHash(algm.getAlgorithm(), encodedIssuerName, salidaHash)) != ConstantesErrores.OK) {
               return error;
            }
            if (salidaHash.toString("ISO8859_1").equals(hashCAB64.toString("ISO8859_1"))) {
              if ((cert.getSerialNumber().toString()).equals(snCert.toString("ISO8859_1"))) {
                 encontrado = true;

                 if (valueOut.toString("ISO8859_1").equalsIgnoreCase("REVOKED"))
                    vecErrores.addElement("1022");// revoked si es revoked ponemos revoked
                 if (valueOut.toString("ISO8859_1").equalsIgnoreCase("UNKNOWN"))
                    vecErrores.addElement("1023");//unknown si es unknown ponemos error
                 if (valueOut.toString("ISO8859_1").equalsIgnoreCase("GOOD"))
                    vecErrores.addElement("0");//good si es good ponemos good

                 vecDates.addElement(dateOut); //añado la fecha al vector
                 //añado el certificado al vector
                 vecCertificados.addElement(cert);
             }
            }
          }

          if (!encontrado) {
            vecErrores.addElement("1018");//NO_IN_RESPONSE
            vecDates.addElement(dateOut); //añado la fecha al vector
            //añado "-1" en lugar del certificado
            vecCertificados.addElement("-1");
          }


       }

       if(vectorCertificados.size()!=vecOcspresponses.size()){
         error = 1021;
       }

       //compruebo errores, si no los hay devuelvo el resultado de la comprobacion
       for(int h=0;h<vecErrores.size();h++)
       {
          if(!vecErrores.elementAt(h).toString().equals("0"))
          {
             return 1019;
          }
       }

       return error;
       }
       catch(X509ExtensionInitException xe)
       {
          return 1020;
       }
       catch(PKCSParsingException pkcspe)
       {
          return 1020;
       }
       catch(IOException coe)
       {
          return 1019;
       }

    }


    /**
     * Indica si un certificado tiene asociado un certificado de firma digital.
     * <p/>
     * boolean digitalSignature : Key can be used for signatures produced during
     * entity authentication or for the authentication of origin of some information,
     * other than in the case of certificate, CRL signing or key management.
     */
    private boolean isDigitalSignature(byte[] certificado) {
        boolean digitalSignature = false;
        X509Certificate cert;
        try {
            cert = new X509Certificate(certificado);
            boolean b[] = cert.getKeyUsage();
            // sin extension KeyUsage no se considera de firma digital
            digitalSignature = b != null && b[0];
        } catch (CertificateException ce) {
            System.err.println(ce);
        }
        return digitalSignature;
    }
}
