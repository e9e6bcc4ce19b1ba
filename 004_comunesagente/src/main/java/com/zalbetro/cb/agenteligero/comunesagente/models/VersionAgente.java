/*
 * Mutable record of one agent version: company key, version text, operating system name as a plain
 * String, and certificate-validity and update timestamps. It has a no-argument constructor and an
 * all-fields constructor plus getters and setters, so it can be filled at once or field by field,
 * and nothing is validated.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models;

import java.time.LocalDateTime;

/**
 * Version Agente
 */
public class VersionAgente {

    private int claveEmpresa;
    private String version;
    /**
     * Free text here, unlike ConfiguracionGlobal, which uses the SistemaOperativo enum.
     */
    private String sistemaOperativo;
    private LocalDateTime vigenciaCertificado;
    private LocalDateTime fechaActualizacion;

    /**
     * Leaves claveEmpresa at 0 and every other field null until the setters run.
     */
    public VersionAgente() {
    }
    /**
     * Version Agente
     */
    public VersionAgente(int claveEmpresa, String version, String sistemaOperativo, LocalDateTime vigenciaCertificado,
            LocalDateTime fechaActualizacion) {
        // Arguments are stored as given, without checks; LocalDateTime carries no zone, so both
        // timestamps are local date-times.
        this.claveEmpresa = claveEmpresa;
        this.version = version;
        this.sistemaOperativo = sistemaOperativo;
        this.vigenciaCertificado = vigenciaCertificado;
        this.fechaActualizacion = fechaActualizacion;
    }

    //Metodos get and set

    public int getClaveEmpresa() {
        return claveEmpresa;
    }

    public void setClaveEmpresa(int claveEmpresa) {
        this.claveEmpresa = claveEmpresa;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSistemaOperativo() {
        return sistemaOperativo;
    }

    public void setSistemaOperativo(String sistemaOperativo) {
        this.sistemaOperativo = sistemaOperativo;
    }

    public LocalDateTime getVigenciaCertificado() {
        return vigenciaCertificado;
    }

    public void setVigenciaCertificado(LocalDateTime vigenciaCertificado) {
        this.vigenciaCertificado = vigenciaCertificado;
    }

    public LocalDateTime getFechaActualizacion() {
        return fechaActualizacion;
    }

    public void setFechaActualizacion(LocalDateTime fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
    }
}
