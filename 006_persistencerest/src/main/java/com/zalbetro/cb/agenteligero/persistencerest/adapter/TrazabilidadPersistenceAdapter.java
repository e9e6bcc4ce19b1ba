package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.TrazabilidadException;
import com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad.Trazabilidad;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteTrazabilidad;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import org.springframework.stereotype.Service;

/**
 * <p>Clase que implementa la instancia de ClienteTrazabilidad para utilizar los métodos para el
 * envío de la trazabilidad del Agente</p>
 */
@Service
public class TrazabilidadPersistenceAdapter implements TrazabilidadPersistence {
  /**
   * <p>Método para envíar la trazabilidad</p>
   * @param modeloTrazabilidad Modelo Trazabilidad
   * @param urlTraza URL al servicio
   * @param tokenAutorizacion Token de autorización
   * @param intentoTrazabilidad Intento de trazabilidad
   * @param maxIntentosTrazabilidad Máximo intentos de trazabilidad
   * @return Respuesta
   * @throws TrazabilidadException Excepción personalizada de envío de trazabilidad
   */
  @Override
  public boolean envioTrazabilidad(Trazabilidad modeloTrazabilidad, String urlTraza,
      String tokenAutorizacion, int intentoTrazabilidad, int maxIntentosTrazabilidad)
      throws TrazabilidadException {
    try {
      // A new client is created on every call, unlike the other adapters, which keep one in a
      // field.
      ClienteTrazabilidad clienteTrazabilidad = new ClienteTrazabilidad();
      String respuesta = clienteTrazabilidad.guardaTrazabilidad(modeloTrazabilidad, urlTraza,
          tokenAutorizacion);
      // Either of the two success texts is accepted, ignoring case; any other answer returns
      // false.
      return respuesta.equalsIgnoreCase("Registro exitoso")
          || respuesta.equalsIgnoreCase("Ejecución exitosa");
    } catch (HttpRequestFailedException | RepositoryException ex) {
      // The limit is inclusive: with a maximum of 3, failed attempts 1 through 3 return false so
      // the caller can retry, and attempt 4 throws.
      if (intentoTrazabilidad <= maxIntentosTrazabilidad) {
        return false;
      }
      // Only the message of the lower-level exception is carried over.
      throw new TrazabilidadException("Error en el cliente: " + ex.getMessage());
    }
  }
}
