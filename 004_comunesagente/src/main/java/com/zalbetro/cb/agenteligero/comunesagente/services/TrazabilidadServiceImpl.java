package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.TrazabilidadException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad.Trazabilidad;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class TrazabilidadServiceImpl implements TrazabilidadService {
    private static final String MODULO = "TrazabilidadServiceImpl";
    private final TrazabilidadPersistence trazabilidadPersistence;
    private final AutenticacionService autenticacionService;
    private final LogErroresService logErroresService;
    private ConfiguracionGlobal configuracionGlobal;
    /**
     * Read once when the class loads, from the user.name system property. It fills usuarioSolicita
     * for every record.
     */
    private static final String USUARIO_SISTEMA = System.getProperty("user.name");

    public TrazabilidadServiceImpl(TrazabilidadPersistence trazabilidadPersistence, AutenticacionService
            autenticacionService, LogErroresService logErroresService) {
        this.trazabilidadPersistence = trazabilidadPersistence;
        this.autenticacionService = autenticacionService;
        this.logErroresService = logErroresService;
    }

    @Override
    public void setConfiguracionGlobal(ConfiguracionGlobal configuracionGlobal) {
        this.configuracionGlobal = configuracionGlobal;
    }

    /**
     * Ocupado de envíar los datos de trazabilidad al servicio.
     *
     * @param archivo                    contiene la información del archivo.
     * @param nombreArchivoRespuesta     Nombre que recibirá el archivo respuesta cuando se descarga del servidor
     * @param intentos                   Número de intentos que se han hecho para enviar la respuesta de procesamiento
     * @param claveEstatusArchivoAgente  Clave que representa el status del archivo por el lado del agente.
     * @return <code>true</code> en caso de que el servicio se haya ejecutado con éxito
     * <code>false</code> en caso lo contrario
     * @throws BusinessException         sí ocurre algún error al enviar la trazabilidad
     */
    @Override
    public boolean envioTrazabilidad(Archivo archivo, String nombreArchivoRespuesta, int intentos, int claveEstatusArchivoAgente)
		throws BusinessException {
        // setConfiguracionGlobal must be called before this method, because the url and the retry
        // count are both read from that configuration.
        logErroresService.getLoggerInfo(MODULO, "Inicio de envío de Trazabilidad", "I1-envioTrazabilidad");

        //Obtenemos el endpoint de trazabilidad
        String url = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_TRAZABILIDAD.getNombreServicio());
        int numeroReintentos = configuracionGlobal.obtenerParametroSistemaInt(ParametroSistemaEnum.NUMERO_INTENTOS.getClave());

        //Validación para endPoint Trazabilidad
        if (url == null || url.isEmpty()) {
            throw new TrazabilidadException("No se encontró la url del servicio Trazabilidad");
        }

        //Construir objeto trazabilidad para enviar al servicio
        Trazabilidad trazabilidad = new Trazabilidad();
        // archivo must be non-null and a RutasArchivo instance. Otherwise getUUID throws a
        // NullPointerException or the cast below throws a ClassCastException.
        trazabilidad.setIdentificadorUnicoDeMovimiento(archivo.getUUID());
        trazabilidad.setClaveEstatusArchivoAgente(claveEstatusArchivoAgente);
        trazabilidad.setDireccionIpOrigen(CallLog.getIpCliente());
        trazabilidad.setUsuarioSolicita(USUARIO_SISTEMA);
        // This is a fixed offset six hours behind GMT, with no daylight change. The pattern gives
        // day/month/year, a '+', then hour-minute-second joined by dashes in 24-hour form.
        trazabilidad.setFechaHoraTransmision(LocalDateTime.now(ZoneId.of("GMT-6")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy+HH-mm-ss")));
        trazabilidad.setNumeroIntentos(intentos);
        trazabilidad.setRutaBuzonArchivo(((RutasArchivo) archivo).getRutaArchivo());
        trazabilidad.setNombreArchivoRespuesta(nombreArchivoRespuesta);
        logErroresService.getLoggerInfo(MODULO, "Registrando el estatus de trazabilidad", "I2-envioTrazabilidad");

        //Consumo de servicio para enviar trazabilidad
        String token = autenticacionService.obtenerToken();
        int i=1; //primer intento
        boolean operacionExitosa;
        // The do-while sends at least once, even when numeroReintentos is zero or negative. With 3
        // and every call failing, attempts run with i = 1, 2, 3. The loop then stops and false is
        // returned.
        do{
             operacionExitosa = trazabilidadPersistence.envioTrazabilidad(trazabilidad, url, token, i, numeroReintentos);
		     i++;
        } while (!operacionExitosa && i<=numeroReintentos); // hasta que se guarde con exito el registro o se acaben los intentos

        logErroresService.getLoggerInfo(MODULO, "Se registro con éxito la trazabilidad", "I3-envioTrazabilidad");
        return operacionExitosa;
    }

}
