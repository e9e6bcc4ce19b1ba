package com.zalbetro.interfaz;

import com.zalbetro.excepcion.ValidadorException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * La clase que valida todas las posibles entradas de datos con  
 * Riesgo potencial de inyeccion e insercion de parametros a los WS.
 *
 */
public interface Validador {

	/**
	 * Metodo para validar la entrada de datos en aplicaciones web y evitar ataques Cross Site 
	 * Scripting (XSS). Las posibles
	 * entradas son en cualquier campo de texto para mandar informacion programada por el usuario ejemplo
	 * TXT, RTF, WYSIWYG.
	 * @param input las cadenas escritas por el usuario para ingresar datos
	 * @return String con el dato ya validado.
	 */
	public String validarXSS(String input);

	/**
	 * Metodo para validar la entrada de datos que se realicen en algun cuadro de texto
	 * en el cual el usuario sea el encargado de programar (XSS DOM)
	 * @param input las cadenas escritas por el usuario para ingresar datos
	 * @return String con el dato ya validado.
	 */
	public String validarXSSDOM(String input);

	/**
	 * Metodo para validar las cadenas donde se tiene comunicacion con un protocolo LDAP
	 * @param input la cadena del usuario
	 * @return la cadena tratada correctamente
	 */
	public String validarInyeccionLDAP(String input);
	
	/**
	 * Metodo para validar las cadenas donde se tiene comunicacion con un protocolo LDAPDN
	 * @param input la cadena del usuario
	 * @return la cadena tratada correctamente
	 */
	public String validarInyeccionLDAPDN(String input);
	
	/*
	 * Validadores para evitar o prevenir Remote Code Execution (RCE)
	 */
	/**
	 * Metodo para validar la ruta de un archivo evitando traversal directory.
	 * @param fileName nombre del archivo
	 * @return path del directorio para guardar archivo.
	 */
	public String validarPath(String fileName);

	/**
	 * Metodo para serializar objetos
	 * @param objeto 
	 * @return objeto serializado
	 * @throws IOException
	 */
	public byte[] serializacion(Object objeto) throws IOException;

	/**
	 * Metodo para deserializar objetos de forma segura
	 * @param buffer en byte[] que se va deserializar
	 * @param clazz Clase del objeto a deserializar
	 * @return el objeto ya deserializado de forma segura
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public Object deserializacion(byte[] buffer, Class<?> clazz) throws IOException, ClassNotFoundException;

	/**
	 * Metodo para validar cuando se ejecuta un script de forma dinamica y evitar ataques por mecanismos 
	 * de ejecución de código mediante pre ejecución del comando o usando unión lógica de instrucciones SQL. 
	 * Se puede restringir el acceso a la funcionalidad de evaluación del código, por ejemplo utilizando la 
	 * directiva, java.lang.RuntimePermission "createClassLoader", en un fichero java.policy.
	 * @param entrada
	 * @return String validado
	 */
	public String validarInyeccionDinamica(String entrada);

	/**
	 * Metodo para evitar redireccionamientos maliciosos. Si una aplicación debe ser redirigida desde parte 
	 * del cliente se debe de implementar una lista blanca, las cuales deben de ser las URL's permitidas.
	 * @param url String la redireccion que se quiere hacer
	 * @param patron patron para hacer la validacion
	 * @return confirma la validacion
	 */
	public boolean validarRedireccion(String url, String patron);

	/**
	 * Metodo para evitar redireccionamientos maliciosos. Si una aplicación debe ser redirigida desde parte 
	 * del cliente se debe de implementar una lista blanca, las cuales deben de ser las URL's permitidas.
	 * @param url String la redireccion que se quiere hacer
	 * @param listaBlanca la lista de direcciones permitidas para hacer el redireccionamiento
	 * @return confirma la validacion
	 */
	public boolean validarRedireccion(String url, List<String> listaBlanca);
	
	
	/**
	 * In ValidadorImpl this returns true only when the URL's protocol and host equal protocolo and
	 * dominio and its getFile() value (path plus any query string) equals one entry of
	 * listaBlancaFile. The host and file comparisons are exact and case-sensitive with no
	 * normalisation, so "/a" and "/a/" differ. The port is not compared. Any null argument or an
	 * empty list returns false, and no connection is opened.
	 */
	public boolean validarPeticionSSRF(URL entradaURL, List<String> listaBlancaFile, String protocolo, String dominio);
	
	/**
	 * Metodo para evitar la entrada de datos nulos
	 * @param objeto
	 * @return
	 */
	public boolean validarNulo(Object objeto);
	
	/**
	 * In ValidadorImpl the input is encoded by CodecBaseDatos, leaving only the space character
	 * unencoded. Unlike validarXSS, it does not go through the repeated decoding step first.
	 */
	public String validarInyeccionSQL(String inyeccionSQL);
	
	/**
	 * Metodo para validar la entrada de un archivo XML mediante un archivo XSD, confirmando su validacion
	 * @param pathXml
	 * @param pathXSD
	 * @return
	 * @throws ValidadorException
	 */
	public boolean validarXmlXSD(String pathXml, String pathXSD) throws ValidadorException;
	
	/**
	 * Metodo para validar la entrada de un archivo XML mediante un archivo DTD, confirmando su validacion
	 * @param pathXml
	 * @return
	 * @throws ValidadorException
	 */
	public boolean validarXmlDTD(String pathXml) throws ValidadorException;
	
	/**
	 * Metodo para validar la carga de un archivo
	 * @param file
	 * @param listaBlanca
	 * @param limiteTamanioArchivo
	 * @param tamanioMB
	 * @return
	 * @throws ValidadorException
	 */
	public boolean validarCargaArchivo(File file, List<String> listaBlanca, int limiteTamanioArchivo, boolean tamanioMB) throws ValidadorException;
	
	/**
	 * Metodo para hacer comandos dentro de un sistema operativo con una lista blanca
	 * @param comando que se va a ejecutar
	 * @param listaBlanca pueden que ser los comandos permitidos para ejecutar
	 * @return la confirmacion de la validacion
	 */
	public boolean validarComandosSO(String comando, List<String> listaBlanca);
	
	/**
	 * Metodo para validar la entra de un comando dentro de un sistema operativo verficando que no se ingresen
	 * caracteres peligrosos en la ejecucion
	 * @param comando que se va a ejecutar
	 * @return
	 * @throws ValidadorException
	 */
	public String validarComandosDinamicosSO(String comando) throws ValidadorException;
	
	/**
	 * Metodo para validar la creacion de un encabezado limpiando caracteres especiales
	 * @param encabezado
	 * @return el encabezado validado
	 */
	public String validarEncabezado(String encabezado);
}
