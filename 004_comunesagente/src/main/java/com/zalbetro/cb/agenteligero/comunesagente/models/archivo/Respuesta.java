/*
 * Parses a response record from JSON into a message text, the unique identifier and the request
 * file path. It reuses the fields inherited from RutasArchivo.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import org.json.JSONObject;

public class Respuesta extends RutasArchivo {
    private String respuesta;

    protected Respuesta() {
    }

    /**
     * optString yields "" for any missing key, so this constructor never throws for absent fields.
     */
    public Respuesta(JSONObject json) {
        this.respuesta = json.optString("respuesta");
        this.UUID = json.optString("identificador_unico");
        this.rutaArchivo = json.optString("ruta_archivo_peticion");
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }
}
