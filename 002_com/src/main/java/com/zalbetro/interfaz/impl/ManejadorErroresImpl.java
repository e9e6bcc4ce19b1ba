package com.zalbetro.interfaz.impl;

import com.zalbetro.excepcion.ManejoErroresException;
import com.zalbetro.interfaz.ManejadorErrores;
import com.zalbetro.principal.ValidacionZalbetro;

/**
 * Implementación del manejo de errores seguro: evita la inyección en los
 * logs cambiando los saltos de línea por '_' y, si se pide, codificando la
 * cadena con la codificación HTML de validarXSS.
 */
public class ManejadorErroresImpl implements ManejadorErrores {

	private static volatile ManejadorErrores instance = null;

	public static ManejadorErrores getInstance() {
		if (instance == null) {
			synchronized (ManejadorErroresImpl.class) {
				if (instance == null) {
					instance = new ManejadorErroresImpl();
				}
			}
		}
		return instance;
	}

	private ManejadorErroresImpl() {
	}

	/**
	 * Una entrada nula o vacía devuelve "" sin sufijo.
	 */
	public String logSeguro(String entrada, boolean encodear) throws ManejoErroresException {
		if (entrada == null || entrada.isEmpty()) {
			return "";
		}
		String salida = entrada.replace('\r', '_').replace('\n', '_');
		if (encodear) {
			salida = ValidacionZalbetro.obtenerValidador().validarXSS(salida) + " (Codificado)";
		}
		return salida;
	}
}
