package com.zalbetro.seguridad.impl;

import com.zalbetro.seguridad.ConfiguracionSeguridadValidacion;

/**
 * Clase encargada de definir la configuración por defecto para la seguridad de
 * los campos o datos.
 */
public class ConfiguracionSeguridadValidacionDefecto implements
		ConfiguracionSeguridadValidacion {

	/**
	 * Instancia de la clase.
	 */
	private static volatile ConfiguracionSeguridadValidacion instance = null;

	/**
	 * Método constructor.
	 * 
	 */
	public ConfiguracionSeguridadValidacionDefecto() {
	}

	/**
	 * Obtención de la instancia.
	 * 
	 * @return instancia
	 */
	public static ConfiguracionSeguridadValidacion getInstance() {
		// This is double-checked locking, which relies on the field being volatile so no thread
		// sees a partly built instance. The public constructor still allows other instances.
		if (instance == null) {
			synchronized (ConfiguracionSeguridadValidacionDefecto.class) {
				if (instance == null) {
					instance = new ConfiguracionSeguridadValidacionDefecto();
				}
			}
		}
		return instance;
	}

}
