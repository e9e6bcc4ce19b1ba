/*
 * Describes one file naming rule for a service and subservice: file name, regular expression,
 * extension and pattern. Instances come from a JSON array with camelCase keys in getListFromJson,
 * or from one JSONObject with snake_case keys. ParametriaEmpresa uses the second form for each
 * entry of "nomenclatura_nombre_archivos". toString renders all six fields as a multi-line text
 * block.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Nomenclatura {

	private String claveServicio;
	private String claveSubservicio;
	private String nombreArchivo;
	private String expresionRegular;
	private String extension;
	private String patron;
	
	
	
	/**
	 * Stores the six values as given with no checks, so any of them may be null.
	 */
	public Nomenclatura(String claveServicio, String claveSubservicio, String nombreArchivo, String expresionRegular,
			String extension, String patron) {
		super();
		this.claveServicio = claveServicio;
		this.claveSubservicio = claveSubservicio;
		this.nombreArchivo = nombreArchivo;
		this.expresionRegular = expresionRegular;
		this.extension = extension;
		this.patron = patron;
	}
	/**
	 * @return the claveServicio
	 */
	public String getClaveServicio() {
		return claveServicio;
	}
	/**
	 * @param claveServicio the claveServicio to set
	 */
	public void setClaveServicio(String claveServicio) {
		this.claveServicio = claveServicio;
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
	 * @return the nombreArchivo
	 */
	public String getNombreArchivo() {
		return nombreArchivo;
	}
	/**
	 * @param nombreArchivo the nombreArchivo to set
	 */
	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}
	/**
	 * @return the expresionRegular
	 */
	public String getExpresionRegular() {
		return expresionRegular;
	}
	/**
	 * @param expresionRegular the expresionRegular to set
	 */
	public void setExpresionRegular(String expresionRegular) {
		this.expresionRegular = expresionRegular;
	}
	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}
	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * @return the patron
	 */
	public String getPatron() {
		return patron;
	}
	/**
	 * @param patron the patron to set
	 */
	public void setPatron(String patron) {
		this.patron = patron;
	}

	/**
	 * All six snake_case keys are required; getString throws JSONException on the first one
	 * missing. The text is not passed through Utils.scapeSlash here, unlike in getListFromJson.
	 */
	public Nomenclatura(JSONObject json) {
		this.claveServicio = json.getString("clave_servicio");
		this.claveSubservicio = json.getString("clave_subservicio");
		this.nombreArchivo = json.getString("nombre_archivo");
		this.expresionRegular = json.getString("expresion_regular");
		this.extension = json.getString("extension");
		this.patron = json.getString("patron");
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("*** Detalles de Nomenclatura de archivo ***");
		sb.append("\nClave Servicio: ").append(this.claveServicio);
		sb.append("\nClave Subservicio: ").append(this.claveSubservicio);
		sb.append("\nNombre archivo: ").append(this.nombreArchivo);
		sb.append("\nExpresión Regular: ").append(this.expresionRegular);
		// Pattern is printed before extension, the reverse of the field order.
		sb.append("\nPatrón: ").append(this.patron);
		sb.append("\nExtensión: ").append(this.extension);
		return sb.toString();
	}
	
	public static List<Nomenclatura> getListFromJson(String json) {
		// Uses isBlank, so whitespace-only input returns null just like null and "". The two
		// sibling parsers use isEmpty instead.
		if(json == null || json.isBlank()) {
			return null;
		}
		// The array is parsed from the result of Utils.scapeSlash, not from the input text as
		// given.
		JSONArray arrayNomenclaturas = new JSONArray(Utils.scapeSlash(json));
		List<Nomenclatura> nomenclaturas = new ArrayList<>();
		for (int i = 0; i < arrayNomenclaturas.length(); i++) {
		    JSONObject jsonObject = arrayNomenclaturas.getJSONObject(i);
		    
		    // Each entry must carry all six camelCase keys. A single missing key aborts the whole
		    // list with JSONException, so no partial list is returned.
		    String claveServicio = jsonObject.getString("claveServicio");
		    String claveSubservicio = jsonObject.getString("claveSubservicio");
		    String nombreArchivo = jsonObject.getString("nombreArchivo");
		    String expresionRegular = jsonObject.getString("expresionRegular");
		    String extension = jsonObject.getString("extension");
		    String patron = jsonObject.getString("patron");
		    Nomenclatura nomenclatura = new Nomenclatura(claveServicio, claveSubservicio, nombreArchivo, expresionRegular,
					extension, patron);
		    nomenclaturas.add(nomenclatura);
		}
		return nomenclaturas;
	}
	
	
}
