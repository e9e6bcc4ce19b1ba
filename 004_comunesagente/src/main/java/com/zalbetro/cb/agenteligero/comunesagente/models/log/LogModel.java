/*
 * Mutable holder for one error event sent to the error-log service, filled through setters with no
 * checks. Until set, claveEmpresa stays 0 and every other field stays null.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.log;

import java.time.LocalDateTime;

/**
 * Datos de un evento de error que se envía al servicio de log de errores.
 */
public class LogModel {

	/**
	 * int, so an unset company key reads as 0, not as missing.
	 */
	private int claveEmpresa;
	private String modulo;
	private String evento;
	private String mensaje;
	private String tipoEvento;
	private String ipCliente;
	private String hostname;
	/**
	 * Name of the log file tied to the event.
	 */
	private String nombreArchivoLog;
	private String identificadorUnico;
	/**
	 * Written through setFechaCreacion; no getter in this class reads it.
	 */
	private LocalDateTime fechaCreacion;

	public int getClaveEmpresa() {
		return claveEmpresa;
	}

	public void setClaveEmpresa(int claveEmpresa) {
		this.claveEmpresa = claveEmpresa;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	public String getEvento() {
		return evento;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public String getIpCliente() {
		return ipCliente;
	}

	public void setIpCliente(String ipCliente) {
		this.ipCliente = ipCliente;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getNombreArchivoLog() {
		return nombreArchivoLog;
	}

	public void setNombreArchivoLog(String nombreArchivoLog) {
		this.nombreArchivoLog = nombreArchivoLog;
	}

	public String getIdentificadorUnico() {
		return identificadorUnico;
	}

	public void setIdentificadorUnico(String identificadorUnico) {
		this.identificadorUnico = identificadorUnico;
	}

	public void setFechaCreacion(LocalDateTime fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}
}
