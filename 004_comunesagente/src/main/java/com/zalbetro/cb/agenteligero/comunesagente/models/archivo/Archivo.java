/*
 * Describes one file by a unique identifier, a type, a service key and a subservice key, on top of
 * the name and File kept by ArchivoGenerico. Each constructor fills a different subset of these
 * fields, and the rest stay null. The JSON constructor reads only the name and the type.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

import org.json.JSONObject;

/**
 * Contiene la información de un archivo en notacion JSON.
 *
 */
public class Archivo extends ArchivoGenerico {

    /**
     * Serialized under "identificador_unico" instead of the field name.
     */
    @JsonProperty("identificador_unico")
    protected String UUID;

    protected String tipoArchivo;

    protected String claveServicio;

    protected String claveSubservicio;

    public Archivo() {
    }

    /**
     * Reads only "nombre_archivo" and "tipo_archivo", and getString throws if either is missing;
     * UUID and both service keys stay null.
     */
    public Archivo(JSONObject json) {
        setNombreArchivo(json.getString("nombre_archivo"));
        setTipoArchivo(json.getString("tipo_archivo"));
    }

    /**
     * Passes the name and File up to ArchivoGenerico; tipoArchivo is left null.
     */
    public Archivo(File archivo, String nombreArchivo, String UUID, String claveServicio, String claveSubervicio) {
        super(nombreArchivo, archivo);
        this.UUID = UUID;
        this.claveServicio = claveServicio;
        this.claveSubservicio = claveSubervicio;
    }

    /**
     * Uses the no-argument superclass constructor and sets the name through the setter; no File is
     * attached and the service keys stay null.
     */
    public Archivo(String nombreArchivo, String UUID, String tipoArchivo) {
        this.UUID = UUID;
        this.tipoArchivo = tipoArchivo;
        setNombreArchivo(nombreArchivo);
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getTipoArchivo() {
        return tipoArchivo;
    }

    public void setTipoArchivo(String tipoArchivo) {
        this.tipoArchivo = tipoArchivo;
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
}
