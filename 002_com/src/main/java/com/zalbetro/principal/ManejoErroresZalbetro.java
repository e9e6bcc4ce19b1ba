package com.zalbetro.principal;

import com.zalbetro.interfaz.ManejadorErrores;
import com.zalbetro.interfaz.impl.ManejadorErroresImpl;
import com.zalbetro.seguridad.ConfiguracionSeguridadErrores;
import com.zalbetro.seguridad.impl.ConfiguracionSeguridadErroresDefecto;

/**
 * Utileria singleton que
 * usa implementaciones
 * especificas de los módulos necesarios, para proveer una configuración
 * de utilerias de modulos de manejos de errores seguros en toda la aplicación
 * La configuración puede ser modificada, por omisión se usan los módulos
 * por defecto
 */
public final class ManejoErroresZalbetro {
	
	/**
	 * Nombre complemnto de clase que implementa
	 * ConfiguracionSegurdadErrores para esta ejecución
	 */
	private static String nombreConfiguracionSeguridadImpl =   
		"com.zalbetro.seguridad.impl.ConfiguracionSeguridadErroresDefecto";

	/**
	 * Private constructor: this class is only used through its static methods.
	 */
	private ManejoErroresZalbetro(){}
	
	/**
	 * El usuario de este modulo debe ejecutar al 
	 * inicio solo una vez este metodo, para setear
	 * las implementaciones a usar para el manejo de errores
	 * @param nombreComplementoConfiguracionSeguridadImpl
	 */
	public static String inicializar(String nombreComplementoConfiguracionSeguridadImpl){
		// Returns the previous class name so the caller can restore it later.
		String oldValue = ManejoErroresZalbetro.nombreConfiguracionSeguridadImpl;
		ManejoErroresZalbetro.nombreConfiguracionSeguridadImpl = 
			nombreComplementoConfiguracionSeguridadImpl;
		return oldValue;
	}
	
	private static volatile ConfiguracionSeguridadErrores overrideConfig = null;

	/**
	 * Devuelve la configuración de
	 * seguridad por omisión o configurada
	 * por el usuario
	 */
	public static ConfiguracionSeguridadErrores configuracionSeguridad(){
		// Reads the volatile field once, so the null check and the return use the same value even
		// if override runs concurrently.
		ConfiguracionSeguridadErrores override = overrideConfig;
		if(override != null){
			return override;
		}
		else{
			return ConfiguracionSeguridadErroresDefecto.getInstance();
		}
	}
	
	/**
	 * Passing null makes configuracionSeguridad fall back to the default singleton again.
	 */
	public static void override(ConfiguracionSeguridadErrores config){
		overrideConfig = config;
	}
	
	public static ManejadorErrores obtenerManejador(){
		return ManejadorErroresImpl.getInstance();
	}
	
}
