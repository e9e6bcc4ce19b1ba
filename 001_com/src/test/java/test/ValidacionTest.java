package test;

import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Clase de prueba para la validación de datos sensibles
 */
public class ValidacionTest {

	/**
	 * Atrapador de excepciones
	 */
	@Rule
	public ExpectedException thrown = ExpectedException.none();

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS() {
		// In validarXSS output, < > and " become named entities and other punctuation becomes
		// &#x..;. Letters, digits, dots, hyphens and spaces stay as they are.
		String expect = "&lt;script&gt;new Image&#x28;&#x29;.src&#x3d;&quot;http&#x3a;&#x2f;&#x2f;192.168.149.128&#x2f;bogus.php&#x3f;output&#x3d;&quot;&#x2b;document.body.innerHTML&lt;&#x2f;script&gt;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSS(
								"<script>new Image().src=\"http://192.168.149.128/bogus.php?output=\"+document.body.innerHTML</script>"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS2() {
		String expect = "&lt;script&gt;alert&#x28;&quot;hellox worldss&quot;&#x29;&#x3b;&lt;&#x2f;script&gt;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarXSS(
						"<script>alert(\"hellox worldss\");</script>"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS3() {
		String expect = "&lt;&#x2f;script&gt;&lt;script&gt;alert&#x28;1&#x29;&lt;&#x2f;script&gt;";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarXSS("</script><script>alert(1)</script>"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS4() {
		// A percent escape such as %00 is not decoded, and only its '%' is encoded. A named entity
		// such as &lpar; is not decoded either, so its '&' becomes &amp;.
		String expect = "&lt;sVg&gt;&lt;scRipt &#x25;00&gt;alert&amp;lpar&#x3b;1&amp;rpar&#x3b; &#x7b;Opera&#x7d;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarXSS(
						"<sVg><scRipt %00>alert&lpar;1&rpar; {Opera}"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS5() {
		// A numeric entity in the input is decoded before encoding: &#058; turns into ':' and
		// comes out as &#x3a;. The named &lt; is kept literally and its '&' is encoded. A
		// backslash before a quote is dropped.
		String expect = "&amp;lt&#x3b;INPUT TYPE&#x3d;&quot;IMAGE&quot; SRC&#x3d;&quot;javascript&#x3a;alert&#x28;&#x27;XSS&#x27;&#x29;&#x3b;&quot;&amp;gt&#x3b;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSS(
								"&lt;INPUT TYPE=\\\"IMAGE\\\" SRC=\\\"javascript&#058;alert('XSS');\\\"&gt;"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS6() {
		String expect = "d&#x3d;&quot;alert&#x28;&#x27;XSS&#x27;&#x29;&#x3b;&quot;&#x29;&quot;&#x3b;";
		// A backslash followed by a quote yields only &quot;, and a doubled backslash before a
		// quote does too. This pins how backslash sequences are consumed.
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarXSS(
						"d=\\\"alert('XSS');\\\\\")\\\";"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS7() {
		// A doubled backslash inside the text disappears, but at the very end it leaves one
		// backslash, encoded as &#x5c;.
		String expect = "&#x2f;&#x2f;&#x7c; &lt;script &#x2f;&#x2f;&#x7c; src&#x3d;&#x27;https&#x3a;&#x2f;&#x2f;dl.dropbox.com&#x2f;u&#x2f;13018058&#x2f;js.js&#x27;&gt; &#x2f;&#x2f;&#x7c; &lt;&#x2f;script &#x2f;&#x2f;&#x7c;&#x5c;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSS(
								"//|\\\\ <script //|\\\\ src='https://dl.dropbox.com/u/13018058/js.js'> //|\\\\ </script //|\\\\"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXSS8() {
		String expect = "&lt;meta http-equiv&#x3d;&quot;refresh&quot; content&#x3d;&quot;0&#x3b;javascript&amp;colon&#x3b;alert&#x28;1&#x29;&quot;&#x2f;&gt;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSS(
								"<meta http-equiv=\"refresh\" content=\"0;javascript&colon;alert(1)\"/>"));
	}

	/**
	 * Método que realiza la codificación de un dato en texto plano.
	 */
	@Test
	public void testXSSTextoSimple() {
		// Plain alphanumeric text comes back unchanged.
		String resultadoEsperado = "prueba";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarXSS("prueba"));
	}

	/**
	 * Método que realiza la codificación de un dato vacio de una entrada.
	 */
	@Test
	public void testXSSVacio() {
		String resultadoEsperado = "";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarXSS(""));
	}

	/**
	 * Método que comprueba una codificación de una entrada nula.
	 */
	@Test(expected = NullPointerException.class)
	public void testXSSNulo() {
		// A null input throws NullPointerException here and in validarXSSDOM,
		// validarInyeccionDinamica and validarInyeccionLDAP. validarInyeccionLDAPDN returns null
		// instead, and validarPath returns "".
		ValidacionZalbetro.obtenerValidador().validarXSS(null);
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXssDom() {
		// validarXSSDOM uses JavaScript \xHH escapes with uppercase hex, so '<' becomes \x3C.
		String expect = "\\x3Cscript\\x3Ealert\\x28\\x27Hola\\x21\\x27\\x29\\x3B\\x3C\\x2Fscript\\x3E";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarXSSDOM("<script>alert('Hola!');</script>"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXssDom2() {
		// Dots and letters stay as they are, while spaces, ':', '/', '=' and '"' are escaped.
		String expect = "\\x3Cembed\\x20code\\x3D\\x22http\\x3A\\x2F\\x2Fbusinessinfo.co.uk\\x2Flabs\\x2Fxss\\x2Fxss.swf\\x22\\x20allowscriptaccess\\x3Dalways\\x3E";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSSDOM(
								"<embed code=\"http://businessinfo.co.uk/labs/xss/xss.swf\" allowscriptaccess=always>"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXssDom3() {
		String expect = "http\\x3A\\x2F\\x2Fwww.google\\x3Cscript\\x20.com\\x3Ealert\\x28document.location\\x29\\x3C\\x2Fscript";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSSDOM(
								"http://www.google<script .com>alert(document.location)</script"));
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código JavaScript
	 */
	@Test
	public void testXssDomUnicode() {
		String resultadoEsperado = "alert\\x2877\\x29";
		Assert.assertEquals(
				resultadoEsperado,
				ValidacionZalbetro
						.obtenerValidador()
						.validarXSSDOM(
								"\\u0061\\u006c\\u0065\\u0072\\u0074\\u0028\\u0037\\u0037\\u0029"));
	}

	/**
	 * Método que realiza la codificación de un dato en texto plano.
	 */
	@Test
	public void testXssDomTextoSimple() {
		String resultadoEsperado = "pruebaDOM";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarXSSDOM("pruebaDOM"));
	}

	/**
	 * Método que realiza la codificación de un dato vacio de una entrada.
	 */
	@Test
	public void testXssDomVacio() {
		String resultadoEsperado = "";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarXSSDOM(""));
	}

	/**
	 * Método que comprueba una codificación de una entrada nula.
	 */
	@Test(expected = NullPointerException.class)
	public void testXssDomNulo() {
		ValidacionZalbetro.obtenerValidador().validarXSSDOM(null);
	}

	/**
	 * Permite realizar la validación de un carácter que tenga código de
	 * inyección dinámica.
	 */
	@Test
	public void testInyeccionDinamica() {
		// Parentheses and quotes become HTML hex entities, while dots, letters and spaces are
		// kept.
		String expect = "java.lang.Runtime.getRuntime&#x28;&#x29;.exec&#x28;&#x27;shutdown -h now&#x27;&#x29;";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarInyeccionDinamica(
								"java.lang.Runtime.getRuntime().exec('shutdown -h now')"));
	}

	/**
	 * Método que comprueba una codificación de una entrada nula.
	 */
	@Test(expected = NullPointerException.class)
	public void testInyeccionDinamicaNulo() {
		ValidacionZalbetro.obtenerValidador().validarInyeccionDinamica(null);
	}

	/**
	 * Método que comprueba la serialización y deserialización de un objeto para
	 * posteriormente compararlo con el anterior objeto.
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testSerializacion() throws IOException, ClassNotFoundException {
		// This is a round trip through serializacion and deserializacion. File equality compares
		// the paths, so a new File("Archivo") is equal to its copy.
		File archivo = new File("Archivo");
		byte[] serializado = ValidacionZalbetro.obtenerValidador()
				.serializacion(archivo);
		File obj_deserializado = (File) ValidacionZalbetro.obtenerValidador()
				.deserializacion(serializado, File.class);
		Assert.assertEquals(archivo, obj_deserializado);
	}

	/**
	 * Método que comprueba la serialización y deserialización de un objeto
	 * nulo, para posteriormente comprobar que sea nulo.
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testSerializacionNulo() throws IOException,
			ClassNotFoundException {
		// A null object serializes to bytes that deserialize back to null, not to an exception.
		String archivo = null;
		byte[] serializado = ValidacionZalbetro.obtenerValidador()
				.serializacion(archivo);
		String obj_deserializado = (String) ValidacionZalbetro.obtenerValidador()
				.deserializacion(serializado, String.class);
		Assert.assertNull(obj_deserializado);
	}

	/**
	 * Método que comprueba la serialización y deserialización de un objeto vacio
	 * para posteriormente compararlo con el anterior objeto.
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testSerializacionVacio() throws IOException,
			ClassNotFoundException {
		String resultadoEsperado = "";
		byte[] serializado = ValidacionZalbetro.obtenerValidador()
				.serializacion("");
		String obj_deserializado = (String) ValidacionZalbetro.obtenerValidador()
				.deserializacion(serializado, String.class);
		Assert.assertEquals(resultadoEsperado, obj_deserializado);
	}

	/**
	 * Método que comprueba que la deserialización de un objeto con una clase
	 * distinta a la esperada lanza {@link InvalidClassException}.
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testSerializacionExcepcion() throws IOException,
			ClassNotFoundException {
		// Requesting a different class than the one serialized throws InvalidClassException, so
		// the cast and the assertion below never run.
		thrown.expect(InvalidClassException.class);
		File archivo = new File("Archivo");
		byte[] serializado = ValidacionZalbetro.obtenerValidador()
				.serializacion(archivo);
		Integer obj_deserializado = (Integer) ValidacionZalbetro.obtenerValidador()
				.deserializacion(serializado, Integer.class);
		Assert.assertEquals(archivo, obj_deserializado);
	}

	/**
	 * Permite realizar la validación de una inyección LDAP básica
	 */
	@Test
	public void testInyeccionLDAP() {
		// Filter encoding turns the parentheses into \28 and \29, while '&', '=', '%' and spaces
		// are left alone.
		String expect = "\\28&\\28USER = johnDoe\\29\\28&\\29";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarInyeccionLDAP(
						"(&(USER = johnDoe)(&)"));
	}

	
	/**
	 * Método que realiza una validación de un carácter de inyección LDAP.
	 */
	@Test
	public void testInyeccionLDAP2() {
		String resultadoEsperado = "\\28&\\28uid=%s\\29\\28userPassword=%s\\29\\29";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador()
				.validarInyeccionLDAP("(&(uid=%s)(userPassword=%s))"));

	}

	/**
	 * Método que realiza la validación de un carácter vacio.
	 */
	@Test
	public void testInyeccionLDAPVacio() {
		String resultadoEsperado = "";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarInyeccionLDAP(""));
	}

	/**
	 * Método que comprueba que una entrada nula lanza
	 * {@link NullPointerException}.
	 */
	@Test(expected = NullPointerException.class)
	public void testInyeccionLDAPExcepcion() {
		ValidacionZalbetro.obtenerValidador().validarInyeccionLDAP(null);
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN() {
		// DN encoding prefixes a backslash to '(', ')', '*' and quotes, while '&', '|', '@' and
		// '=' stay unescaped.
		String expect = "\\(&\\(USER = johnDoe\\)\\(&\\)";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarInyeccionLDAPDN(
						"(&(USER = johnDoe)(&)"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN2() {
		String expect = "admin\\*\\)\\(\\(|userpassword=\\*\\)";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("admin*)((|userpassword=*)"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN3() {
		String expect = "x\\' or name\\(\\)=\\'username\\' or \\'x\\'=\\'y";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("x' or name()='username' or 'x'='y"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN4() {
		String expect = "\\(&\\(sn=administrator\\)\\(password=\\*\\)\\)";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("(&(sn=administrator)(password=*))"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN5() {
		String expect = "\\(&\\(sn=administrator\\)\\(password=MYKE\\)\\)";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("(&(sn=administrator)(password=MYKE))"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN6() {
		String expect = "@\\*";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("@*"));
	}

	/**
	 * Método para la codificación de LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDN7() {
		String expect = "\\*\\)\\(uid=\\*\\)\\)\\(|\\(uid=\\*";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("*)(uid=*))(|(uid=*"));
	}

	/**
	 * Método para la codificación de un carácter NUL en LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDNNul() {
		Assert.assertEquals("a\\00b", ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("a\u0000b"));
	}

	/**
	 * Método que realiza la codificación de un carácter vacio en LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDNVacio() {
		String resultadoEsperado = "";
		Assert.assertEquals(resultadoEsperado, ValidacionZalbetro
				.obtenerValidador().validarInyeccionLDAPDN(""));
	}

	/**
	 * Método que realiza la codificación de un inicio o fin de línea en LDAP
	 * DN.
	 */
	@Test
	public void testInyeccionLDAPDNInicioFin() {
		// A leading '#' and a trailing space are escaped only at those positions, and inner spaces
		// stay as they are.
		String expect = "\\#\\(&\\(USER = johnDoe\\)\\(&\\)\\ ";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN("#(&(USER = johnDoe)(&) "));
	}

	/**
	 * Método que realiza la validación de una codificación de valor nulo en
	 * LDAP DN.
	 */
	@Test
	public void testInyeccionLDAPDNNull() {
		Assert.assertNull(ValidacionZalbetro.obtenerValidador()
				.validarInyeccionLDAPDN(null));
	}

	/**
	 * Método que realiza la validación de un path.
	 */
	@Test
	public void testPath() {
		// ".." removes the segment before it, so Users\Ref\..\foo.txt becomes Users\foo.txt.
		String expect = "C:\\Users\\foo.txt";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro.obtenerValidador().validarPath(
						"C:\\Users\\Ref\\..\\foo.txt"));
	}

	/**
	 * Método que realiza la validación de un path nulo.
	 */
	@Test
	public void testPathNull() {
		// A null path yields an empty string rather than an exception.
		String expect = "";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador()
				.validarPath(null));
	}

	/**
	 * Método que realiza la validación de un path.
	 */
	@Test
	public void testPathEncode() {
		// Hex entities in the path are decoded first, so &#x5c; becomes a backslash. The ".." is
		// normalized after that.
		String expect = "C:\\Users\\usuarioprueba\\Desktop\\foo.txt";
		Assert.assertEquals(
				expect,
				ValidacionZalbetro
						.obtenerValidador()
						.validarPath(
								"C&#x3a;&#x5c;Users&#x5c;usuarioprueba&#x5c;Desktop&#x5c;Ref&#x5c;..&#x5c;foo.txt"));
	}
}
