/*
 * Wraps a single contracted service key, built either as a list from a JSON array string or from
 * one JSON object. The list reader reads "claveServicio" and the object constructor reads
 * "clave_servicio".
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa un servicio contratado identificado por su clave de servicio
 */
public final class ServicioContratado {

    private String claveServicio;

    public ServicioContratado(String claveServicio) {
        this.claveServicio = claveServicio;
    }

    public ServicioContratado() {}

    public String getClaveServicio() {
        return claveServicio;
    }

    public void setClaveServicio(String claveServicio) {
        this.claveServicio = claveServicio;
    }

    public static List<ServicioContratado> getListFromJson(String json) {
        // Null or empty input returns null rather than an empty list, while an array "[]" yields
        // an empty list.
        if (json == null || json.isEmpty())
            return null;
        JSONArray arrayServiciosContratados = new JSONArray(json);
        List<ServicioContratado> servicioContratados = new ArrayList<>();
        for (int i = 0; i < arrayServiciosContratados.length(); i++) {
            JSONObject jsonObject = arrayServiciosContratados.getJSONObject(i);
            // Each array element must be an object that has this key; otherwise getJSONObject or
            // getString throws and no list is returned.
            String claveServicio = jsonObject.getString("claveServicio");
            ServicioContratado servicioContratado = new ServicioContratado(claveServicio);
            servicioContratados.add(servicioContratado);
        }
        return servicioContratados;
    }

	/**
	 * Constructor alterno que obtiene sus valores desde un JSON
	 * @param json definición de un servicio
	 */
	  public ServicioContratado(JSONObject json) {
		// Expects the snake_case key, so objects in the camelCase form read by getListFromJson
		// fail here.
		setClaveServicio(json.getString("clave_servicio"));
	}

}
