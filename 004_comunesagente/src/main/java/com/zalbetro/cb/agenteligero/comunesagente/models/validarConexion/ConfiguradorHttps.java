/*
 * Points the JVM's default TLS trust store at a JKS file that lies under a fixed parent directory,
 * after checking that the file exists. The constructor fixes the directory.
 * inicializaPropiedadesHttps reads the file name and password from the given properties and sets
 * them as system properties. Those settings are process-wide, so they reach every later HTTPS
 * connection in the JVM that relies on the default SSL settings.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.validarConexion;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

/**
 * Clase que maneja el JKS con todos los certificados necesarios.
 */
public class ConfiguradorHttps {

	private static final String MODULO = "ConfiguradorHttps";
	
	private final CallLog callLog = new CallLog();
	
	private final String directorioPadre;

	public ConfiguradorHttps(String directorioPadre) {
		this.directorioPadre = directorioPadre;
	}
	/**
	 * Método que inicializa las propiedades de https
	 * @throws FileNotFoundException No se ha encontrado el archivo JKS
	 */
	public void inicializaPropiedadesHttps(Properties properties) throws FileNotFoundException {
		callLog.getLoggerInfo( MODULO, "Configurando propiedades de sistema para la comunicación https", "I1-inicializaPropiedadesHttps");
	 	// A missing or blank key gives "", so the path becomes the directory plus "/". That is not
	 	// a regular file, so the check below throws FileNotFoundException.
	 	String almacenCertificados = properties.getProperty("conexion.almacen.certificados.servidor", "").trim();
	 	String passAlmacenCertificados = properties.getProperty("conexion.pass.certificados.servidor").trim();
		// For example, "/opt/agente" and "certs/servidor.jks" give
		// "/opt/agente/certs/servidor.jks".
		String strAlmacenCertificados = directorioPadre + "/" + almacenCertificados;

			 
		File fileAlmacenCertificados = new File(strAlmacenCertificados);
		// isFile rejects directories, which is what a blank store name resolves to.
		if(fileAlmacenCertificados.exists() && fileAlmacenCertificados.isFile()) {
						
	 		System.setProperty("javax.net.ssl.trustStore",strAlmacenCertificados);
	 		System.setProperty("javax.net.ssl.trustStorePassword", passAlmacenCertificados);
	 		
	 		callLog.getLoggerInfo( MODULO, "Termina configurando propiedades de sistema para la comunicación https", "I1-inicializaPropiedadesHttps");
		}else {
		 	  callLog.getLoggerError( MODULO, "No se ha encontrado el archivo JKS", "E1-inicializaPropiedadesHttps");
		 	  throw new FileNotFoundException("No se ha encontrado el archivo JKS en la ruta "+ strAlmacenCertificados + " por lo que no se puede configurar la conexión HTTPS");
		}
		
	 }

}
