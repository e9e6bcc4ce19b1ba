/*
 * Pairs a service key with a directory path. These pairs are built either from a JSON array string
 * through getListFromJson or from a single JSON object through the JSONObject constructor. The two
 * paths read different key names: the list reader expects "claveServicio" and the constructor
 * expects "clave_servicio".
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Establece un vinculo entre el identificador de un servicio y
 * el directorio asociado al mismo
 */
public final class RutaDirectorio {

    private String claveServicio;
    private String directorio;

    public RutaDirectorio(String claveServicio, String directorio) {
        this.claveServicio = claveServicio;
        this.directorio = directorio;
    }

    public RutaDirectorio() {}

    public String getClaveServicio() {
        return claveServicio;
    }

    public void setClaveServicio(String claveServicio) {
        this.claveServicio = claveServicio;
    }

    public String getDirectorio() {
        return directorio;
    }

    public void setDirectorio(String directorio) {
        this.directorio = directorio;
    }

    public static List<RutaDirectorio> getListFromJson(String json) {
        // Null or empty input returns null rather than an empty list, while "[]" yields an empty
        // list. A string of only spaces passes this check and goes to the JSONArray parser.
        if (json == null || json.isEmpty())
            return null;
        JSONArray arrayRutaDirectorios = new JSONArray(json);
        List<RutaDirectorio> rutaDirectorios = new ArrayList<>();
        for (int i = 0; i < arrayRutaDirectorios.length(); i++) {
            JSONObject jsonObject = arrayRutaDirectorios.getJSONObject(i);
            // getString throws when a key is missing, so one bad element aborts the whole list;
            // list order follows array order.
            String claveServicio = jsonObject.getString("claveServicio");
            String directorio = jsonObject.getString("directorio");
            RutaDirectorio rutaDirectorio = new RutaDirectorio(claveServicio, directorio);
            rutaDirectorios.add(rutaDirectorio);
        }
        return rutaDirectorios;
    }

	/**
	 * Constructor alterno que obtiene sus valores desde un JSON
	 * @param json definición de ruta de buzón de un servicio
	 */
	public RutaDirectorio(JSONObject json) {
		// Reads the snake_case key, so an object in the camelCase form used by getListFromJson
		// fails here.
		setClaveServicio(json.getString("clave_servicio"));
		setDirectorio(json.getString("directorio"));
	}

}
