/*
 * Holds the agent's operating parameters as a mutable bean whose fields are filled through setters
 * and read through getters. Only two getters change what they return: the retry count and the
 * refresh frequency fall back to 1 and 10 when the stored value is zero or negative. Every other
 * getter returns its field exactly as it was set. The endpoint map is stored by reference in the
 * setter, so later changes to the caller's map are seen here.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.Map;

/**
 * Entidad dedicada al manejo de los parametros de operación del agente
 * */
public final class ParametriaSistema {
    
    /**
     * Raw retry count; an unset field is 0, which the getter turns into 1.
     */
    private int numeroIntentos;
    private String horarioOperacion;
    private String correoElectronicoNegocio;
    private int frecuenciaActualizacion;
    private String nombreServidor;
    /**
     * Ports are held as strings, so no numeric range check is made here.
     */
    private String puertoServidorAuth;
    private String puertoServidorServicios;
    private String claveClienteAutenticacion;
    private String tokenBasicoAutenticacion;
    private int frecuenciaDepuracionHistoricos;
    private String claveOperacionInvalidos;
    /**
     * Null until set; the getter returns it as is, possibly null.
     */
    private Map<String,EndpointServicio> endpointsServicioMap;

    public int getNumeroIntentos() {
        // Any value below 1 yields 1: a stored 0 or -3 both return 1, and a stored 4 returns 4, so
        // callers always get at least one attempt.
        return numeroIntentos > 0
                ? numeroIntentos
                : 1;
    }

    public void setNumeroIntentos(int numeroIntentos) {
        this.numeroIntentos = numeroIntentos;
    }

    public String getHorarioOperacion() {
        return horarioOperacion;
    }

    public void setHorarioOperacion(String horarioOperacion) {
        this.horarioOperacion = horarioOperacion;
    }

    public String getCorreoElectronicoNegocio() {
        return correoElectronicoNegocio;
    }

    public void setCorreoElectronicoNegocio(String correoElectronicoNegocio) {
        this.correoElectronicoNegocio = correoElectronicoNegocio;
    }

    public int getFrecuenciaActualizacion() {
        // Same fallback as the retry count, but with 10: a stored 0 or -5 returns 10, and a stored
        // 30 returns 30.
        return frecuenciaActualizacion > 0
                ? frecuenciaActualizacion
                : 10;
    }

    public void setFrecuenciaActualizacion(int frecuenciaActualizacion) {
        this.frecuenciaActualizacion = frecuenciaActualizacion;
    }

    public String getNombreServidor() {
        return nombreServidor;
    }

    public void setNombreServidor(String nombreServidor) {
        this.nombreServidor = nombreServidor;
    }

    public String getPuertoServidorAuth() {
        return puertoServidorAuth;
    }

    public void setPuertoServidorAuth(String puertoServidorAuth) {
        this.puertoServidorAuth = puertoServidorAuth;
    }

    public String getPuertoServidorServicios() {
        return puertoServidorServicios;
    }

    public void setPuertoServidorServicios(String puertoServidorServicios) {
        this.puertoServidorServicios = puertoServidorServicios;
    }

    public String getClaveClienteAutenticacion() {
        return claveClienteAutenticacion;
    }

    public void setClaveClienteAutenticacion(String claveClienteAutenticacion) {
        this.claveClienteAutenticacion = claveClienteAutenticacion;
    }

    public String getTokenBasicoAutenticacion() {
        return tokenBasicoAutenticacion;
    }

    public void setTokenBasicoAutenticacion(String tokenBasicoAutenticacion) {
        this.tokenBasicoAutenticacion = tokenBasicoAutenticacion;
    }

    public int getFrecuenciaDepuracionHistoricos() {
        // Unlike the two getters above, no fallback is applied here: an unset or negative value is
        // returned unchanged.
        return frecuenciaDepuracionHistoricos;
    }

    public void setFrecuenciaDepuracionHistoricos(int frecuenciaDepuracionHistoricos) {
        this.frecuenciaDepuracionHistoricos = frecuenciaDepuracionHistoricos;
    }

    public String getClaveOperacionInvalidos() {
        return claveOperacionInvalidos;
    }

    public void setClaveOperacionInvalidos(String claveOperacionInvalidos) {
        this.claveOperacionInvalidos = claveOperacionInvalidos;
    }

    public Map<String, EndpointServicio> getEndpointsServicioMap() {
        return endpointsServicioMap;
    }

    public void setEndpointsServicioMap(Map<String, EndpointServicio> endpointsServicioMap) {
        this.endpointsServicioMap = endpointsServicioMap;
    }
}
