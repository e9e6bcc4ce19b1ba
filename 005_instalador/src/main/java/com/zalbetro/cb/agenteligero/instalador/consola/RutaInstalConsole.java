/*
 * Asks for the folder where the agent will be installed, stores it in the shared configuration and
 * then opens ModoEjecuConsole. A path is read again while it ends in one of the listed characters
 * or does not exist. If the folder already holds an agent install, the user must answer S to keep
 * that path.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;

public final class RutaInstalConsole extends ConstanteConsole {
	
	/**
	 * final String. Nombre del modulo actual
	 */
	public static final String MODULO = "RutaInstalConsole";
	
	
	/**
	 * Inicia el proceso de configuración de ruta de instalacion
	 *
	 * @param conf ConfiguracionInstalador
	 */
	public void inicio(ConfiguracionInstalador conf) {
		imprimir(CABECERA);
		callLog.getLoggerInfo(MODULO, "Sección de proceso de selección de ruta de instalación", "I1-inicio");
		
		con = conf;
		
		boolean directorioValido = false;
		do {			
			imprimir("\nIngrese la ruta donde se realizará la instalación:");
			
			boolean rutaValida = false;
			String rutaInstal;
			do {
				rutaInstal = readNextLine();
				// Rejects a path whose end matches any listed string. The slash-backslash entry is
				// a two-character pair, not a single character, and the check looks only at the
				// end of the text.
				if(!rutaInstal.endsWith(";") && !rutaInstal.endsWith(":") && !rutaInstal.endsWith("|") && !rutaInstal.endsWith("\"")
						&& !rutaInstal.endsWith("-") && !rutaInstal.endsWith("+") && !rutaInstal.endsWith("*") && !rutaInstal.endsWith("/\\")
						&& !rutaInstal.endsWith("!") && !rutaInstal.endsWith("°") && !rutaInstal.endsWith("<") && !rutaInstal.endsWith(">")
						&& !rutaInstal.endsWith("´") && !rutaInstal.endsWith("¡") && !rutaInstal.endsWith("?") && !rutaInstal.endsWith("¿"))
					rutaValida = true;
				else
					callLog.getLoggerError(MODULO, "No ingresar caracteres especiales al final de la ruta de instalación", "E1-read");
			} while(!rutaValida);
			
			//valida si el directorio existe
			if(!Utils.validarExistenciaDirectorio(rutaInstal))
                            imprimir("El directorio especificado no existe o no es válido");
			else {
				if(utilerias.validarDirectoriosAgente(rutaInstal)) {
					imprimir("Parece que ya existe una instalación del Agente en el directorio.\nSe sustituirán todos los archivos ¿Desea continuar? (S/N):");
					String resp = readNextLine();
					// Any answer other than S, ignoring case, restarts the outer loop and asks for
					// a new path.
					if(!"S".equalsIgnoreCase(resp))
						continue;
				}
				
				con.setDirectorioInstalacion(rutaInstal);
				directorioValido = true;
			}
		} while(!directorioValido);
		
		new ModoEjecuConsole().inicio(con);
	}
}
