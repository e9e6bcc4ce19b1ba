/*
 * Lazily creates one shared default configuration, using double-checked locking so only early
 * callers contend for the class lock.
 */
package com.zalbetro.seguridad.impl;

import com.zalbetro.seguridad.ConfiguracionSeguridadErrores;

/**
 * Implementa el "singleton pattern" para obtener
 * una implementación de un
 * ConfiguracionSeguridadErrores por omisión
 */
public class ConfiguracionSeguridadErroresDefecto implements
		ConfiguracionSeguridadErrores {

	/**
	 * volatile lets threads that read the field outside the synchronized block see the fully
	 * constructed instance.
	 */
	private static volatile ConfiguracionSeguridadErrores instance = null;
	
	public static ConfiguracionSeguridadErrores getInstance(){
		if(instance == null){
			synchronized (ConfiguracionSeguridadErroresDefecto.class) {
				if(instance == null){
					instance = new ConfiguracionSeguridadErroresDefecto();
				}				
			}
		}
		return instance;
	}
	
	private ConfiguracionSeguridadErroresDefecto(){
		
	}

}
