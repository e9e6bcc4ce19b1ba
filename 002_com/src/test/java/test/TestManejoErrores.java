/*
 * Checks logSeguro on the handler returned by ManejoErroresZalbetro.obtenerManejador by comparing
 * exact strings, covering encoded and plain output, carriage returns, line feeds, punctuation,
 * null and empty input.
 */
package test;

import com.zalbetro.excepcion.ManejoErroresException;
import com.zalbetro.principal.ManejoErroresZalbetro;

import org.junit.Assert;
import org.junit.Test;

public class TestManejoErrores {

    @Test
    public void testLogCodificadoSeguro() throws ManejoErroresException {
        // Encoded output is expected to replace ':', '+' and '%' with hexadecimal character
        // references, keep letters, digits and '-' as they are, and end with ' (Codificado)'.
        Assert.assertEquals("twenty-one&#x25;0a&#x25;0aINFO&#x3a;&#x2b;User&#x2b;logged&#x2b;out&#x25;3dbadguy (Codificado)",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("twenty-one%0a%0aINFO:+User+logged+out%3dbadguy", true));
    }
    
    @Test
    public void testLogCodificadoVueltaCarro() throws ManejoErroresException {
        // A carriage return is expected to become an underscore while the space before it stays
        // unencoded.
        Assert.assertEquals("el log es seguro&#x3a; _ (Codificado)",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: \r", true));
    }
    
    @Test
    public void testLogCodificadoSaltoLinea() throws ManejoErroresException {
        Assert.assertEquals("el log es seguro&#x3a; _ (Codificado)",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: \n", true));
    }
    
    @Test
    public void testLogCodificadoInmodificables() throws ManejoErroresException {
        // Comma, dot, hyphen, underscore and space pass through encoding unchanged, so the
        // trailing space plus the suffix's leading space gives two spaces.
        Assert.assertEquals("el log es seguro&#x3a; ,.-_  (Codificado)",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: ,.-_ ", true));
    }
    
    @Test
    public void testLogNoCodificadoVueltaCarro() throws ManejoErroresException {
        // With encoding off, line breaks still become underscores but no suffix is appended.
        Assert.assertEquals("el log es seguro: _",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: \r", false));
    }
    
    @Test
    public void testLogNoCodificadoSaltoLinea() throws ManejoErroresException {
        Assert.assertEquals("el log es seguro: _",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: \n", false));
    }
    
    @Test
    public void testLogNoCodificadoInmodificables() throws ManejoErroresException {
        Assert.assertEquals("el log es seguro: ,.-_ ",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("el log es seguro: ,.-_ ", false));
    }
    
    @Test
    public void testLogNull() throws ManejoErroresException {
        // Null input is expected to yield an empty string without the suffix, whatever the flag.
        Assert.assertEquals("",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro(null, true));
    }
    
    @Test
    public void testLogNullNoCodificado() throws ManejoErroresException {
        Assert.assertEquals("",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro(null, false));
    }
    
    @Test
    public void testLogVacio() throws ManejoErroresException {
        // Empty input likewise yields an empty string rather than just the suffix.
        Assert.assertEquals("",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("", true));
    }

    @Test
    public void testLogVacioNoCodificado() throws ManejoErroresException {
        Assert.assertEquals("",
        		ManejoErroresZalbetro.obtenerManejador().logSeguro("", false));
    }
    
    

}
