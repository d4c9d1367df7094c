/*
 * Maps integer result codes to fixed Spanish diagnostic messages. The constructor fills an
 * instance-owned hash table, keyed by the decimal string of each code, and getError turns an int
 * into that same string form to look the text up. When no entry matches, getError falls back to a
 * generic unknown-error message. Codes sit in numeric bands (0–63, 106–109, 201–212 and so on up
 * to 1301–1302), with gaps inside several bands. Among the shown methods only the constructor
 * writes to the table, so later lookups just read it.
 */
package com.belvadex;

/**
 * Within package com.belvadex this class hides java.lang.Error, so an unqualified Error there means
 * this message table, not the JVM throwable. It holds fixed text for the numeric result codes and
 * throws nothing.
 */
public class Error {
  String error="";
  /**
   * Keys are Strings, not Integers: every entry is stored under the plain decimal text of its
   * code, and getError must build identical text, so a key written as "07" could never be reached.
   * The raw Hashtable returns Object, which getError casts back to String. Being an instance
   * field, each new Error builds its own full copy of the entries.
   */
  java.util.Hashtable hashtable=new java.util.Hashtable();
  /**
   * Fills the table with one put per code. A put on an existing key replaces the earlier value, so
   * listing a code twice would silently keep only the later message. Every message except the one
   * for code 0 starts with its own code in square brackets, for example key "24" holds text
   * beginning "[24]". That prefix is literal text and must be kept in step by hand when a code is
   * added or renumbered.
   */
  public Error() {
    // Code 0 is the success result, and its text is the only one with no bracketed prefix.
    hashtable.put("0","Operacion realizada sin errores");
    // Codes 1 to 63 run without gaps, covering secure-container, keystore, certificate, CRL, LDAP,
    // PKCS#12 and TSA failures.
    hashtable.put("1","[1] Se ha intentado crear un contenedor seguro, cuando ya existe uno");
    hashtable.put("2","[2] Se ha intentado abrir un contenedor seguro, cuando no existe");
    hashtable.put("3","[3] Se ha intentado cerrar un contenedor seguro, cuando no existe");
    hashtable.put("4","[4] Se ha intentado borrar un contenedor seguro, cuando no existe");
    hashtable.put("5","[5] No se puede insertar el certificado, no existe el fichero con el certificado");
    hashtable.put("6","[6] No se ha inicializado correctamente el contenedor seguro");
    hashtable.put("7","[7] Error en el proveedor, no se ha encontrado IAIK");
    hashtable.put("8","[8] El certificado no es un certificado de CA");
    hashtable.put("9","[9] El certificado es un certificado de CA");
    hashtable.put("10","[10] El Keystore está vacío");
    hashtable.put("11","[11] Password no válida");
    hashtable.put("12","[12] Error al inicializar el Keystore, password erronea?");
    hashtable.put("13","[13] Certificado no encontrado");
    hashtable.put("14","[14] Certificado repetido en el KeyStore");
    hashtable.put("15","[15] Error de password de KeyStore");
    hashtable.put("16","[16] Cetificado no válido");
    hashtable.put("17","[17] Algún certificado del PKCS7 está caducado");
    hashtable.put("18","[18] Algún certificado del PKCS7 aún no es válido");
    hashtable.put("19","[19] Private Key no encontrada");
    hashtable.put("20","[20] Certificado no revocado");
    hashtable.put("21","[21] Certificado revocado");
    hashtable.put("22","[22] CA no encontrada, no se ha podido comprobar la validez del certificado");
    hashtable.put("23","[23] CRL o ARL no encontrada, no se ha podido comprobar la validez del certificado o de la CRL");
    hashtable.put("24","[24] CRL caducada, se ha terminado su tiempo de vida");
    hashtable.put("25","[25] El proveedor de servicios criptográficos no ha podido ser inicializado");
    hashtable.put("26","[26] El keystore no ha podido ser inicializado");
    hashtable.put("27","[27] El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("28","[28] El certificado no es correcto");
    hashtable.put("29","[29] Ha sido imposible generar un objeto ASN");
    hashtable.put("30","[30] La implementación de una extensión del certificado no se puede inicializar");
    hashtable.put("31","[31] Objeto no codificado, o mal codificado en DER o características DER no soportadas en el objeto PKCS");
    hashtable.put("32","[32] Certificado expirado");
    hashtable.put("33","[33] Certificado aún no válido");
    hashtable.put("34","[34] La firma no es correcta");
    hashtable.put("35","[35] Error en el tamaño, o en la inicialización de la clave");
    hashtable.put("36","[36] No se ha podido realizar la conexión con LDAP");
    hashtable.put("37","[37] CRL no válida");
    hashtable.put("38","[38] Error general en el objeto PKCS");
    hashtable.put("39","[39] Error al codificar, posibles datos muy grandes");
    hashtable.put("40","[40] No se ha encontrado el fichero que contiene el PKCS12");
    hashtable.put("41","[41] No se ha podido recuperar la clave privada del Keystore");
    // The same text appears under several codes: 28, 42, 203, 506 and 602 all read "El certificado
    // no es correcto" after their prefix. Only the bracketed number tells them apart, so a message
    // cannot be traced back to one code without that prefix.
    hashtable.put("42","[42] El certificado no es correcto");
    hashtable.put("43","[43] No se ha encontrado la cadena de certificación");
    hashtable.put("44","[44] No se ha podido eliminar el Keystore");
    hashtable.put("45","[45] No se ha podido encontrar el Certificado Raiz");
    hashtable.put("46","[46] No se ha podido crear el directorio");
    hashtable.put("47","[47] La password del PKCS12 no es correcta");
    hashtable.put("48","[48] La cadena de certificación de la CRL ha sido comprobada y no es correcta");
    hashtable.put("49","[49] No se ha podido obtener la cadena de certificación de la CRL");
    hashtable.put("50","[50] No se ha podido obtener la CA que ha emitido esa CRL");
    hashtable.put("51","[51] No se ha encontrado el elemento en el LDAP");
    hashtable.put("52","[52] No se ha podido procesar el certificado. Faltan las restricciones básicas (Basic Constrains)");
    hashtable.put("53","[53] No se ha podido insertar el certificado. Falta la extensión SubjectInfoAccess necesaria en un certificado de TSA");
    hashtable.put("54","[54] No se ha podido obtener el certificado de TSA");
    hashtable.put("55","[55] No se ha podido obtener el issuer");
    hashtable.put("56","[56] No se ha podido cerrar algún elemento en memoria");
    hashtable.put("57","[57] No se encuentra esa CRL en el contenedor seguro");
    hashtable.put("58","[58] No se encuentra el certificado de TSA en el contenedor seguro");
    hashtable.put("59","[59] El certificado no se puede insertar, es de Sellado de Tiempo");
    hashtable.put("60","[60] El certificado es un certificado raíz o de CA");

    // 61 and 62 reject PKCS#10 template fields; 62 requires the country field to be exactly two
    // characters.
    hashtable.put("61","[61] Error en la plantilla del PKCS#10. Se ha(n) encontrado Ñ(s) y es incorrecto");
    hashtable.put("62","[62] Error en la plantilla del PKCS#10. El valor de campo -C- (country) debe ser de dos caracteres");
    hashtable.put("63","[63] Error general al abrir el Contenedor Seguro");

    // This band starts at 106, so every value from 64 to 105 has no entry and resolves to the
    // unknown-error text.
    hashtable.put("106","[106] No se ha conseguido la cadena de certificacion");
    hashtable.put("107","[107] No se ha podido obtener el certificado del P7");
    hashtable.put("108","[108] No se ha recibido un certificado correcto");
    hashtable.put("109","[109] La entrada no es correcta");

    // 201 is worded as a warning that a CRL was overwritten, yet it is stored and looked up
    // exactly like the failure codes. Only a caller's handling can treat it differently.
    hashtable.put("201","[201] Advertencia! Se ha sobreescrito la crl");
    hashtable.put("202","[202] No se ha podido realizar la conexión");
    hashtable.put("203","[203] El certificado no es correcto");
    hashtable.put("204","[204] El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("205","[205] La firma de la CRL no es correcta");
    hashtable.put("206","[206] Algún proveedor de seguridad es solicitado, pero no está disponible");
    hashtable.put("207","[207] Error en el tamaño, o en la inicialización de la clave");
    hashtable.put("208","[208] CRL no válida");
    hashtable.put("209","[209] La implementación de una extensión de la CRL no se puede inicializar");
    hashtable.put("210","[210] URL no válida o mal formada");
    hashtable.put("211","[211] No se ha encontrado la CRL");
    hashtable.put("212","[212] No se ha encontrado el host");

    // 301 to 303 report a missing extension, an input that is not a certificate, or an absent
    // subject field.
    hashtable.put("301","[301] La extension no se encuentra en el  certificado");
    hashtable.put("302","[302] La entrada no es un certificado");
    hashtable.put("303","[303] El subject no tiene ese campo");

    // The 400 band has gaps: 408, 410 and 413 to 419 have no entry, so getError(408) returns the
    // unknown-error text.
    hashtable.put("401","[401] El certificado no tiene un uso de clave válido para firma");
    hashtable.put("402","[402] Verificación de la firma incorrecta");
    hashtable.put("403","[403] El algoritmo de firma no es válido");
    hashtable.put("404","[404] No se ha encontrado la cadena de certificación");
    hashtable.put("405","[405] No se ha podido obtener el certificado raíz");
    hashtable.put("406","[406] No se encuentra el certificado en el KeyStore");
    hashtable.put("407","[407] No se ha encontrado la clave privada en el KeyStore");
    hashtable.put("409","[409] La entrada no es un PKCS7");
    hashtable.put("411","[411] No se ha recibido un PKCS7");
    hashtable.put("412","[412] Error al generar un objeto ASN");
    hashtable.put("420","[420] Error durante el proceso de verificación de la firma");

    // 501 to 511 run without gaps. Several of them repeat first-band texts; for example, 501 and
    // 32 both read certificate expired.
    hashtable.put("501","[501] Certificado expirado");
    hashtable.put("502","[502] Certificado aún no válido");
    hashtable.put("503","[503] Certificado revocado");
    hashtable.put("504","[504] El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("505","[505] Error general en el objeto PKCS");
    hashtable.put("506","[506] El certificado no es correcto");
    hashtable.put("507","[507] No se ha encontrado la clave privada en el Keystore");
    hashtable.put("508","[508] Objeto no codificado, o mal codificado en DER o características DER no soportadas en el objeto PKCS");
    hashtable.put("509","[509] Error en el tamaño, o en la inicialización de la clave");
    hashtable.put("510","[510] El KeyUsage del certificado no permite cifrar");
    hashtable.put("511","[511] Ha sido imposible generar un objeto ASN");

    // This band skips 603; 606 and 613 separately report key usage forbidding encryption and
    // signing.
    hashtable.put("601","[601] El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("602","[602] El certificado no es correcto");
    hashtable.put("604","[604] No se ha encontrado la clave privada en el Keystore");
    hashtable.put("605","[605] La firma no es correcta");
    hashtable.put("606","[606] El KeyUsage del certificado no permite cifrar");
    hashtable.put("607","[607] Ha sido imposible generar un objeto ASN");
    hashtable.put("608","[608] Error en el tamaño, o en la inicialización de la clave");
    hashtable.put("609","[609] Objeto no codificado, o mal codificado en DER o características DER no soportadas en el objeto PKCS");
    hashtable.put("610","[610] Error general en el objeto PKCS");
    hashtable.put("611","[611] No se ha podido recuperar la cadena de certificación");
    hashtable.put("612","[612] Ha fallado la comprobación de la cadena de certificación");
    hashtable.put("613","[613] El KeyUsage del certificado no permite firmar");

    // This band skips 712; 713 and 714 cover encrypting the key for a recipient and decrypting
    // with the private key.
    hashtable.put("701","[701] El certificado no tiene un uso de clave válido paar firma");
    hashtable.put("702","[702] Algoritmo de firma no válido");
    hashtable.put("703","[703] Algoritmo de Cifrado no válido");
    hashtable.put("704","[704] Error en el proceso de desencriptación");
    hashtable.put("705","[705] No se ha podido obtener la cadena de certificación");
    hashtable.put("706","[706] Error de verificación de la firma");
    hashtable.put("707","[707] No se encuentra la clave privada en el KeyStore");
    hashtable.put("708","[708] El certificado no se encuentra en el Keystore");
    hashtable.put("709","[709] La entrada no es un PKCS7");
    hashtable.put("710","[710] La raíz no se encuentra en el Keystore");
    hashtable.put("711","[711] No se encuentra la cadena excepto la raiz en el PKCS7");
    hashtable.put("713","[713] No ha sido posible encriptar la clave privada para uno de los destinatarios");
    hashtable.put("714","[714] No se ha podido utilizar la clave privada para desencriptar el contenido");
    hashtable.put("715","[715] El certificado no tiene un uso de clave válido para cifrado");
    hashtable.put("716","[716] Error general al envío del mensaje");
    hashtable.put("717","[717] El certificado no es válido");

    hashtable.put("801","[801] Algoritmo de hash no permitido. El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("802","[802] Algoritmo de cifrado simétrico no permitido");
    hashtable.put("803","[803] El Algoritmo criptográfico seleccionado no es válido en el entorno utilizado");
    hashtable.put("804","[804] Error al codificar, posibles datos muy grandes");
    hashtable.put("805","[805] Error en el tamaño, o en la inicialización de la clave");
    hashtable.put("806","[806] Objeto no codificado, o mal codificado en DER o características DER no soportadas en el objeto PKCS");
    hashtable.put("807","[807] Error general en el objeto PKCS");
    hashtable.put("808","[808] Parámetros del algoritmo inválidos o inapropiados");
    hashtable.put("809","[809] Especificaciones de la key inválidos");
    hashtable.put("810","[810] Ha sido imposible generar un objeto ASN");
    // 811 and 812 split an index lookup failure. 811 asks the caller to check that the index is
    // above zero and to check the separator, while 812 means no element exists at that index.
    hashtable.put("811","[811] No se ha podido devolver el elemento, compruebe el índice (>0) y el caracter separador");
    hashtable.put("812","[812] No se ha podido devolver el elemento, no se ha encontrado ninguno bajo ese índice");

    // The 1000 band has gaps at 1003, 1008 and 1015, then jumps from 1023 to 1043, so every code
    // from 1024 to 1042 resolves to the unknown-error text.
    hashtable.put("1001","[1001] Clave privada del requestor no encontrada");
    hashtable.put("1002","[1002] Cadena de certificación del requestor no encontrada");
    hashtable.put("1004","[1004] Certificado del requestor no tiene uso de clave válido para firma digital");
    hashtable.put("1005","[1005] El certificado del ocsp no tiene uso de clave extendido válido para firma OCSP");
    hashtable.put("1006","[1006] El certificado no es qualificado");
    hashtable.put("1007","[1007] No se ha podido conectar con el servidor OCSP");
    hashtable.put("1009","[1009] Error al verificar la firma del servidor OCSP");
    hashtable.put("1010","[1010] Certificado de entrada erroneo");
    hashtable.put("1011","[1011] No se encuentra la CA del certificado del servidor OCSP en el Keystore");
    hashtable.put("1012","[1012] Cadena de certificación incorrectamente firmada");
    hashtable.put("1013","[1013] Respuesta OCSP de entrada incorrecta");
    hashtable.put("1014","[1014] URL del servidor OCSP incorrecta");
    hashtable.put("1016","[1016] No se ha introducido un certificado válido para comparar");
    hashtable.put("1017","[1017] No se ha podido extraer el issuer del certificado, no se puede transformar a DER");
    hashtable.put("1018","[1018] La respuesta OCSP no ha sido realizada sobre este certificado");
    hashtable.put("1019","[1019] Algunas o todas las respuestas del OCSP no han sido realizadas para este PKCS#7 o no son correctas");
    hashtable.put("1020","[1020] No se ha podido parsear algún certificado del PKCS#7");
    // 1021 is another warning-worded entry: the count of signer certificates differs from the
    // count of OCSP responses.
    hashtable.put("1021","[1021] Advertencia! El número de certificados firmantes no coincide con el número de respuestas OCSP");
    hashtable.put("1022","[1022] El estado de la respuesta OCSP indica que el certificado está revocado o suspendido");
    hashtable.put("1023","[1023] El estado de la respuesta OCSP indica que el certificado no se ha podido comprobar");
    hashtable.put("1043","[1043] No ha podido obtener la cadena de certificación del certificado OCSP");

    // Codes 1101 to 1122 cover time-stamping requests and responses without gaps.
    hashtable.put("1101","[1101] No se ha podido acceder al servidor de Time Stamping. URL desconocida");
    hashtable.put("1102","[1102] No se ha podido acceder al servidor de Time Stamping. URL mal formada");
    hashtable.put("1103","[1103] No se ha podido generar el objeto CMS");
    hashtable.put("1104","[1104] No se ha podido generar un objeto ASN");
    hashtable.put("1105","[1105] Error al descodificar");
    hashtable.put("1106","[1106] No se ha podido tratar el PKCS7");
    hashtable.put("1107","[1107] Error en la respuesta, el content-type debería ser <application/timestamp-reply> y no loes");
    hashtable.put("1108","[1108] TimeStampToken con modificaciones");
    hashtable.put("1109","[1109] Solicitud de TimeStamping rechazada");
    hashtable.put("1110","[1110] TimeOut. Espera demasiada larga");
    hashtable.put("1111","[1111] La revocación es inminente");
    hashtable.put("1112","[1112] Notificación de que la revocación ha ocurrido");

    // 1113 to 1120 each name a PKIFailureInfo bit in their text, but the code is not a fixed
    // offset from that bit. 1113 names bit 0, 1114 names bit 2 and 1116 names bit 14. Turning a
    // failure bit into one of these codes therefore needs an explicit mapping, not arithmetic.
    hashtable.put("1113","[1113] Algoritmo no reconocido o no soportado - PKIFailureInfo 0");
    hashtable.put("1114","[1114] Proceso de sellado no permitido o soportado - PKIFailureInfo 2");
    hashtable.put("1115","[1115] La fecha no tiene el formato correcto - PKIFailureInfo 5");
    hashtable.put("1116","[1116] El servidor de Time Stamping no tiene acceso a la fuente del tiempo - PKIFailureInfo 14");
    hashtable.put("1117","[1117] La política del certificado de TSA no es soportada por el servidor de Time Stamping - PKIFailureInfo 15");
    hashtable.put("1118","[1118] La extensión del certificado de TSA no es soportada por el servidor de Time Stamping - PKIFailureInfo 16");
    hashtable.put("1119","[1119] La información adicional no es accesible al servdor de Time Stamping - PKIFailureInfo 17");
    hashtable.put("1120","[1120] La petición de sellado no puede ser procesada por fallo del sistema - PKIFailureInfo 25");

    // 1121 and 1122 report a TSA certificate without stamping permission and a stamp not made over
    // the given data.
    hashtable.put("1121","[1121] El certificado de TSA no tiene permisos para realizar sellos de tiempo");
    hashtable.put("1122","[1122] El sello de tiempo no se ha realizado sobre los datos especificados");

    hashtable.put("1201","[1201] Certificado de firma revocado en el OCSP");
    hashtable.put("1202","[1202] Error en la verificaión matemática de la firma");
    hashtable.put("1203","[1203] El certificado del firmante no tiene uso de  clave válido para firma digital");
    // 1204 is a summary code whose text sends the reader to a separate vector of error codes for
    // detail.
    hashtable.put("1204","[1204] Error en el proceso de verificación de la firma, en el vector de códigos de error tendrá información más concreta");
    hashtable.put("1205","[1205] Error al generar un objeto ASN");
    hashtable.put("1206","[1206] PKCS7 incorrecto");

    // 1302 is the highest key, so any larger code resolves to the unknown-error text.
    hashtable.put("1301","[1301] El certificado no es reconocido");
    hashtable.put("1302","[1302] Certificado de entrada incorrecto");
}

  /**
   * Returns the message for a code by rebuilding the key form used when the table was filled, and
   * never returns null. For example, getError(14) looks up "14" and returns the text starting
   * "[14]". getError(64), getError(-1) and getError(2000) find nothing and return "Error
   * desconocido".
   */
  public String getError(int e) {
    // Integer.toString yields unpadded decimal, with a leading minus sign for negatives, matching
    // how every key was written.
    String mensaje=(String)hashtable.get(Integer.toString(e));
    // Hashtable.get returns null for an absent key. Substituting fixed text here lets callers
    // print or concatenate the result without a null check.
    if (mensaje==null) mensaje=("Error desconocido");
    return mensaje;
  }
}
