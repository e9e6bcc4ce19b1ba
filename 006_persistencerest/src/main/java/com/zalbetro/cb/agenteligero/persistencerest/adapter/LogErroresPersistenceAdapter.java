package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.LogModel;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteLogErrores;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import org.springframework.stereotype.Service;

/**
 * <p>Clase que implementa la instancia de ClienteLogErrores para utilizar los métodos para el envío de
 * adjuntar log de errores</p>
 */
@Service
public class LogErroresPersistenceAdapter implements LogErroresPersistence {

  /**
   * Cliente para envío de logs de errores
   */
  private final ClienteLogErrores clienteLogErrores = new ClienteLogErrores();

  /**
   * <p>Método para enviar el log de errores al servicio Celulink</p>
   * @param logModel Modelo
   * @param urlPropiedad URL al servicio
   * @param token Token autenticación
   * @param file archivo
   * @return true si el envio fue exitoso, false de lo contrario
   * @throws LogErroresException Excepción personalizada de envío de log de errores
   */
  @Override
  public boolean envioLogError(LogModel logModel, String urlPropiedad, String token, byte[] file)
      throws LogErroresException {

    try {
      String respuesta = clienteLogErrores.envioLogError(logModel, urlPropiedad, token, file);
      // Either of the two success texts is accepted, ignoring case; any other answer returns false
      // instead of throwing.
      return respuesta.equalsIgnoreCase("Ejecución exitosa") || respuesta.equalsIgnoreCase(
          "Registro exitoso");

    } catch (HttpRequestFailedException | RepositoryException ex) {
      // Only the message of the lower-level exception is carried over.
      throw new LogErroresException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }
}
