package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

/**
 * Plain holder with no constructor or checks. String fields start null and puertoServidor starts
 * at 0 until a setter runs.
 */
public final class ParametriaSFTP {
	private String usuario;
	private String ipServidor;
	private int puertoServidor;
	private String directorioEntradaServidor;
	private String expresionRegularArchivo;
	/**
	 * Kept as text, not a boolean, so the setter stores whatever string it receives.
	 */
	private String strictHostKeyChecking;
	/**
	 * The key is described by a directory and a file name kept separately. Nothing here joins them
	 * or checks path separators.
	 */
	private String directorioLlaveAcceso;
	private String nombreLlaveAcceso;
	private String nombreJksAccesoLlave;
	private String passArchivoJks;

	/**
	 * @return the usuario
	 */
	public String getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * @return the ipServidor
	 */
	public String getIpServidor() {
		return ipServidor;
	}

	/**
	 * @param ipServidor the ipServidor to set
	 */
	public void setIpServidor(String ipServidor) {
		this.ipServidor = ipServidor;
	}

	/**
	 * @return the puertoServidor
	 */
	public int getPuertoServidor() {
		return puertoServidor;
	}

	/**
	 * @param puertoServidor the puertoServidor to set
	 */
	public void setPuertoServidor(int puertoServidor) {
		// Stored as given with no range check, so 0, negative values or values above 65535 pass
		// through.
		this.puertoServidor = puertoServidor;
	}

	/**
	 * @return the directorioEntradaServidor
	 */
	public String getDirectorioEntradaServidor() {
		return directorioEntradaServidor;
	}

	/**
	 * @param directorioEntradaServidor the directorioEntradaServidor to set
	 */
	public void setDirectorioEntradaServidor(String directorioEntradaServidor) {
		this.directorioEntradaServidor = directorioEntradaServidor;
	}

	/**
	 * @return the expresionRegularArchivo
	 */
	public String getExpresionRegularArchivo() {
		return expresionRegularArchivo;
	}

	/**
	 * @param expresionRegularArchivo the expresionRegularArchivo to set
	 */
	public void setExpresionRegularArchivo(String expresionRegularArchivo) {
		this.expresionRegularArchivo = expresionRegularArchivo;
	}

	/**
	 * @return the strictHostKeyChecking
	 */
	public String getStrictHostKeyChecking() {
		return strictHostKeyChecking;
	}

	/**
	 * @param strictHostKeyChecking the strictHostKeyChecking to set
	 */
	public void setStrictHostKeyChecking(String strictHostKeyChecking) {
		this.strictHostKeyChecking = strictHostKeyChecking;
	}

	/**
	 * @return the directorioLlaveAcceso
	 */
	public String getDirectorioLlaveAcceso() {
		return directorioLlaveAcceso;
	}

	/**
	 * @param directorioLlaveAcceso the directorioLlaveAcceso to set
	 */
	public void setDirectorioLlaveAcceso(String directorioLlaveAcceso) {
		this.directorioLlaveAcceso = directorioLlaveAcceso;
	}

	/**
	 * @return the nombreLlaveAcceso
	 */
	public String getNombreLlaveAcceso() {
		return nombreLlaveAcceso;
	}

	/**
	 * @param nombreLlaveAcceso the nombreLlaveAcceso to set
	 */
	public void setNombreLlaveAcceso(String nombreLlaveAcceso) {
		this.nombreLlaveAcceso = nombreLlaveAcceso;
	}

	/**
	 * @return the nombreJksAccesoLlave
	 */
	public String getNombreJksAccesoLlave() {
		return nombreJksAccesoLlave;
	}

	/**
	 * @param nombreJksAccesoLlave the nombreJksAccesoLlave to set
	 */
	public void setNombreJksAccesoLlave(String nombreJksAccesoLlave) {
		this.nombreJksAccesoLlave = nombreJksAccesoLlave;
	}

	/**
	 * @return the passArchivoJks
	 */
	public String getPassArchivoJks() {
		return passArchivoJks;
	}

	/**
	 * @param passArchivoJks the passArchivoJks to set
	 */
	public void setPassArchivoJks(String passArchivoJks) {
		this.passArchivoJks = passArchivoJks;
	}
	
	
}
