/*
 * Holds one component's name, hash, operating system and version, and exposes them only through
 * getters. An instance is built either from explicit arguments or from an org.json object. The
 * JSON keys it reads are the same snake_case names that the @JsonProperty annotations give the
 * fields, so parsing and Jackson mapping share one key set.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.actualizacion;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class Componente {

    @JsonProperty("nombre_componente")
    private String nombreComponente;

    @JsonProperty("hash_componente")
    private String hashComponente;

    @JsonProperty("sistema_operativo")
    private String sistemaOperativo;

    @JsonProperty("version")
    private String version;

    /**
     * No-argument constructor that leaves every field null, so a mapper such as Jackson can create
     * the object and then fill the annotated fields.
     */
    protected Componente() {
    }

    public Componente(String nombreComponente, String hashComponente,
                      String sistemaOperativo, String version) {
        this.nombreComponente = nombreComponente;
        this.hashComponente = hashComponente;
        this.sistemaOperativo = sistemaOperativo;
        this.version = version;
    }

    /**
     * JSONObject.getString throws a JSONException when any of the four keys is missing or is not a
     * string, so a partial object is never produced.
     */
    public Componente(JSONObject json) {
        nombreComponente = json.getString("nombre_componente");
        hashComponente = json.getString("hash_componente");
        sistemaOperativo = json.getString("sistema_operativo");
        version = json.getString("version");
    }

    public String getNombreComponente() {
        return nombreComponente;
    }

    public String getHashComponente() {
        return hashComponente;
    }

    public String getSistemaOperativo() {
        return sistemaOperativo;
    }

    public String getVersion() {
        return version;
    }
}
