/*
 * Pairs a service key with a subservice key, so one service can appear in several entries, one for
 * each subservice. Entries come either from a JSON array string through getListFromJson, which
 * reads camelCase keys, or from one JSON object through the constructor, which reads snake_case
 * keys.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa un subservicio contratado asociado a un servicio
 */
public final class SubservicioContratado {

    private String claveServicio;
    private String claveSubservicio;

    public SubservicioContratado(String claveServicio, String claveSubservicio) {
        this.claveServicio = claveServicio;
        this.claveSubservicio = claveSubservicio;
    }

    public SubservicioContratado() {}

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

    public static List<SubservicioContratado> getListFromJson(String json) {
        // Null or empty input returns null, while "[]" yields an empty list; list order follows
        // array order.
        if (json == null || json.isEmpty())
            return null;
        JSONArray arraySubserviciosContratados = new JSONArray(json);
        List<SubservicioContratado> subservicioContratados = new ArrayList<>();
        for (int i = 0; i < arraySubserviciosContratados.length(); i++) {
            JSONObject jsonObject = arraySubserviciosContratados.getJSONObject(i);
            // Both keys are required. If either is missing, getString throws and the partly built
            // list is never returned.
            String claveServicio = jsonObject.getString("claveServicio");
            String claveSubservicio = jsonObject.getString("claveSubservicio");
            SubservicioContratado subservicioContratado = new SubservicioContratado(claveServicio,claveSubservicio);
            subservicioContratados.add(subservicioContratado);
        }
        return subservicioContratados;
    }

	/**
	 * Constructor alterno que obtiene sus valores desde un JSON
	 * @param json definición de subservicio
	 */
	     public SubservicioContratado(JSONObject json) {
		// If "clave_subservicio" is missing, the exception is thrown after the service key has
		// already been set, but the half-filled object never reaches the caller.
		setClaveServicio(json.getString("clave_servicio"));
		setClaveSubservicio(json.getString("clave_subservicio"));
	}

}
