package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.AutenticacionException;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteAutenticacion;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Checks the required credentials before delegating to the authentication client.
 */
@Service
public class AutenticacionPersistenceAdapter implements AutenticacionPersistence {

  //Instancia de la clase del Cliente para autenticación
  private final ClienteAutenticacion cliente = new ClienteAutenticacion();

  /**
   * Método para obtener el token
   * @param url URL.
   * @param user Cliente o operador.
   * @param password Contraseña.
   * @param claveCliente Client id.
   * @param tokenAutorizacion Token de autorización.
   * @param scopes Scopes.
   * @return Token.
   * @throws AutenticacionException Cuando ocurre un error en las capas inferiores o no todos los
   * datos requeridos para el servicio fueron enviados.
   */
  @Override
  public String obtenerToken(String url, String user, String password, String claveCliente,
      String tokenAutorizacion,
      List<String> scopes) throws AutenticacionException {
    // A null, empty or whitespace-only client id is rejected before any request is made; url,
    // user, password and scopes are not checked here.
    if (claveCliente == null || claveCliente.isBlank()) {
      throw new AutenticacionException("No se tiene especificado el client_id para la autenticación");
    }
    // The same rule applies to the basic authorization token.
    if (tokenAutorizacion == null || tokenAutorizacion.isBlank()) {
      throw new AutenticacionException("El token básico para la autorización no viene informada");
    }
    try {
      return cliente.obtenerToken(url, user, password, claveCliente, tokenAutorizacion, scopes);
    } catch (HttpRequestFailedException | RepositoryException ex) {
      // Only the message of the lower-level exception is carried over.
      throw new AutenticacionException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }
}
