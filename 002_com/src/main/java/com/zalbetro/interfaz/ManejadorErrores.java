package com.zalbetro.interfaz;

import com.zalbetro.excepcion.ManejoErroresException;

/**
 * Define un estándar para el manejo de errores
 * seguros
 */
public interface ManejadorErrores {

	/**
	 * Debe encodear las cadenas enviadas
	 * a salida, para evitar problemas de
	 * inyección a los logs
	 * @param entrada cadena a escribir en el log
	 * @param encodear si la cadena debe codificarse
	 * @return la cadena segura para el log
	 * @throws ManejoErroresException
	 */
	public String logSeguro(String entrada, boolean encodear) throws ManejoErroresException;
	
}
