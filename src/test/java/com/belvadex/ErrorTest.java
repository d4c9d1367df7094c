/*
 * Checks that a known code's text is prefixed with the code in brackets and that unknown codes
 * fall back to a fixed text.
 */
package com.belvadex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ErrorTest {

    @Test
    void getErrorDaElTextoDelCodigoODesconocido() {
        assertEquals("[1007] No se ha podido conectar con el servidor OCSP", new Error().getError(1007));
        assertEquals("Error desconocido", new Error().getError(64));
    }
}
