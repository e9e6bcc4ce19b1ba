package com.zalbetro.utilidades;

import java.util.Collection;

/**
 * Utilerías para la validación de datos nulos.
 */
public final class NullSafe {

	private NullSafe() {
	}

	/**
	 * @param obj objeto a revisar
	 * @return true si el objeto es nulo
	 */
	public static boolean esNulo(Object obj) {
		return obj == null;
	}

	/**
	 * @param coleccion colección a revisar
	 * @return true si la colección es nula o vacía
	 */
	public static boolean esNuloOVacio(Collection<?> coleccion) {
		return coleccion == null || coleccion.isEmpty();
	}
}
