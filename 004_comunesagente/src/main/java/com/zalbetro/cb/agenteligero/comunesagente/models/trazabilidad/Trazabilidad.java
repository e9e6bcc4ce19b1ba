/*
 * Carries one traceability record for a file the agent handles. It records who requested the file
 * and from which address, the file and response names, the mailbox path, and the service,
 * subservice, company, transmission, compression and encryption keys. It also holds a retry count
 * and two status codes, one on the agent side and one for notification. It is a plain mutable bean
 * with no validation, so each getter returns exactly what was set; ints default to 0 and strings
 * to null. toString prints only a subset of the fields.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad;

/**
 * La entidad que mantiene un registro de la trazabilidad general con datos propios del escenario de trabajo del agente
 */
public class Trazabilidad {

    /**
     * Identifies the movement this record belongs to; it is the first field that toString prints.
     */
    private String identificadorUnicoDeMovimiento;
    /**
     * Status of the file on the agent side, kept apart from the notification status; both read 0
     * until set.
     */
    private int claveEstatusArchivoAgente;
    private String direccionIpOrigen;
    private String usuarioSolicita;
    private String nombreArchivoRespuesta;
    /**
     * Kept as a string, so no date format is enforced here.
     */
    private String fechaHoraTransmision;
    /**
     * Returned raw: unlike ParametriaSistema.getNumeroIntentos there is no fallback, so an unset
     * value reads as 0.
     */
    private int numeroIntentos;
    private String rutaBuzonArchivo;
    private String claveEmpresa;
    private String claveTransmision;
    private String claveCompactado;
    private String claveEncriptado;
    private String nombreArchivo;
    private String claveServicio;
    private String claveSubservicio;
    /**
     * Notification-side status; toString does not print it.
     */
    private int claveEstatusArchivoNotificacion;
    
    public String getClaveEmpresa() {
        return claveEmpresa;
    }

    public void setClaveEmpresa(String claveEmpresa) {
        this.claveEmpresa = claveEmpresa;
    }

    public String getIdentificadorUnicoDeMovimiento() {
        return identificadorUnicoDeMovimiento;
    }

    public void setIdentificadorUnicoDeMovimiento(String identificadorUnicoDeMovimiento) {
        this.identificadorUnicoDeMovimiento = identificadorUnicoDeMovimiento;
    }

    public String getClaveTransmision() {
        return claveTransmision;
    }

    public void setClaveTransmision(String claveTransmision) {
        this.claveTransmision = claveTransmision;
    }

    public String getClaveCompactado() {
        return claveCompactado;
    }

    public void setClaveCompactado(String claveCompactado) {
        this.claveCompactado = claveCompactado;
    }

    public String getClaveEncriptado() {
        return claveEncriptado;
    }

    public void setClaveEncriptado(String claveEncriptado) {
        this.claveEncriptado = claveEncriptado;
    }

    public String getDireccionIpOrigen() {
        return direccionIpOrigen;
    }

    public void setDireccionIpOrigen(String direccionIpOrigen) {
        this.direccionIpOrigen = direccionIpOrigen;
    }

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public String getClaveServicio() {
        return claveServicio;
    }

    public void setClaveServicio(String claveServicio) {
        this.claveServicio = claveServicio;
    }

    public String getClaveSubservicio() {
        return claveSubservicio;
    }

    public void setClaveSubservicio(String claveSubservicio) {
        this.claveSubservicio = claveSubservicio;
    }

    public String getUsuarioSolicita() {
        return usuarioSolicita;
    }

    public void setUsuarioSolicita(String usuarioSolicita) {
        this.usuarioSolicita = usuarioSolicita;
    }

    public String getNombreArchivoRespuesta() {
        return nombreArchivoRespuesta;
    }

    public void setNombreArchivoRespuesta(String nombreArchivoRespuesta) {
        this.nombreArchivoRespuesta = nombreArchivoRespuesta;
    }

    public String getFechaHoraTransmision() {
        return fechaHoraTransmision;
    }

    public void setFechaHoraTransmision(String fechaHoraTransmision) {
        this.fechaHoraTransmision = fechaHoraTransmision;
    }

    public int getClaveEstatusArchivoAgente() {
        return claveEstatusArchivoAgente;
    }

    public void setClaveEstatusArchivoAgente(int claveEstatusArchivoAgente) {
        this.claveEstatusArchivoAgente = claveEstatusArchivoAgente;
    }

    public int getClaveEstatusArchivoNotificacion() {
        return claveEstatusArchivoNotificacion;
    }

    public void setClaveEstatusArchivoNotificacion(int claveEstatusArchivoNotificacion) {
        this.claveEstatusArchivoNotificacion = claveEstatusArchivoNotificacion;
    }

    public String getRutaBuzonArchivo() {
        return rutaBuzonArchivo;
    }

    public void setRutaBuzonArchivo(String rutaBuzonArchivo) {
        this.rutaBuzonArchivo = rutaBuzonArchivo;
    }

    public int getNumeroIntentos() {
        return numeroIntentos;
    }

    public void setNumeroIntentos(int numeroIntentos) {
        this.numeroIntentos = numeroIntentos;
    }

    @Override
    public String toString() {
        // Prints 7 of the 16 fields and leaves out the company, transmission, compression,
        // encryption, service and subservice keys, the response file name, the transmission time
        // and the notification status. String fields are wrapped in single quotes, so a null field
        // shows as 'null', for example nombreArchivo='null'.
        return "Trazabilidad{" +
                "identificadorUnicoDeMovimiento='" + identificadorUnicoDeMovimiento + '\'' +
                ", claveEstatusArchivoAgente=" + claveEstatusArchivoAgente +
                ", direccionIpOrigen='" + direccionIpOrigen + '\'' +
                ", usuarioSolicita='" + usuarioSolicita + '\'' +
                ", numeroIntentos=" + numeroIntentos +
                ", rutaBuzonArchivo='" + rutaBuzonArchivo + '\'' +
                ", nombreArchivo='" + nombreArchivo + '\'' +
                '}';
    }
}
