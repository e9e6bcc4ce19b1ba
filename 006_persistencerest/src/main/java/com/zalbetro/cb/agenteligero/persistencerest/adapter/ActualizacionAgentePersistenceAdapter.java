package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ActualizacionException;
import com.zalbetro.cb.agenteligero.comunesagente.models.VersionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.models.actualizacion.Componente;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteActualizacionAgente;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartFileResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.ValidacionVersionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Clase para actualizar el componente del agente
 */
@Service
public class ActualizacionAgentePersistenceAdapter implements ActualizadorPersistence {

  //Instancia de la clase del Cliente para actualizar o descargar componente
  private final ClienteActualizacionAgente cliente = new ClienteActualizacionAgente();

  /**
   * <p>Método para validar la versión del agente</p>
   *
   * @param hashesComponentes       : Hashes de los componentes
   * @param url                     : URL del servicio celulink
   * @param claveEmpresa            : Clave de empresa
   * @param sistemaOperativo        : Sistema Operativo
   * @param token                   : Token
   * @return Componentes a actualizar cuyo hash no es NONE
   * @throws ActualizacionException : Excepción personalizada de actualización
   */
  @Override
  public List<Componente> validarVersion(Map<String, String> hashesComponentes,
                                         String url, int claveEmpresa,
                                         String sistemaOperativo, String token)
      throws ActualizacionException {
    // The result starts empty and is returned as is when nothing qualifies, so callers get an
    // empty list rather than null.
    List<Componente> componentes = new ArrayList<>();
    try {
      ValidacionVersionResponse respuesta = cliente.validarVersionAgente(hashesComponentes, url,
          claveEmpresa, sistemaOperativo, token);

      // An empty optional from the server means there is nothing to update, so the method returns
      // right away with the empty list.
      if (respuesta.getOptListaNombreComponentesActualizar().isEmpty()) {
        return componentes;
      }

      for (Componente componente : respuesta.getOptListaNombreComponentesActualizar().get()) {
        // A component whose hash is "NONE", in any letter case, is left out of the result; every
        // other component is returned in server order.
        if (!componente.getHashComponente().equalsIgnoreCase("NONE")) {
          componentes.add(componente);
        }
      }
    } catch (HttpRequestFailedException | RepositoryException ex) {
      // Only the text of the lower-level exception is kept; the exception itself is not attached
      // as the cause.
      throw new ActualizacionException("Error al ejecutar el servicio: " + ex.getMessage());
    }
    return componentes;
  }

  /**
   * <p>Método para el registro de la versión de la actualización del Agente</p>
   *
   * @param versionAgente : Modelo version del agente
   * @param urlVersion    : URL version del agente
   * @param token         : Token
   * @return Respuesta
   * @throws ActualizacionException : Excepción personalizada de actualización del agente
   */
  @Override
  public boolean registroVersionAgente(VersionAgente versionAgente, String urlVersion, String token)
      throws ActualizacionException {
    try {
      String respuesta = cliente.registroVersionAgente(versionAgente, urlVersion, token);
      // Only the exact text "Registro exitoso", ignoring case, counts as success; any other answer
      // returns false instead of throwing.
      return respuesta.equalsIgnoreCase("Registro exitoso");
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new ActualizacionException("Error al ejecutar el servicio: " + ex.getMessage());
    }
  }

  /**
   * <p>Método para descargar el componente</p>
   *
   * @param claveEmpresa            : Clave de empresa
   * @param nombreComponente        : Nombre del componente a descargar
   * @param sistemaOperativo        : Sistema Operativo
   * @param urlDescargaComponente   : URL del servicio de descarga
   * @param token                   : Token
   * @return Archivo del componente
   * @throws ActualizacionException : Excepción personalizada de actualización del agente
   */
  @Override
  public ArchivoGenerico descargarComponente(int claveEmpresa, String nombreComponente,
                                             String sistemaOperativo,
                                             String urlDescargaComponente, String token)
      throws ActualizacionException {
    try {
      // The client takes the URL before the operating system, which is the reverse of this
      // method's parameter order.
      HttpMultiPartFileResponse archivo = cliente.descargarComponente(claveEmpresa, nombreComponente,
          urlDescargaComponente, sistemaOperativo, token);
      // The file name comes from the response, not from nombreComponente.
      return new ArchivoGenerico(archivo.getFilename(), archivo.getFile().toFile());
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new ActualizacionException("Error al descargar el componente '" + nombreComponente
          + "' debido a: " + ex.getMessage());
    }
  }
}
