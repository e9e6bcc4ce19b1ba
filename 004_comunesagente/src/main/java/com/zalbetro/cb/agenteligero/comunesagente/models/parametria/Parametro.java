/*
 * Models a named system parameter with a string value, and builds a case-insensitive lookup of
 * these from a JSON array in which the name key is camelCase or snake_case, as the caller chooses.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa un parametro de sistema del agente
 * */
public class Parametro {
    
    private String nombreParametro;
    private String valor;

    public Parametro(String nombreParametro, String valor) {
        this.nombreParametro = nombreParametro;
        this.valor = valor;
    }

    public static Map<String, Parametro> getMapFromJSON(String json) {
        // Uses the camelCase key "nombreParametro".
        return getMapFromJSON(json, false);
    }

    public static Map<String, Parametro> getMapFromJSON(String json, boolean needUnderscore) {
        // Null or whitespace-only input gives null, not an empty map, so callers must check for
        // null.
        if (json == null || json.isBlank())
            return null;
        JSONArray arrParametros = new JSONArray(json);
        // Case-insensitive ordering puts "Puerto" and "PUERTO" into one entry, and a later
        // duplicate replaces the earlier one.
        Map<String, Parametro> parametroSistemaMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < arrParametros.length(); i++) {
            JSONObject jsonObject = arrParametros.getJSONObject(i);

            String nombreParametro = jsonObject.getString(needUnderscore ? "nombre_parametro" : "nombreParametro");
            if (nombreParametro == null || nombreParametro.isBlank())
                continue;

            // A missing "valor" yields an empty string instead of an error, while a missing name
            // key makes getString throw.
            String valor = jsonObject.optString("valor");
            Parametro parametro = new Parametro(nombreParametro, valor);
            parametroSistemaMap.put(nombreParametro, parametro);
        }

        return parametroSistemaMap;
    }

    public String getNombreParametro() {
        return nombreParametro;
    }

    public void setNombreParametro(String nombreParametro) {
        this.nombreParametro = nombreParametro;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
