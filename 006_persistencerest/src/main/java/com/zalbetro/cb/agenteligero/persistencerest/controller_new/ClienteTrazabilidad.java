/*
 * Posts a traceability record for a file movement as JSON and returns the service's answer as a
 * string. Seven fields are always sent. The response-file name is added only when the agent status
 * is one of three mailbox-deposit statuses. An absent answer or any runtime error becomes a
 * RepositoryException.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad.Trazabilidad;
import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;

public class ClienteTrazabilidad {
    public String guardaTrazabilidad(Trazabilidad traza, String urlTrazabilidad, String token) {
        try {
            ClienteHttp clienteHttp = new ClienteHttp(
                    urlTrazabilidad,
                    MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_JSON,
                    token);

            // The status is read once because it is both sent and used to decide whether the
            // optional field is included.
            int estatusAgente = traza.getClaveEstatusArchivoAgente();

            Map<String, Object> map = new HashMap<>();
            map.put("identificador_unico", traza.getIdentificadorUnicoDeMovimiento());
            map.put("clave_estatus_archivo_agente", estatusAgente);
            map.put("direccion_ip_origen", traza.getDireccionIpOrigen());
            map.put("usuario_solicita", traza.getUsuarioSolicita());
            map.put("fecha_hora_transmision", traza.getFechaHoraTransmision());
            map.put("numero_intentos", traza.getNumeroIntentos());
            map.put("ruta_buzon_archivo", traza.getRutaBuzonArchivo());

            // If the status equals, for example, the key of RESPUESTAERR_DEPOSITADA_EN_BUZON, the
            // map grows to eight entries. For any other status it stays at seven.
            if (estatusAgente == EstatusArchivoEnum.RESPUESTARES_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo() ||
                    estatusAgente == EstatusArchivoEnum.RESPUESTARTP_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo() ||
                    estatusAgente == EstatusArchivoEnum.RESPUESTAERR_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo()) {
                map.put("nombre_archivo_respuesta", traza.getNombreArchivoRespuesta());
            }

            GenericResponse response = clienteHttp.postJSONReceiveJSON(map, GenericResponse.class);

            // When the answer is missing, the service's error text is used if present; otherwise
            // the message reports an empty answer.
            if (!response.getOptRespuesta().isPresent()) {
                if (response.getOptError().isPresent()) {
                    throw new RepositoryException("Ha ocurrido un error al guardar trazabilidad en el servidor: " + response.getOptError().get());
                } else {
                    throw new RepositoryException("El servicio ha regresado una respuesta vacía");
                }
            }

            return response.getOptRespuesta().get();
        } catch (RuntimeException e) {
            // Server errors thrown above are caught again here. Their message becomes "Ha ocurrido
            // un error al guardar trazabilidad en el servidor: " followed by the same prefix and
            // the error text.
            throw new RepositoryException("Ha ocurrido un error al guardar trazabilidad en el servidor: " + e.getMessage());
        }
    }
}
