/*
 * JUnit 4 tests for the validator returned by ValidacionZalbetro.obtenerValidador(), covering four
 * checks. Redirect targets are checked against a regular expression or an exact whitelist. SSRF
 * checks match a java.net.URL against an expected protocol, an expected host and a whitelist of
 * paths. Null checks cover strings and lists, and SQL input is escaped. Each test builds its own
 * inputs and makes one assertion, so no state is shared and the tests can run in any order.
 */
package test;

import com.zalbetro.principal.ValidacionZalbetro;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class ValidacionRedireccionSSRFNulosSQLTest {
	
	// redirect
	/**
	 * Class test redireccion valida
	 *
	 */
	@Test
	public void testRedireccionValida() {
		String url = "https://www.banco.example";
    	String pattern ="^https:\\/\\/(.*\\.(example$))";
		Assert.assertEquals(true,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,pattern));
	}
	
	/**
	 * Class test redireccion no valida
	 *
	 */
	@Test
	public void testRedireccionNoValida() {
		// Only the scheme differs from the valid case, so the literal "https:" at the start of the
		// pattern is what makes this fail.
		String url = "http://www.banco.example";
    	String pattern ="^https:\\/\\/(.*\\.(example$))";
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,pattern));
	}
	
	
	/**
	 * Class test redireccion, cadenas de texto nulas
	 *
	 */
	@Test
	public void testRedireccionNulos() {
		String url = null;
    	String pattern =null;
		// Both arguments are null, and the test expects false rather than an exception, so callers
		// may pass unchecked input.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,pattern));
	}
	
	/**
	 * class test Redireccion valida contra lista blanca
	 *
	 */
	@Test
	public void testRedireccionValidaLista() {
		String url = "https://www.banco.example";
    	List<String> listaBlanca = new ArrayList<>();
    	listaBlanca.add("https://www.banco.example");
    	listaBlanca.add("https://www.google.com");
    	listaBlanca.add("https://www.yahoo.com");
		// The URL is an exact entry of the whitelist; the other two entries show that a match
		// against any one entry is enough.
		Assert.assertEquals(true,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,listaBlanca));
	}
	
	/**
	 * class test Redireccion contra lista blanca, no valida
	 *
	 */
	@Test
	public void testRedireccionNoValidaLista() {
		// The host does not appear in the list, so the redirect is refused even though the scheme
		// is https.
		String url = "https://www.sitiomalisioso.com";
    	List<String> listaBlanca = new ArrayList<>();
    	listaBlanca.add("https://www.banco.example");
    	listaBlanca.add("https://www.google.com");
    	listaBlanca.add("https://www.yahoo.com");
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,listaBlanca));
	}
	/**
	 * testRedireccionListaNulos
	 *
	 */
	@Test
	public void testRedireccionListaNulos() {
    	List<String> listaBlanca = new ArrayList<>();
		// A null URL against an empty list is expected to give false without throwing.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(null,listaBlanca));
	}
	
	/**
	 * testRedireccionListaNulos
	 *
	 */
	@Test
	public void testRedireccionListaNulos2() {
    	List<String> listaBlanca = null;
		// Both the URL and the list are null; the result is still false.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(null,listaBlanca));
	}
	
	/**
	 * testRedireccionListaNulos
	 *
	 */
	@Test
	public void testRedireccionListaNulos3() {
		String url = "https://www.banco.example";
    	List<String> listaBlanca = null;
		// A well-formed https URL with a null whitelist is refused, so a missing whitelist means
		// no redirect is allowed.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarRedireccion(url,listaBlanca));
	}
	
	
	//SSRF
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRF() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/ventas");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		Assert.assertEquals(true,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFBadProtocol() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/ventas");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		// The URL uses https but "http" is expected, so a protocol mismatch alone gives false.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"http","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFBadHost() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/ventas");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		// The path and protocol match, so the host mismatch alone causes the rejection.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.malicioso.com"));
    }
    
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFBadlista() throws MalformedURLException {
    	// The path "/badPage" is not in the list holding only "/ventas", so the path check fails.
    	URL url = new  URL("https://www.banco.example/badPage");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFNullLista() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/badPage");
    	List<String> listaBlancaFile = null;
		// With a null path list the request is refused rather than allowed.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFListaVacia() throws MalformedURLException {
    	// A URL that ends in a bare slash has the path "/", which matches the single "/" entry, so
    	// the root path can be whitelisted explicitly.
    	URL url = new  URL("https://www.banco.example/");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/");
		Assert.assertEquals(true,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test(expected = MalformedURLException.class)
    public void testSSRFUrlMalFormada() throws MalformedURLException {
    	// The java.net.URL constructor throws MalformedURLException for a string with no protocol,
    	// so the validator is never called; the expected attribute on the annotation is what makes
    	// the test pass.
    	URL url = new  URL("httwwwbancoexample");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/");
		Assert.assertEquals(true,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https","www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFNullProtocol() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/ventas");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		// A null expected protocol gives false, not a NullPointerException.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,null,"www.banco.example"));
    }
    /**
     * 
     * @throws MalformedURLException
     */
    @Test
    public void testSSRFNullhost() throws MalformedURLException {
    	URL url = new  URL("https://www.banco.example/ventas");
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		// A null expected host is likewise refused.
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(url,listaBlancaFile,"https",null));
    }

    /**
     * No URL is constructed here, so the method needs no throws clause; a null URL is expected to
     * give false.
     */
    @Test
    public void testSSRFNullURL() {
    	List<String> listaBlancaFile = new ArrayList<>();
    	listaBlancaFile.add("/ventas");
		Assert.assertEquals(false,ValidacionZalbetro.obtenerValidador(). validarPeticionSSRF(null,listaBlancaFile,"https",null));
    }

    
    ////NULOS
    /**
     * class test valida Nulos
     *
     */
	@Test
	public void testNullTrue() {
		String prueba = null;
		// The variable is typed String, so the String overload receives the null and reports true.
		Assert.assertTrue(ValidacionZalbetro.obtenerValidador().validarNulo(prueba));
	}

	/**
	 * class test valida no Nulos
	 *
	 */
	@Test
	public void testAlfanumericosFalse() {
		String prueba = "asdkhgmnxbciuwyer67523489";
		Assert.assertFalse(ValidacionZalbetro.obtenerValidador().validarNulo(prueba));

	}
	/**
	 * Vacíos 
	 *
	 */
	@Test
	public void testVacioFalse() {
		// An empty string gives false, so only a true null counts as null for strings, not a zero
		// length.
		String prueba = "";
		Assert.assertFalse(ValidacionZalbetro.obtenerValidador().validarNulo(prueba));

	}

	@Test
	public void testNullTrueParametro() {
		// With a bare null literal the compiler picks the overload; testNullTrue passes a variable
		// typed as String instead.
		Assert.assertTrue(ValidacionZalbetro.obtenerValidador().validarNulo(null));
	}
	
	
	/**
	 * ArrayList not null
	 *
	 */
	@Test
	public void testArrayListNotNull() {
		ArrayList<String> cars = new ArrayList<>();
		cars.add("Volvo");
		cars.add("BMW");
		
		// A list with two elements is not reported as null.
		Assert.assertFalse(ValidacionZalbetro.obtenerValidador().validarNulo(cars));
	}
	/**
	 * LinkedList
	 *
	 */
	@Test
	public void testLinkedListNotNull() {
		// LinkedList
		LinkedList<String> listLink = new LinkedList<String>();
		listLink.add("Steve");
		listLink.add("Carl");
		// Same check with a LinkedList, showing that the list type does not change the result.
		Assert.assertFalse(ValidacionZalbetro.obtenerValidador().validarNulo(listLink));
	}
	/**
	 * Vector
	 *
	 */
	@Test
	public void testVectorNotNull() {
		// Vector
		Vector<String> v = new Vector<String>();
		v.addElement("uno");
		v.addElement("dos");
		// Same check with a Vector filled through addElement.
		Assert.assertFalse(ValidacionZalbetro.obtenerValidador().validarNulo(v));
	}

	/**
	 * List Vacía
	 *
	 */
	@Test
	public void testListVacia() {
		ArrayList<String> cars = new ArrayList<String>();
		// An empty list gives true, unlike the empty string in testVacioFalse, so for lists
		// emptiness counts as null.
		Assert.assertTrue(ValidacionZalbetro.obtenerValidador().validarNulo(cars));

	}

	
	
	
	/// SQL INJECTION
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL() {
		// Each single quote is doubled: the input has four quotes and the result has eight, and
		// spaces and the equals sign are left as they are.
		String expect="'' OR '''' = ''";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' OR '' = '"));
		
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL2() {
		// The quotes around each x are doubled as well, so "'x'" becomes "''x''".
		String expect="'' OR ''x''=''x";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' OR 'x'='x"));
		
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL3() {
		String expect="1'' ORDER BY 1--+";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("1' ORDER BY 1--+"));
		
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL4() {
		// Besides quote doubling, each semicolon becomes a period: "';WAITFOR" turns into
		// "''.WAITFOR". Parentheses, asterisks, URL-encoded text such as %2c and the CRLF line
		// breaks stay unchanged.
		String expect=",(select * from (select(sleep(10)))a)\r\n" + 
				"%2c(select%20*%20from%20(select(sleep(10)))a)\r\n" + 
				"''.WAITFOR DELAY ''0:0:30''--";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL(",(select * from (select(sleep(10)))a)\r\n" + 
				"%2c(select%20*%20from%20(select(sleep(10)))a)\r\n" + 
				"';WAITFOR DELAY '0:0:30'--"));
		
	}
	
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL5() {
		String expect="'' AND MID(VERSION(),1,1) = ''5";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' AND MID(VERSION(),1,1) = '5"));
		
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL6() {
		String expect="'' and 1 in (select min(name) from sysobjects where xtype = ''U'' and name > ''.'') --";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' and 1 in (select min(name) from sysobjects where xtype = 'U' and name > '.') --"));
		
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL7() {
		// Same two rules: "');" becomes "'').", and the closing parenthesis is kept.
		String expect="'').waitfor delay ''0:0:5''--";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("');waitfor delay '0:0:5'--"));
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL8() {
		// The comma, parentheses and trailing # are kept; only the leading quote is doubled.
		String expect="'' or benchmark(10000000,MD5(1))#";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' or benchmark(10000000,MD5(1))#"));
	}
	
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL9() {
		// Mixed-case keywords are kept exactly, since the escaping works on characters, not on SQL
		// words.
		String expect="'' AnD SLEEP(5) ANd ''1";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("' AnD SLEEP(5) ANd '1"));
	}
	
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL10() {
		// Input without a leading quote is escaped the same way. The || operators and the trailing
		// -- comment stay as they are.
		String expect="UNION ALL SELECT ''INJ''||''ECT''||''XXX'',2,3,4,5,6,7,8--";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("UNION ALL SELECT 'INJ'||'ECT'||'XXX',2,3,4,5,6,7,8--"));
	}
	
	/**
	 * Class test inyeccion SQL
	 *
	 */
	@Test
	public void testValidarSQL11() {
		// A quote inside a value such as "admin'" is doubled in the same way as the others.
		String expect="admin'') or ''1''=''1";
		Assert.assertEquals(expect, ValidacionZalbetro.obtenerValidador().validarInyeccionSQL("admin') or '1'='1"));
	}
	
	
	
}
