package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.ports.RecepcionArchivosPersistence;
import com.zalbetro.cb.agenteligero.persistencerest.controller_new.ClienteRecepcionArchivos;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartFileResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * <p>Clase para manejar la recepción de archivos</p>
 */
@Service
public class RecepcionArchivosPersistenceAdapter implements RecepcionArchivosPersistence {

  //Instancia de la clase del Cliente de archivos de recepción
  private final ClienteRecepcionArchivos cliente = new ClienteRecepcionArchivos();

  /**
   * <p>Método para consultar los UUID del archivo a recibir por su estatus</p>
   *
   * @param claveEmpresa   : Clave de empresa
   * @param claveEstatus   : Clave de estatus
   * @param urlConsultaUid : URL al servicio para consulta de UUID
   * @param tokenAutorizacion : Token de autorización
   * @return Lista de UUID de archivos a recibir desde Celulink
   * @throws RecepcionArchivoException : excepción personalizada de recepción de archivo
   */
  @Override
  public List<RutasArchivo> consultarArchivosEstatus(int claveEmpresa, int claveEstatus,
                                                     String urlConsultaUid,
                                                     String tokenAutorizacion)
      throws RecepcionArchivoException {
    // An empty "lista_archivos_respuesta" array yields an empty list.
    List<RutasArchivo> list = new ArrayList<>();

    try {
      String respuesta = cliente.consultarArchivosEstatus(claveEmpresa, claveEstatus, urlConsultaUid,
          tokenAutorizacion);
      JSONObject json = new JSONObject(respuesta);
      // getJSONArray throws when the key is missing or is not an array, so a response without the
      // list is an error, not an empty result.
      JSONArray jsonArray = json.getJSONArray("lista_archivos_respuesta");
      // Entries are added in the same order as in the response.
      for(int i = 0 ; i < jsonArray.length(); i++) {
        // One element that is not an object fails the whole call; no partial list is returned.
        JSONObject jsonRutas = jsonArray.getJSONObject(i);
        RutasArchivo rutasArchivo = new RutasArchivo(jsonRutas);
        list.add(rutasArchivo);
      }
    } catch (JSONException ex) {
      // Only the message of the JSON error is carried over.
      throw new RecepcionArchivoException("Error al leer JSON, no se encontró el valor "
          + ex.getMessage());
    } catch (HttpRequestFailedException | RepositoryException ex) {
      // Only the message of the lower-level exception is carried over.
      throw new RecepcionArchivoException("Error al ejecutar el servicio: "
          + ex.getMessage());
    }
    return list;
  }

  /**
   * <p>Método para consultar el archivo a recibir</p>
   *
   * @param uuid   : UUID identificador
   * @param nombreArchivo : Nombre del archivo
   * @param urlDownloadFile : URL para la descarga del archivo
   * @param tokenAutorizacion : Token de Autorización
   * @return El archivo a recibir desde Celulink
   * @throws RecepcionArchivoException : excepción personalizada de recepción de archivo
   */
  @Override
  public ArchivoGenerico recibirArchivo(String uuid, String nombreArchivo,
                                        String urlDownloadFile, String tokenAutorizacion)
      throws RecepcionArchivoException {

    try {
      HttpMultiPartFileResponse archivo = cliente.recibirArchivo(uuid, nombreArchivo,
          urlDownloadFile, tokenAutorizacion);
      // The returned name is the one in the response, which may differ from nombreArchivo.
      return new ArchivoGenerico(archivo.getFilename(), archivo.getFile().toFile());
    } catch (HttpRequestFailedException | RepositoryException ex) {
      throw new RecepcionArchivoException("Error al recibir el archivo del servidor debido a: "
          + ex.getMessage());
    }
  }
}
