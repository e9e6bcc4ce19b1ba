package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.AutenticacionException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the authentication token. It reuses the stored one while it has more than the safety
 * margin left, and otherwise requests and persists a new one. setConfiguracion must run before
 * obtenerToken.
 */
public class AutenticacionServiceImpl implements AutenticacionService {
    private static final String MODULO = "AutenticacionServiceImpl";
    /**
     * Safety margin in minutes: a stored token is treated as expired this long before its real
     * expiry.
     */
    private final int tiempoMinAceptacionExpiracion = 5;
    private final AutenticacionPersistence autenticacionPersistence;
    private final CallLog log = new CallLog();
    private ConfiguracionGlobal configuracionGlobal;

    public AutenticacionServiceImpl(AutenticacionPersistence autenticacionPersistence) {
        this.autenticacionPersistence = autenticacionPersistence;
    }

    @Override
    public String obtenerToken() {
        //Obtener el token guardado en el properties
        log.getLoggerInfo(MODULO, "Iniciando proceso de obtención de token dentro del archivo de propiedades", "I1-obtenerToken");
        String token = configuracionGlobal.getPropertiesLocal().getTokenAutenticacion();

        //Validar si el token actual ya expiró en base al parametro 'tiempoMinAceptacionExpiracion' configurado
        boolean tokenValido = validarToken(token);

        if (!tokenValido) {
            log.getLoggerInfo(MODULO, "El token almacenado en el archivo de propiedades ha expirado", "I4-obtenerToken");
            //Desencriptar la clave del servicio web de autenticacion y consultar al servicio web usando los datos del properties para obtener el token
            String modoEjecucion = configuracionGlobal.getPropertiesLocal().getModoEjecucion();
            int numeroIntentos = configuracionGlobal.getParametriaSistema().getNumeroIntentos();
            token = null;
            //En modo manual se limita el número de intentos; en otro modo se reintenta hasta obtener el token
            while (!modoEjecucion.equals(ModoEjecucionEnum.MANUAL.getModo()) || (numeroIntentos-- > 0)) {
                try {
                    log.getLoggerInfo(MODULO, "Intentando consultar al servicio web de autenticación", "I5-obtenerToken");
                    token = autenticacionPersistence.obtenerToken(configuracionGlobal.obtenerURLServicio(
                            EndpointEnum.ENDPOINT_AUTENTICACION.getNombreServicio()),
                            configuracionGlobal.getPropertiesLocal().getUsuarioAutenticacion(),
                            configuracionGlobal.getPropertiesLocal().getPassAutenticacion(),
                            new String(Base64.getDecoder().decode(configuracionGlobal.getParametriaSistema()
                                    .getClaveClienteAutenticacion())),
                            configuracionGlobal.getParametriaSistema().getTokenBasicoAutenticacion(),
                            configuracionGlobal.obtenerListaURIS());
                    //Guardar el token obtenido en el properties para conservarlo
                    if (token != null && !token.isEmpty()) {
                        log.getLoggerInfo(MODULO, "Obtención exitosa del nuevo token, guardando en las propiedades", "I6-obtenerToken");
                        configuracionGlobal.getPropertiesLocal().setTokenAutenticacion(token);
                        // Both property sets are serialized so they are written back together with
                        // the new token.
                        byte[] bLocal = Utils.getBytesFromProperties(configuracionGlobal.getConfiguracion().getPropertiesLocal());
                        byte[] bConexion = Utils.getBytesFromProperties(configuracionGlobal.getConfiguracion().getPropertiesConexion());
                        //Escribir en el archivo de properties para persistir la clave de identidad
                        new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(
                                configuracionGlobal.getDirectorioPadre(), bLocal, bConexion);
                        break;
                    } else {
                        log.getLoggerError(MODULO, "No se obtuvo un token del servicio", "E1-obtenerToken");
                    }
                } catch (AutenticacionException e) {
                    log.getLoggerError(MODULO, "Ocurrió un error al obtener el token " + e.getMessage(), "E2-obtenerToken");
                } catch (BusinessException e) {
                    log.getLoggerError(MODULO, "Ocurrió un error al guardar el token " + e.getMessage(), "E3-obtenerToken");
                    // A save failure stops retrying, but token already holds the new value, so it
                    // is still returned.
                    break;
                }
                log.getLoggerInfo(MODULO, "Se volverá a intentar a consultar el servicio web de autenticación en: "
                        + "15 segundos", "I7-obtenerToken");
                // Every failed attempt waits 15 seconds, including the last one in manual mode.
                Utils.pausarEjecucion(15);
            }
            // Reached after a break or, in manual mode, once attempts run out; only an empty
            // result stops the agent.
            if (token == null || token.isEmpty()) {
                Utils.detenerEjecucion(MODULO, "El servicio no esta devolviendo un token, por lo que la ejecución " +
                        "del agente será detenida, intente más tarde", "E5-obtenerToken");
            }
        }
        log.getLoggerInfo(MODULO, "Finalizó el proceso de obtención de token para consultar el servicio web",
                "I8-obtenerToken");
        return token;
    }

    private boolean validarToken(String token) {
        //Validar si tiene token
        if (token == null || token.isEmpty())
            return false;

        //1.-Separamos el token en sus partes
        String[] chunks = token.split("\\.");

        //2.-Si el token no tiene las tres partes, devolver false
        //El token debe ser tipo Bearer <token> Ej. xxxxxxxxxxxx.yyyyyyyyyyy.zzzzzzzzzz
        if (chunks.length < 3)
            return false;

        // The second dot-separated segment is the payload, encoded as URL-safe Base64.
        String payload = new String(Base64.getUrlDecoder().decode(chunks[1]));
        //3.-Obtenemos el TimeStamp de expiracion del token
        Long tsExp = obtenerTimeStampExp(payload);

        //4.-Obtenemos la fecha y hora actual y convertirlo a segundos
        Long tsActual = (System.currentTimeMillis() + tiempoMinAceptacionExpiracion * 60 * 1000) / 1000;

        //5.-Comparar fechas-hora para validar si la hora de expiración es mayor a la actual
        //para validar que el token no ha expirado y es válido
        return tsExp > tsActual;
    }

    /**
     * A missing exp claim or an unparseable payload yields 0, which never exceeds the current
     * time, so such a token is treated as expired.
     */
    private Long obtenerTimeStampExp(String payload) {
        //Obtenemos el timestamp de la expiracion del token
        Long tsExp = 0L;
        try {
            JSONObject jsonPayload = new JSONObject(payload);
            tsExp = jsonPayload.optLong("exp", 0);
        } catch (JSONException ex) {
            log.getLoggerError(MODULO, "Ocurrió un error al obtener la expiración del token guardado. " +
                    ex.getMessage(), "E1-obtenerTimeStampExp");
        }
        return tsExp;
    }

    @Override
    public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) {
        this.configuracionGlobal = configuracionGlobal;
    }
}
