/*
 * Holds a subservice key with its status text. A list of them is parsed from a JSON array with
 * camelCase keys; a single one is built from a JSONObject with snake_case keys, which is the form
 * ParametriaEmpresa uses for "estatus_subservicios".
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EstatusSubservicio {

	private String claveSubservicio;
	private String estatus;
	
	public EstatusSubservicio(String claveSubservicio, String estatus) {
		super();
		this.claveSubservicio = claveSubservicio;
		this.estatus = estatus;
	}

	public EstatusSubservicio() {
		super();
	}

	/**
	 * @return the claveSubservicio
	 */
	public String getClaveSubservicio() {
		return claveSubservicio;
	}
	/**
	 * @param claveSubservicio the claveSubservicio to set
	 */
	public void setClaveSubservicio(String claveSubservicio) {
		this.claveSubservicio = claveSubservicio;
	}
	/**
	 * @return the estatus
	 */
	public String getEstatus() {
		return estatus;
	}
	/**
	 * @param estatus the estatus to set
	 */
	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}
	public static List<EstatusSubservicio> getListFromJson(String json) {
		// Null or empty text returns null. Whitespace-only text reaches the JSONArray constructor,
		// which throws JSONException because no '[' is found.
		if(json == null || json.isEmpty()) {
			return null;
		}
		JSONArray arrayEstatusSubservicios = new JSONArray(json);
		List<EstatusSubservicio> estatusSubservicios = new ArrayList<>();
		for (int i = 0; i < arrayEstatusSubservicios.length(); i++) {
		    JSONObject jsonObject = arrayEstatusSubservicios.getJSONObject(i);
		    
		    // Both keys are required; one missing key in any element aborts the whole list with
		    // JSONException.
		    String claveSubservicio = jsonObject.getString("claveSubservicio");
		    String estatus = jsonObject.getString("estatus");
		    EstatusSubservicio estatusSubservicio = new EstatusSubservicio(claveSubservicio, estatus);
		    estatusSubservicios.add(estatusSubservicio);
		}
		return estatusSubservicios;
	}

	
	
	public EstatusSubservicio(JSONObject json) {
		this();
		// Reads "clave_subservicio" here but "claveSubservicio" in getListFromJson; "estatus" is
		// the same in both.
		setClaveSubservicio(json.getString("clave_subservicio"));
		setEstatus(json.getString("estatus"));
	}
}
