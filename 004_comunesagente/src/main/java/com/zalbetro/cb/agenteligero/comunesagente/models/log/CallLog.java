package com.zalbetro.cb.agenteligero.comunesagente.models.log;

import com.zalbetro.excepcion.ManejoErroresException;
import com.zalbetro.principal.ManejoErroresZalbetro;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Formats log lines into fixed columns and passes every one through the handler from
 * ManejoErroresZalbetro before it reaches log4j. All instances share one static LOGGER and the
 * static host fields.
 */
public class CallLog {
	
	private static final Logger LOGGER = LogManager.getLogger(CallLog.class);	
	private static final String MODULO = "CallLog"; 									// Nombre de la clase
	private static final String SEPARADORA = "  --  "; 									// Separadora BASE
	private static final String APERTURA_CASILLA = " [ "; 								// Apertura casilla
	private static final String CIERRE_CASILLA = " ] "; 									// Cierre casilla
	private static final String MARCA_BIENVENIDA = "==================================";	// Marca -> Bienvenida, informacion general del sistema
	private static final String MARCA_APERTURA = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"; 	// Marca -> Apertura proceso, inicia la ejecucion de alguna actividad
	private static final String MARCA_CIERRE = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";		// Marca -> Cierre proceso, concluye la ejecucion de alguna actividad
	private static final String RUTA_SISTEMA = "log.ruta";								// Propiedad que va a indicar la ruta de log
	/**
	 * These are static, so every new CallLog overwrites them for the whole JVM. They stay null
	 * until a constructor lookup succeeds.
	 */
	private static String ipCliente;													// IP de la maquina local
	private static String hostnameCliente;												// Hostname de la maquina local

	/**
	 * Se recomienda tener una variable de tipo CallLog por clase para usarla aqui en la clase.
	 * Aunque se puede mandar la instancia de otra clase.
	 */
	public CallLog() {
		try {
			// A failed lookup leaves the host fields as they were, null if no earlier instance
			// succeeded. The instance can still be used.
			setDatosMaquinaLocal();
		} catch (UnknownHostException e) {
			getLoggerError(MODULO, "Error al obtener ip o nombre del host en el localhost debido a: " + e.getMessage(), "E1-dataLocal");
		}
	}
	
	public CallLog(String directorioPadre) {
		this();
		// The property is JVM-wide, so the last instance built with a directory wins. It is set
		// only after LOGGER was already created when the class loaded.
		System.setProperty(RUTA_SISTEMA, directorioPadre);
	}

	/**
	 * Obtenemos la informacion de la maquina local
	 * @throws UnknownHostException
	 */
	private static void setDatosMaquinaLocal() throws UnknownHostException {
		InetAddress localhost = InetAddress.getLocalHost();
		ipCliente = localhost.getHostAddress() == null ?
				"" : localhost.getHostAddress().trim();
		hostnameCliente = localhost.getHostName() == null ?
				"" : localhost.getHostName().trim();
	}

	/**
	 * @return the ipCliente
	 */
	public static String getIpCliente() {
		return ipCliente;
	}

	/**
	 * @return the hostnameCliente
	 */
	public static String getHostnameCliente() {
		return hostnameCliente;
	}

	/**
	 * Metodo de mensaje para el LOGGER donde le agrega el formato general del mensaje al log
	 * @param modulo de donde llama la peticion
	 * @param mensaje a logear
	 * @param tipo
	 */
	public void getLoggerError(String modulo, String mensaje, String tipo) {
		// Module and type are left-aligned and padded to 35 characters. Longer values are not cut
		// and push the message column right. Example: "CallLog" becomes CallLog plus 28 spaces.
		LOGGER.error(manejadorExceptionLog(
						String.format("%-35s", modulo) +
						SEPARADORA +
						String.format("%-35s", tipo) +
						SEPARADORA +
						mensaje));
	}

	/**
	 * Metodo de mensaje para el LOGGER donde le agrega el formato general del mensaje al log
	 * @param modulo de donde llama la peticion
	 * @param mensaje a logear
	 * @param tipo
	 */
	public void getLoggerInfo(String modulo, String mensaje, String tipo) {
		LOGGER.info(manejadorExceptionLog(
				String.format("%-35s", modulo) +
				SEPARADORA +
				String.format("%-35s", tipo) +
				SEPARADORA +
				mensaje));
	}
	
	/**
	 * Metodo que imprime un mensaje de log en el intervalo especificado
	 * @param msg la cadena a imprimir
	 * @param initDelay tiempo inicial de retardo en segundos, despues inicia la tarea
	 * @param period periodicidad de la tarea en segundos, un intervalo de tiempo fijo definido.
	 * @return una instancia de ScheduledExecutorService, contiene la programacion de la tarea.
	 */
	public ScheduledExecutorService getScheduledLog(String msg, int initDelay, int period) {
		// Each call creates its own executor with a non-daemon thread, and the caller owns it and
		// must shut it down. period must be above zero or scheduleAtFixedRate throws. A run that
		// throws stops all later runs.
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		Runnable imprimirLog = () -> getLoggerInfo(MODULO, msg, "I1-scheduledLog");
		service.scheduleAtFixedRate(imprimirLog, initDelay, period, TimeUnit.SECONDS);
		return service;
	}

	/**
	 * Metodo que separa grupo de logs de acuerdo al metodo o clase que se este ejecutando.
	 * </br> Lo hace insertando una cadena en el log:
	 * @param indicadorFase El nombre de la fase o metodo que se va a ejecutar, validar o querer logear
	 * @param mensajeInicioFase si <b>true</b> significa que se va a iniciar un grupo de logs de acuerdo al proceso
	 * <br>Si recibe <b>false</b> significa que se va a concluir un grupo de logs de acuerdo al proceso
	 */
	public void loggerSeparadorProcesos(String indicadorFase, boolean mensajeInicioFase) {
		LOGGER.info(manejadorExceptionLog(
				String.format("%-35s", (mensajeInicioFase ? MARCA_APERTURA : MARCA_CIERRE)) +
				APERTURA_CASILLA +
				String.format("%-37s", indicadorFase) +
				CIERRE_CASILLA +
				String.format("%-35s", (mensajeInicioFase ? MARCA_APERTURA : MARCA_CIERRE))));
	}
	
	
	
	/**
	 * Metodo que inserta mensaje en el LOGS
	 * @param esInstalacion is true indicates that is installation and the package name is [I N S T A L A D O R  AGL - 1.0.4]
	 * <br>if false indicates that is agent and the package name is [A G E N T E  L I G E R O - 1.1.2]
	 */
	public void mensajeBienvenida(boolean esInstalacion) {
		// The separator line is three padded marks. The banner and the two separators are three
		// separate log calls, and each one goes through manejadorExceptionLog.
		String marcaFormateada = String.format("%-35s", MARCA_BIENVENIDA);
		String separador = marcaFormateada + marcaFormateada + marcaFormateada;
		LOGGER.info(manejadorExceptionLog(separador));
		LOGGER.info(manejadorExceptionLog(marcaFormateada +
				(esInstalacion ? "[I N S T A L A D O R  AGL - 1.0.4] " :"[A G E N T E  L I G E R O - 1.1.2] ") +
				marcaFormateada));
		LOGGER.info(manejadorExceptionLog(separador));
	}
	
	/**
	 * Metodo que obtiene el manejador de ofuscamiento
	 * <br>y con este ofusca el parametro recibido
	 * <br>Ademas de atrapar la excepcion que se genera 
	 * @param mensajeLog a ofuscar
	 * @return parametro recibido como ofuscado
	 */
	private String manejadorExceptionLog(String mensajeLog) {
		String mensajeOfuscado;
		try {
			// If the handler fails, the original text is dropped. Only the exception message is
			// logged at error level, and a fixed notice is returned in its place.
			mensajeOfuscado = ManejoErroresZalbetro.obtenerManejador().logSeguro(mensajeLog, false);
		} catch (ManejoErroresException e) {
			LOGGER.error(MODULO+" Error al codificar el log de info" + e.getMessage() + "E1-getLoggerError");
			mensajeOfuscado = MODULO+" Error al codificar el log en el manejadorExceptionLog";
		}
		
		return mensajeOfuscado;
	}
	
}
