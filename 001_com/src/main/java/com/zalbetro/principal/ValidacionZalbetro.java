package com.zalbetro.principal;

import com.zalbetro.interfaz.Validador;
import com.zalbetro.interfaz.impl.ValidadorImpl;
import com.zalbetro.seguridad.ConfiguracionSeguridadValidacion;
import com.zalbetro.seguridad.impl.ConfiguracionSeguridadValidacionDefecto;

/**
 * Clase encargada de proporcionar la instancia de la clase ValidadorImpl, y
 * poder realizar la validación del dato sensible.
 */
public final class ValidacionZalbetro {
	/**
	 * Instancia de la clase {@link ConfiguracionSeguridadValidacion}.
	 */
	private static volatile ConfiguracionSeguridadValidacion overrideConfig = null;

	/**
	 * Constructor.
	 */
	private ValidacionZalbetro() {
	}

	/**
	 * Permite obtener la instancia de la clase de configuración de seguridad,
	 * para el proceso de una validación.
	 * 
	 * @return {@link ConfiguracionSeguridadValidacion}
	 */
	public static ConfiguracionSeguridadValidacion configuracionSeguridad() {
		// Read the volatile field once into a local so the null check and the return see the same
		// value, even if override runs on another thread in between.
		ConfiguracionSeguridadValidacion override = overrideConfig;
		if (override != null) {
			return override;

		}
		return ConfiguracionSeguridadValidacionDefecto.getInstance();
	}

	/**
	 * Permite realizar el override de la configuración por defecto, si se
	 * realiza el override, las configuraciones por defecto no se tomarán en
	 * cuenta.
	 * 
	 * @param config
	 *            configuración a implementar.
	 */
	public static void override(ConfiguracionSeguridadValidacion config) {
		// Passing null removes the override, and configuracionSeguridad falls back to the default
		// instance again.
		overrideConfig = config;
	}

	/**
	 * Permite obtener la instancia de la clase {@link ValidadorImpl}.
	 * 
	 * @return Instancia de la clase {@link ValidadorImpl}.
	 */
	public static Validador obtenerValidador() {
		return ValidadorImpl.getInstance();
	}
}
