package com.zalbetro.cb.agenteligero.comunesagente.ports;

/**
 * Returns nothing, so a second running instance is handled inside the implementation.
 */
public interface AppInstanceValidator {

	/**
	 * Método para validar que la aplicación que se está ejecutando solo tenga una instancia en ejecución.
	 * @param pathArchivoBloqueo
	 */
	public void ensureOnlyOneAppRunning(String pathArchivoBloqueo);
}
