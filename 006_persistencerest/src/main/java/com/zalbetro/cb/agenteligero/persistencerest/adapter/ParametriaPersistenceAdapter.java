package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteParametria;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * <p>Clase que implementa la instancia de ClienteParametria para utilizar
 * los métodos para la parametría del Agente</p>
 */
@Service
public class ParametriaPersistenceAdapter implements ParametriaPersistence {

  /**
   * Cliente para la parametría
   */
  private final ClienteParametria cliente = new ClienteParametria();

  /**
   * <p>Método para obtener la parametria de celulink</p>
   *
   * @param urlParametria : URL al servicio para consultar la parametría
   * @param claveEmpresa   : Clave de empresa
   * @param tokenAutorizacion : Token de autorización
   * @return Un objecto ParametriaEmpresa si todo va bien
   * @throws ParametriaException : Excepción personalizada de parametría
   */
  @Override
  public ParametriaEmpresa obtenerParametriaEnPersistence(String urlParametria, String claveEmpresa,
      String tokenAutorizacion) throws ParametriaException {
    String respuestaServicio;
    try {
      respuestaServicio = cliente.consultaServicio(urlParametria, claveEmpresa, tokenAutorizacion);
      // A body that is not a JSON object throws JSONException here, which is reported below as a
      // parametría error.
      JSONObject json = new JSONObject(respuestaServicio);
      // A missing "respuesta" field defaults to an empty string, so a normal payload passes
      // through; a non-blank value means the server sent a message instead of data.
      String respuesta = json.optString("respuesta", "");
      if (!respuesta.isBlank()) {
        // This exception is not caught by the catch clauses below, so it reaches the caller with
        // the server's text unchanged.
        throw new ParametriaException("La respuesta obtenida del servidor fue: " + respuesta);
      }
      // The whole JSON object is passed on; any JSONException raised while building it is also
      // reported by the catch below.
      return new ParametriaEmpresa(json);
    } catch (JSONException e) {
      throw new ParametriaException("Error al leer JSON, no se encontró el valor: " + e.getMessage());
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new ParametriaException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }

  /**
   * <p>Método para ejecutar el envío de PING al servidor externo</p>
   * @param urlPing : URL al servicio
   * @param tokenAutorizacion : Token de autorización
   * @return true si la respuesta obtenida fue exitosa, false de lo contrario
   * @throws ParametriaException : Excepción personalizada de parametría
   */
  @Override
  public boolean consultarPingExterno(String urlPing, String tokenAutorizacion)
      throws ParametriaException {
    try {
      // The client's boolean is returned as is, so false is a normal result and not an error.
      return cliente.consultarPing(urlPing, tokenAutorizacion);
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new ParametriaException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }
}
