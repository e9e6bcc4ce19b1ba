/*
 * Adds a file path, a numeric status code and a list of associated Archivo entries to Archivo. The
 * JSON constructor reads a response document and builds one Archivo for each element of
 * "nombre_archivos". The other constructors leave the list null.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contiene la ruta de un archivo y la lista de archivos asociados.
 *
 */
public class RutasArchivo extends Archivo {

    /** Contiene la ruta del archivo */
    @JsonProperty("ruta_archivo_peticion")
    protected String rutaArchivo;

    /**
     * Stays 0 unless it is set by the JSON constructor or the setter.
     */
    protected int claveEstatusArchivo;

    /** Lista de archivos */
    protected List<Archivo> nombresArchivos;

    public RutasArchivo() {
    }

    public RutasArchivo(JSONObject json) {
        // getString throws when "identificador_unico" is absent, so the identifier is mandatory
        // here.
        this.UUID = json.getString("identificador_unico");
        // The path is read from "ruta_archivo_respuesta", while Jackson maps this field under
        // "ruta_archivo_peticion".
        this.rutaArchivo = json.optString("ruta_archivo_respuesta");
        // When the key is missing, optString returns "" and Integer.parseInt throws
        // NumberFormatException; a value such as "2" becomes 2.
        this.claveEstatusArchivo = Integer.parseInt(json.optString("clave_estatus_archivo"));
        nombresArchivos = new ArrayList<>();
        // getJSONArray throws when the key is missing or is not an array.
        JSONArray jsonArrayNombreArchivos = json.getJSONArray("nombre_archivos");
        if (jsonArrayNombreArchivos != null) {
            for (int i = 0; i < jsonArrayNombreArchivos.length(); i++) {
                JSONObject jsonNombreArchivo = jsonArrayNombreArchivos.getJSONObject(i);
                // Each element must carry "nombre_archivo" and "tipo_archivo", or the Archivo
                // constructor throws.
                Archivo nombreTipoArchivo = new Archivo(jsonNombreArchivo);
                nombresArchivos.add(nombreTipoArchivo);
            }
        }
    }

    /**
     * nombresArchivos, rutaArchivo and claveEstatusArchivo keep their defaults (null, null and 0).
     */
    public RutasArchivo(String nombreArchivo, String identificadorUnico, String tipoArchivo) {
       super(nombreArchivo, identificadorUnico, tipoArchivo);
    }

    public String getRutaArchivo() {
        return rutaArchivo;
    }

    public void setRutaArchivo(String rutaArchivo) {
        this.rutaArchivo = rutaArchivo;
    }

    public int getClaveEstatusArchivo() {
        return claveEstatusArchivo;
    }

    public void setClaveEstatusArchivo(int claveEstatusArchivo) {
        this.claveEstatusArchivo = claveEstatusArchivo;
    }

    public List<Archivo> getNombresArchivos() {
        return nombresArchivos;
    }

    public void setNombresArchivos(List<Archivo> nombresArchivos) {
        this.nombresArchivos = nombresArchivos;
    }
}
