/*
 * JUnit 4 tests that pin the observable contract of the validator returned by
 * ValidacionZalbetro.obtenerValidador(), grouped by method: file-upload checks, whitelisting of OS
 * commands, checks on dynamic command arguments, header filtering, and XML validation against a
 * DTD or an XSD. Each test fetches the validator itself and keeps no fields, so the tests share no
 * state and can run in any order. The file and XML tests build absolute Windows-style paths, so
 * their outcomes depend on the files found at those locations on the machine running them.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbetro.excepcion.ValidadorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValidacionArchivosComandosEncabezadosTest {

	@Test
	public void validarCargaArchivoTamanioInvalido() throws ValidadorException {
		// File.separator is used between path parts, but the "C:" root makes this a Windows path;
		// on other systems the same string names a different, relative location.
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.txt");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".txt");

		// With the same file and whitelist, the tests below expect true for 26 with false and for
		// 1 with true, but false here for 0 with false. The third and fourth arguments therefore
		// work together as the size bound, and a bound of zero rejects this file.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 0, false);
		assertFalse(archivoValido);
	}

	@Test
	public void validarCargaArchivoTipoInvalido() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.txt");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".xml");

		// The file's ".txt" extension is not in a whitelist holding only ".xml", so a size of 23
		// that is otherwise acceptable does not rescue it.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 23, false);
		assertFalse(archivoValido);
	}

	@Test
	public void validarCargaArchivoTipoInvalidoEjecutableBL() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.exe");
		// A null whitelist does not throw here, and an ".exe" name is still rejected, so the call
		// must also reject some extensions when no whitelist is given.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, null, 23, false);
		assertFalse(archivoValido);
	}

	@Test
	public void validarCargaArchivoTipoInvalidoHTMLBL() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.html");
		// Same null-whitelist path as the executable case, with an ".html" name that is also
		// expected to be refused.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, null, 23, false);
		assertFalse(archivoValido);
	}

	/**
	 * Unlike validarComandosSO, this method does not guard a null file and lets a
	 * NullPointerException escape, and the test fixes that behaviour.
	 */
	@Test(expected = NullPointerException.class)
	public void validarCargaArchivoExcepcion() throws ValidadorException {
		com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarCargaArchivo(null, null, 0, false);
	}

	@Test
	public void validarCargaArchivoTamanioKB() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.txt");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".txt");

		// Same file and whitelist as the zero-size case; raising the bound to 26 with the flag
		// false flips the result to true.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 26, false);
		assertTrue(archivoValido);
	}

	@Test
	public void validarCargaArchivoTamanioMB() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples.txt");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".txt");

		// With the flag true, a bound of only 1 accepts the same file that a bound of 26 accepts
		// with the flag false, so the flag changes the unit the bound is read in.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 1, true);
		assertTrue(archivoValido);
	}

	@Test
	public void validarCargaArchivoNombreNoValido() throws ValidadorException {
		// The extension and bound match the passing MB case, so the rejection can only come from
		// the symbols in the base name.
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examp$66=+*les.txt");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".txt");

		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 1, true);
		assertFalse(archivoValido);
	}
	
	@Test
	public void validarCargaArchivoSinExtension() throws ValidadorException {
		final File archivo = new File("C:" + File.separator + "Users" + File.separator + "usuario01" + File.separator + "Desktop"
				+ File.separator + "examples");

		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add(".txt");

		// A name without a dot has no extension to match the whitelist.
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarCargaArchivo(archivo, listaBlanca, 1, true);
		assertFalse(archivoValido);
	}
	
	/*
	 * Pruebas unitarias para el metodo validarComandosSO
	 * */
	
	@Test
	public void validarComandosSO() {
		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add("ping -c 10 127.0.0.1");

		// The command equals the single whitelist entry character for character, and that exact
		// match is what makes it valid.
		final String comando = "ping -c 10 127.0.0.1";
		final boolean archivoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosSO(comando, listaBlanca);
		assertTrue(archivoValido);
	}

	@Test
	public void validarComandoSONoValido() {
		final List<String> listaBlanca = new ArrayList<>();
		listaBlanca.add("ping -c 10 127.0.0.1");

		// The command starts with the whitelisted entry but adds "; id", which is expected to
		// fail, so a prefix match against the whitelist is not enough.
		final String comando = "ping -c 10 127.0.0.1; id";
		final boolean comandoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosSO(comando, listaBlanca);
		assertFalse(comandoValido);
	}

	@Test
	public void validarComandosSOVacio() {
		final List<String> listaBlanca = new ArrayList<>();

		// Both the command and the whitelist are empty here, and the result is false rather than
		// an exception.
		final String comando = "";
		final boolean comandoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosSO(comando, listaBlanca);
		assertFalse(comandoValido);
	}

	@Test
	public void validarComandosSONulos() {
		// Null command and null whitelist return false without throwing, in contrast to the
		// null-argument tests for the other methods, which expect a NullPointerException.
		final boolean comandoValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosSO(null, null);
		assertFalse(comandoValido);
	}
	
	/*
	 * Pruebas unitarias para el metodo validarComandosDinamicosSO
	 * */
	
	@Test
	public void validarComandoDinamicoSONombreExtension() throws ValidadorException {
		final String nombreArchivo = "dir.txt";
		// An accepted name is returned unchanged rather than cleaned up, so the assertion compares
		// it with the input itself.
		final String nombreValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosDinamicosSO(nombreArchivo);
		assertEquals(nombreArchivo, nombreValido);
	}

	@Test
	public void validarComandoDinamicoSONombre() throws ValidadorException {
		final String nombreArchivo = "nombreArchivo";
		final String nombreValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosDinamicosSO(nombreArchivo);
		assertEquals(nombreArchivo, nombreValido);
	}

	@Test(expected = ValidadorException.class)
	public void validarComandoDinamicoSONoValidoEspacio() throws ValidadorException {
		// The only difference from the accepted "dir.txt" is a leading space, which is enough to
		// raise ValidadorException.
		final String nombreArchivo = " dir.txt";
		final String nombreValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosDinamicosSO(nombreArchivo);
		// This assertion only runs if no exception is thrown, and in that case the test fails
		// anyway because the expected exception never occurred.
		assertEquals(nombreArchivo, nombreValido);
	}

	@Test(expected = ValidadorException.class)
	public void validarComandoDinamicoSONoValido() throws ValidadorException {
		// Besides the leading space, this name carries a trailing option-like "-c" token, and it
		// too must raise ValidadorException.
		final String nombreArchivo = " dir.txt -c";
		final String nombreValido = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarComandosDinamicosSO(nombreArchivo);
		assertEquals(nombreArchivo, nombreValido);
	}

	/**
	 * A null argument surfaces as a NullPointerException, not as a ValidadorException.
	 */
	@Test(expected = NullPointerException.class)
	public void validarComandoDinamicoSOExcepcion() throws ValidadorException {
		com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarComandosDinamicosSO(null);
	}
	
	/*
	 * Pruebas unitarias para el metodo validarEncabezado
	 * */

	@Test
	public void validarEncabezadoCookies() {
		final String encabezado = "Wiley Hacker";
		// Letters and spaces alone pass through unchanged.
		final String encabezadoValidado = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarEncabezado(encabezado);
		assertEquals("Wiley Hacker", encabezadoValidado);
	}

	@Test
	public void validarEncabezadoCookiesCaracteresEspeciales() {
		// File.separator is backslash on Windows and slash elsewhere, and the expected output
		// drops both, so the test gives the same result on either platform.
		final String encabezado = "Wiley Hacker " + File.separator + " r " + File.separator + " nHTTP / 1.1 200 OK "
				+ File.separator + " r " + File.separator + " n ...";
		final String encabezadoValidado = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarEncabezado(encabezado);
		// In the expectation, the separators, "/", the digits and the dots are dropped, while
		// letters and spaces are kept. For example, " / 1.1 200 OK " becomes four spaces, then
		// "OK", then a space, and the trailing " n ..." ends as " n ".
		assertEquals("Wiley Hacker  r  nHTTP    OK  r  n ", encabezadoValidado);
	}

	@Test
	public void validarEncabezadoCookiesVacio() {
		// A header made only of a space comes back as that same space, so blank input is not
		// trimmed or rejected.
		final String encabezado = " ";
		final String encabezadoValidado = com.zalbetro.principal.ValidacionZalbetro.obtenerValidador()
				.validarEncabezado(encabezado);
		assertEquals(" ", encabezadoValidado);
	}

	/**
	 * A null header is not guarded and ends in a NullPointerException.
	 */
	@Test(expected = NullPointerException.class)
	public void validarEncabezadoCookiesNulo() {
		com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarEncabezado(null);
	}
	
	/*
	 * Pruebas unitarias para el metodo validarXmlDTD
	 * */
	
	@Test
	public void testValidarXMLDTD() throws ValidadorException {
		// The result depends on the document at this path conforming to the DTD it refers to, so
		// editing that file changes the outcome.
		assertTrue(com.zalbetro.principal.ValidacionZalbetro
				.obtenerValidador().validarXmlDTD("C:" + File.separator + "Users" + File.separator + "usuario02"
						+ File.separator + "Documents" + File.separator + "xml prueba" + File.separator + "prueba.xml"));
	}

	@Test
	public void testValidarXMLDTDxmlInvalido() throws ValidadorException {
		// An existing but nonconforming document yields false rather than an exception.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro
				.obtenerValidador().validarXmlDTD("C:" + File.separator + "Users" + File.separator + "usuario02"
						+ File.separator + "Documents" + File.separator + "xml prueba" + File.separator + "pruebaFake.xml"));
	}

	/**
	 * A path with no file behind it raises ValidadorException, so the assertFalse around the call
	 * is never checked.
	 */
	@Test(expected = ValidadorException.class)
	public void testValidarXMLDTDArchivoNoEncontrado() throws ValidadorException {
		assertFalse(com.zalbetro.principal.ValidacionZalbetro
				.obtenerValidador().validarXmlDTD("C:" + File.separator + "Users" + File.separator + "usuario02"
						+ File.separator + "Documents" + File.separator + "xml prueba" + File.separator + "prueba123.xml"));
	}

	@Test(expected = ValidadorException.class)
	public void testValidarXMLDTDXmlVacio() throws ValidadorException {
		// An empty path is handled like an unreadable file and raises ValidadorException.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlDTD(""));
	}
	
	/*
	 * Pruebas unitarias para el metodo validarXmlXSD
	 * */

	@Test
	public void testValidarXMLXSD() throws ValidadorException {
		// Both the document and the schema are read from disk, and true requires the document to
		// conform to the schema.
		assertTrue(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD("C:" + File.separator
				+ "Users" + File.separator + "usuario02" + File.separator + "Documents" + File.separator + "xml prueba"
				+ File.separator + "pruebaxsd.xml",
				"C:" + File.separator + "Users" + File.separator + "usuario02" + File.separator + "Documents"
						+ File.separator + "xml prueba" + File.separator + "validacionxsd.xsd"));
	}

	@Test
	public void testValidarXMLXSDError() throws ValidadorException {
		// Pairing the same document with a different schema yields false, which shows the result
		// depends on the schema as well as on the document.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD("C:" + File.separator
				+ "Users" + File.separator + "usuario02" + File.separator + "Documents" + File.separator + "xml prueba"
				+ File.separator + "pruebaxsd.xml",
				"C:" + File.separator + "Users" + File.separator + "usuario02" + File.separator + "Documents"
						+ File.separator + "xml prueba" + File.separator + "validacionxsdFake.xsd"));
	}

	@Test
	public void testValidarXMLXSDArchivoNoEncontrado() throws ValidadorException {
		// Unlike validarXmlDTD, a document and schema that cannot be found give false here instead
		// of raising ValidadorException.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro
				.obtenerValidador().validarXmlXSD("C:" + File.separator + "Users" + File.separator + "usuario02"
						+ File.separator + "Documents" + File.separator + "xml prueba" + File.separator + "prueba123.xml",
						"C:" + File.separator + "Users" + File.separator + "usuario02" + File.separator + "Documents"
								+ File.separator + "xml prueba" + File.separator + "validacion123.xsd"));
	}

	@Test(expected = ValidadorException.class)
	public void testValidarXMLXSDNull() throws ValidadorException {
		// A null schema path raises ValidadorException, whereas a schema that is merely missing
		// returns false.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD("C:" + File.separator
				+ "Users" + File.separator + "usuario02" + File.separator + "Documents" + File.separator + "xml prueba"
				+ File.separator + "pruebaxsd.xml", null));
	}

	@Test(expected = ValidadorException.class)
	public void testValidarXMLXSDXmlNull() throws ValidadorException {
		// A null document path also raises ValidadorException, the same way a null schema path
		// does.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD(null,
				"C:" + File.separator + "Users" + File.separator + "usuario02" + File.separator + "Documents"
						+ File.separator + "xml prueba" + File.separator + "validacionxsd.xsd"));
	}

	@Test(expected = ValidadorException.class)
	public void testValidarXMLXSDVacio() throws ValidadorException {
		// An empty schema path raises ValidadorException, just as a null one does.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD("C:" + File.separator
				+ "Users" + File.separator + "usuario02" + File.separator + "Documents" + File.separator + "xml prueba"
				+ File.separator + "pruebaxsd.xml", ""));
	}

	@Test(expected = ValidadorException.class)
	public void testValidarXMLXSDXmlVacio() throws ValidadorException {
		// An empty document path raises ValidadorException too, so only non-empty paths that fail
		// to resolve come back as false.
		assertFalse(com.zalbetro.principal.ValidacionZalbetro.obtenerValidador().validarXmlXSD("",
				"C:" + File.separator + "Users" + File.separator + "usuario02" + File.separator + "Documents"
						+ File.separator + "xml prueba" + File.separator + "validacionxsd.xsd"));
	}

}
