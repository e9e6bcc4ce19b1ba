/*
 * Sends one error log record to a remote service and returns the service's answer as a string. The
 * record's fields go into a map keyed by snake_case names. Without a file the map is posted as
 * JSON; with a file it becomes a JSON "metadata" part beside a binary "archivo_fisico" part. Any
 * failure reaches the caller as a RepositoryException.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.LogModel;
import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteAttachementHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteJSONHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.GenericResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.MediaType;

public class ClienteLogErrores {



    public String envioLogError(
            LogModel log,
            String urlLog,
            String token,
            byte[] archivo){

        try {
            Map<String, Object> map = new HashMap<>();

            // Seven fields are always copied. A null getter value is stored as it is, because
            // HashMap accepts null values.
            map.put("clave_empresa",log.getClaveEmpresa());
            map.put("modulo",log.getModulo());
            map.put("evento",log.getEvento());
            map.put("mensaje",log.getMensaje());
            map.put("tipo_evento",log.getTipoEvento());
            map.put("ip_cliente",log.getIpCliente());
            map.put("hostname",log.getHostname());

            GenericResponse response;

            // Only a null archivo selects plain JSON. An empty but non-null array still takes the
            // multipart branch.
            if (Objects.isNull(archivo)) {

                ClienteHttp clienteHttp = new ClienteHttp(
                        urlLog,
                        MediaType.APPLICATION_JSON,
                        MediaType.APPLICATION_JSON,
                        token);

                response = clienteHttp.postJSONReceiveJSON(map, GenericResponse.class);

            }else{

                // This key is added only when there is an attachment, so the JSON request carries
                // seven keys and the multipart metadata carries eight.
                map.put("identificador_unico", log.getIdentificadorUnico());

                ClienteHttp clienteHttp = new ClienteHttp(
                        urlLog,
                        MediaType.MULTIPART_MIXED,
                        MediaType.APPLICATION_JSON,
                        token);

                response = clienteHttp.postMultipartReceiveJSON(GenericResponse.class, new ClienteAttachementHttpPartBody(
                                "archivo_fisico",
                                archivo,
                                MediaType.APPLICATION_OCTET_STREAM,
                                log.getNombreArchivoLog()),
                        new ClienteJSONHttpPartBody("metadata", map));

            }


            // The else belongs to the inner if. When respuesta is absent, the exception carries
            // the service's error text if there is one, and otherwise an empty-answer message.
            if(!response.getOptRespuesta().isPresent())
                if(response.getOptError().isPresent())
                    throw new RepositoryException("Ha ocurrido un error al intentar enviar el log de errores: "+response.getOptError().get());
                else
                    throw new RepositoryException("El servicio ha regresado una respuesta vacía");

            return response.getOptRespuesta().get();

        }catch (RuntimeException e){
            // This catch also catches the RepositoryException thrown above, so its message ends up
            // after this prefix. Only the caught exception's message text is kept.
            throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al tratar de registrar el log de error debido a: "+e.getMessage());
        }
    }
}
