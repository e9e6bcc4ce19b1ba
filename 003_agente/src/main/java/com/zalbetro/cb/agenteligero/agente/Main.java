/*
 * Starts the agent: it picks the install directory, from the first argument or a default, and
 * stores it in the log.ruta system property. It then takes a single-instance lock on bin/agente
 * under that directory and starts Spring. Spring builds Main and passes in the
 * OrquestadorPrincipal, which is kept in a static field. Only after that can the background menu
 * and the main flow run, because both read that field. The main flow checks the server connection
 * and then starts one HiloMaster for manual mode or a chain of five for automatic mode.
 */
package com.zalbetro.cb.agenteligero.agente;

import com.zalbetro.cb.agenteligero.agente.adapters.JustOneLockAppInstanceValidator;
import com.zalbetro.cb.agenteligero.agente.adapters.OrquestadorPrincipal;
import com.zalbetro.cb.agenteligero.agente.adapters.segundoplano.MenuEjecucion;
import com.zalbetro.cb.agenteligero.agente.adapters.thread.HiloMaster;
import com.zalbetro.cb.agenteligero.agente.exceptions.MoreThanOneAppException;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.services.AppInstanceValidatorService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"com.zalbetro.cb.agenteligero"})
public class Main {
	private static final String MODULO = "MainAgente";
	private static final String VERSION_AGENTE_COMPILADO = " AGT LGR 1.1.2 ";
	private static final String RUTA_SISTEMA = "log.ruta";
	// Computed when the class loads and replaced in main when a non-empty first argument is given.
	private static String DIRECTORIO_EJECUCION = Utils.directorioInstalacion(2);
	// Static so the static methods can reach it. It stays null until Spring builds Main inside
	// SpringApplication.run.
	private static OrquestadorPrincipal orquestadorPrincipal;

	public Main(OrquestadorPrincipal orquestadorPrincipal) {
		Main.orquestadorPrincipal = orquestadorPrincipal;
	}

	public static void main(String[] args) {
		Thread.currentThread().setName(VERSION_AGENTE_COMPILADO);
		String segundoArg = "";	
		// The second argument is read only when the first is non-empty, so args {"", "x"} keep the
		// default directory and ignore "x".
		if (args.length > 0 && !args[0].isEmpty()) {
			DIRECTORIO_EJECUCION = new Utils().directorioInstalacion(args[0]);
			OrquestadorPrincipal.setDir(DIRECTORIO_EJECUCION);
			if (args.length > 1 && !args[1].isEmpty()) {
				segundoArg = args[1];
			}
		}
		// Set before the lock check and the Spring start, so everything started afterwards sees
		// the resolved directory.
		System.setProperty(RUTA_SISTEMA, DIRECTORIO_EJECUCION);
		try {
			// The validator appends ".tmp", so the lock file is <dir>/bin/agente.tmp. If another
			// instance holds it, Spring is not started and the message goes to
			// Utils.detenerEjecucion.
			new AppInstanceValidatorService(new JustOneLockAppInstanceValidator())
			.ensureOnlyOneAppRunning(DIRECTORIO_EJECUCION + "/bin/agente");
			SpringApplication.run(Main.class, args);
		} catch (MoreThanOneAppException e) {
			new CallLog(DIRECTORIO_EJECUCION).loggerSeparadorProcesos("   Finalizando el Agente Ligero   ", false);
			Utils.detenerEjecucion("==================================", e.getMessage(),
			    	"==================================");
		}		
		// A case-insensitive match opens the menu on that view and skips flujoPrincipal. Any other
		// value opens the default menu and then runs the main flow.
		if (segundoArg.equalsIgnoreCase("actualizarLlavePrivadaCecoban")) {
			menuSegundoPlano("vistaContraseniaCertificado");
		} else {
			menuSegundoPlano("");
			flujoPrincipal();
		}			
	}

	// Each pass reconfigures HTTPS and rereads the mode. In automatic mode an unreachable server
	// means a pause of 10 and another pass. In any other mode it goes to detenerEjecucion. The
	// final return ends the loop after any pass that does not retry.
	public static void flujoPrincipal() {
		while (true) {
			orquestadorPrincipal.configurarHttps();
			String modoEjecucion = orquestadorPrincipal.getConfiguracionAgente().getPropertiesLocal().getModoEjecucion();
			if (!orquestadorPrincipal.validarConexionServidor()) {
				if (ModoEjecucionEnum.AUTOMATICA.getModo().equalsIgnoreCase(modoEjecucion)) {
					Utils.pausarEjecucion(10);
					continue;
				} else {
					Utils.detenerEjecucion(MODULO, "El agente no puede iniciar, no hay conexión con el servidor",
							"E1-flujoPrincipal");
				}
			} else {
				ejecucionProcesos(modoEjecucion);
			}
			return;
		}
	}

	public static void ejecucionProcesos(String modoEjecucion) {
		// Frequencies are read once here, so later configuration changes do not reach threads that
		// are already built.
		long frecuenciaEnvio = orquestadorPrincipal.getConfiguracionAgente().getPropertiesLocal().getFrecuenciaEnvio();
		long frecuenciaRecepcion = orquestadorPrincipal.getConfiguracionAgente().getPropertiesLocal()
				.getFrecuenciaRecepcion();
		long frecuenciaParametria = orquestadorPrincipal.getConfiguracionAgente().getParametriaSistema()
				.getFrecuenciaActualizacion();
		// Also counts as manual any mode containing "MAN" once uppercased, so "manual2" runs a
		// single HiloMaster named with the version string.
		if (ModoEjecucionEnum.MANUAL.getModo().equalsIgnoreCase(modoEjecucion) || modoEjecucion.toUpperCase().contains("MAN")) {
			new CallLog(DIRECTORIO_EJECUCION).getLoggerInfo(MODULO,
					"El modo de ejecución del Agente Ligero es Manual".toUpperCase(), "I1-ejecucionHilos");
			HiloMaster iniciaAgente = new HiloMaster(orquestadorPrincipal, VERSION_AGENTE_COMPILADO,
					Thread.currentThread(), modoEjecucion);
			iniciaAgente.start();
		} else {
			new CallLog(DIRECTORIO_EJECUCION).getLoggerInfo(MODULO,
					"El modo de ejecución del Agente Ligero es Automático".toUpperCase(), "I1-ejecucionHilos");
			// Each thread receives the previous one, and the first receives the current thread,
			// along with its method name, 0 and a frequency. Depuracion gets a fixed 1 instead of
			// a configured value. All five are started in chain order.
			HiloMaster hiloParametria = new HiloMaster(orquestadorPrincipal, "HiloParametria",
					Thread.currentThread(), "obtenerParametriaEnPersistence", 0, frecuenciaParametria, modoEjecucion);
			HiloMaster hiloDepuracion = new HiloMaster(orquestadorPrincipal, "HiloDepuracion",
					hiloParametria, "depuracionGlbl", 0, 1, modoEjecucion);
			HiloMaster hiloActualizacion = new HiloMaster(orquestadorPrincipal, "HiloActualizacion",
					hiloDepuracion, "validarActualizacion", 0, frecuenciaParametria, modoEjecucion);
			HiloMaster hiloEnvioArchivos = new HiloMaster(orquestadorPrincipal, "HiloEnvioArchivos",
					hiloActualizacion, "envioArchivos", 0, frecuenciaEnvio, modoEjecucion);
			HiloMaster hiloRecepcionArchivos = new HiloMaster(orquestadorPrincipal, "HiloRecepcionArchivos",
					hiloEnvioArchivos, "recepcionArchivos", 0, frecuenciaRecepcion, modoEjecucion);
			hiloParametria.start();
			hiloDepuracion.start();
			hiloActualizacion.start();
			hiloEnvioArchivos.start();
			hiloRecepcionArchivos.start();
		}
	}

	public static void menuSegundoPlano(String opcion) {
		// The menu starts only on Windows. On other systems an error is logged and main still goes
		// on to flujoPrincipal.
		if (orquestadorPrincipal.getConfiguracionAgente().getSOperativo().equals(SistemaOperativo.WINDOWS)) {
			MenuEjecucion menu;
			if (opcion.isEmpty()) {
				menu = new MenuEjecucion(orquestadorPrincipal.getConfiguracionAgente());
			} else {
				menu = new MenuEjecucion(orquestadorPrincipal.getConfiguracionAgente(), opcion);
			}
			menu.inicio();
		} else {
			new CallLog(DIRECTORIO_EJECUCION).getLoggerError(MODULO,
					"El agente no puede iniciar el icono en segundo plano", "E1-menuSegundoPlano");
		}
	}

}
