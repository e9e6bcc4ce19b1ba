/*
 * Holds a service name and address pair. It can be built from JSON in two ways: the JSONObject
 * constructor reads snake_case keys, while getListFromJSON parses a whole array whose objects use
 * camelCase keys.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EndpointServicio {
	private String nombreServicio;
	private String direccionServicio;

	public EndpointServicio(String nombreServicio, String direccionServicio) {
		this.nombreServicio = nombreServicio;
		this.direccionServicio = direccionServicio;
	}
	
	/**
	 * Reads the required keys "nombre_servicio" and "direccion_servicio". org.json getString
	 * throws JSONException if either is absent, so a half-filled object is never returned.
	 */
	public EndpointServicio(JSONObject json) {
		this();
		setNombreServicio(json.getString("nombre_servicio"));
		setDireccionServicio(json.getString("direccion_servicio"));
	}

	public EndpointServicio() {
		super();
	}
	
	public static List<EndpointServicio> getListFromJSON(String json) {
		// Null or "" gives null rather than an empty list, while "[]" gives an empty list, so
		// callers must handle both results.
		if(json == null || json.isEmpty()) {
			return null;
		}
		JSONArray arrEndpointServicios = new JSONArray(json);
		List<EndpointServicio> endpointServicios = new ArrayList<>();
		for (int i = 0; i < arrEndpointServicios.length(); i++) {
		    JSONObject jsonObject = arrEndpointServicios.getJSONObject(i);
		    
		    // Keys here are camelCase, unlike the constructor above, so the same object text
		    // cannot feed both paths.
		    String nombreServicio = jsonObject.getString("nombreServicio");
		    String direccionServicio = jsonObject.getString("direccionServicio");
		    EndpointServicio endpointServicio = new EndpointServicio(nombreServicio, direccionServicio);
		    endpointServicios.add(endpointServicio);
		}
		return endpointServicios;
	}
	
	/**
	 * @return the nombreServicio
	 */
	public String getNombreServicio() {
		return nombreServicio;
	}
	/**
	 * @param nombreServicio the nombreServicio to set
	 */
	public void setNombreServicio(String nombreServicio) {
		this.nombreServicio = nombreServicio;
	}
	/**
	 * @return the direccionServicio
	 */
	public String getDireccionServicio() {
		return direccionServicio;
	}
	/**
	 * @param direccionServicio the direccionServicio to set
	 */
	public void setDireccionServicio(String direccionServicio) {
		this.direccionServicio = direccionServicio;
	}
	
}
