/*
 * Maps each endpoint the agent needs to a fixed service name string, read through
 * getNombreServicio; the enum only holds these names and builds no address or request itself.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

/**
 * Enum con los nombres de los endpoints requeridos
 */
public enum EndpointEnum {

    ENDPOINT_OBTENER_UUID("endpointUUID"),
    ENDPOINT_PARAMETRIA("endpointParametria"),
    /**
     * The constant is spelled ENDPOINT_LOG_ERRORERS while its service name is endpointLogErrores,
     * so callers must use the constant's spelling.
     */
    ENDPOINT_LOG_ERRORERS("endpointLogErrores"),
    ENDPOINT_ENVIO_ARCHIVO("endpointEnvioArchivo"),
    ENDPOINT_RECEPCION_ARCHIVOS("endpointRecepcionArchivos"),
    ENDPOINT_TRAZABILIDAD("endpointTrazabilidad"),
    ENDPOINT_VALIDAR_VERSION_AGENTE("endpointValidarVersionAgente"),
    ENDPOINT_DESCARGA_COMPONENTES("endpointDescargaComponentes"),
    ENDPOINT_REGISTRO_VERSION_AGENTE("endpointRegistroVersionAgente"),
    ENDPOINT_AUTENTICACION("endpointAutenticacion"),
    ENDPOINT_CONSULTA_ARCHIVOS_ESTATUS("endpointConsultaArchivosEstatus"),
    ENDPOINT_CONSULTA_PING_SERVICIOS("endpointConsultaPingServicios");

    private final String nombreServicio;

    private EndpointEnum(String nombreServicio){
        this.nombreServicio = nombreServicio;
    }

    /**
     * Returns the name exactly as given, with no prefix added.
     */
    public String getNombreServicio() {
        return nombreServicio;
    }
}
