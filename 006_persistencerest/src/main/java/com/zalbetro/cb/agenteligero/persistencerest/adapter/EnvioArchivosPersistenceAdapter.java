package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteEnvioArchivos;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import org.json.JSONException;
import org.springframework.stereotype.Service;

/**
 * <p>Clase que implementa la instancia de ClienteEnvioArchivos para utilizar los métodos para el
 * envío de archivos</p>
 */
@Service
public class EnvioArchivosPersistenceAdapter implements EnvioArchivosPersistence {

  /**
   * Cliente para envío de archivos
   */
  private final ClienteEnvioArchivos cliente = new ClienteEnvioArchivos();

  /**
   * <p>Método para obtener el identificador único de movimiento del servicio Celulink</p>
   *
   * @param url            URL al servicio
   * @param claveEmpresa   Clave de empresa
   * @param nombreArchivo  Nombre del archivo
   * @param claveOperacion Clave de operación
   * @param claveEmisora   Clave emisora
   * @param consecutivo    Consecutivo
   * @param token          Token Authorization
   * @return Id único de Identificador
   * @throws EnvioArchivoException : excepción personalizada de envío de archivo
   */
  public Respuesta obtenerIdentificadorUnicoMovimiento(String url, String claveEmpresa,
                                                       String nombreArchivo, String claveOperacion,
                                                       String claveEmisora,
                                                       String consecutivo, String token)
      throws EnvioArchivoException {

    try {
      // Argument order differs from this method: the URL and the token are passed after
      // consecutivo.
      return cliente.getIdentificadorUnicoDeMovimiento(claveEmpresa, nombreArchivo, claveOperacion,
          claveEmisora, consecutivo, url, token);
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new EnvioArchivoException("Error al ejecutar el servicio: " + ex.getMessage());
    } catch (JSONException e) {
      throw new EnvioArchivoException("Error al leer JSON, no se encontró el valor debido a: "
          + e.getMessage());
    }
  }

  /**
   * <p>Método para enviar el archivo al servicio Celulink</p>
   *
   * @param archivo Archivo a enviar
   * @param urlAlta URL al servicio
   * @param token   Token Authorization
   * @return true si el envio fue exitoso, false de lo contrario
   * @throws EnvioArchivoException : excepción personalizada de envío de archivo
   */
  @Override
  public boolean envioArchivo(Archivo archivo, String urlAlta, String token)
      throws EnvioArchivoException {

    try {
      String respuesta = cliente.enviarArchivo(archivo, urlAlta, token);
      // Success requires the exact text "Recepción exitosa", ignoring case and with the accent; an
      // answer without the accent returns false.
      return respuesta.equalsIgnoreCase("Recepción exitosa");
    } catch (HttpRequestFailedException | RepositoryException ex) {
      // Only the message of the lower-level exception is carried over.
      throw new EnvioArchivoException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }
}
