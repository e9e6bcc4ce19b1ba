/*
 * Entry point of the installer as a Spring Boot application. main holds a fixed local port so that
 * only one instance can run, records the installation directory as the log.ruta property, and
 * starts Spring. Spring then injects the decryption service and calls run. run checks the folder
 * layout, decrypts the stored configuration, fills a ConfiguracionInstalador with Java paths, the
 * operating system and directories, and hands it to the Swing wizard on Windows or to the console
 * wizard on any other system.
 */
package com.zalbetro.cb.agenteligero.instalador;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoDesencriptadoService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.consola.WizardConsole;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;

import java.io.IOException;
import java.net.ServerSocket;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.zalbetro.cb.agenteligero")
public class Main implements CommandLineRunner {

    public static final String MODULO = "MainInstalador";
    /**
     * Computed once, when the class is loaded, so main and run use the same directory.
     */
    public static final String DIRECTORIO_INSTALACION = Utils.directorioInstalacion(1);
    private static final String RUTA_SISTEMA = "log.ruta";
    private final EncriptadoDesencriptadoService encriptadoDesencriptadoService;
    /**
     * Kept in a static field for the whole process, so the bound port stays held while this
     * instance runs.
     */
    private static ServerSocket puertoEjecucionJar;

    public Main(EncriptadoDesencriptadoService encriptadoDesencriptadoService) {
        this.encriptadoDesencriptadoService = encriptadoDesencriptadoService;
    }

    public static void main(String[] args) {
        Thread.currentThread().setName(" Instalador AGL ");
        try {
            // El puerto ocupado impide levantar una segunda instancia del instalador
            puertoEjecucionJar = new ServerSocket(1962);
            // Set before the first CallLog is created and before Spring starts, so that code
            // reading log.ruta during startup sees the installation directory.
            System.setProperty(RUTA_SISTEMA, DIRECTORIO_INSTALACION);
            new CallLog(DIRECTORIO_INSTALACION).mensajeBienvenida(true);
            SpringApplication.run(Main.class, args);
        } catch (IOException e) {
            // Any IOException from binding the port ends up here, including the case where another
            // instance already holds it, so the message always speaks of a second instance.
            new CallLog(DIRECTORIO_INSTALACION).loggerSeparadorProcesos("   Finalizando el Agente Ligero   ", false);
            Utils.detenerEjecucion(MODULO, "No se puede tener m\u00e1s de una instancia del instalador del agente ligero activa", "E1-main");
        }
    }

    @Override
    public void run(String... args) {
        try {
            // The folder layout is checked before the configuration is decrypted, because the
            // decryption reads from the installation directory.
            if (!Util.validarDirectoriosInstalador()) {
                Utils.detenerEjecucion(MODULO, "El agente no cuenta con la estructura completa de carpetas", "E1-OrquestadorPrincipal");
            }
            Configuracion conf = encriptadoDesencriptadoService.descifradoIdentidadProperties(DIRECTORIO_INSTALACION);
            // The fixed agente.version entry is written into the decrypted connection properties
            // before they are wrapped, so later steps read this value.
            conf.getPropertiesConexion().put("agente.version", "1.0.5");
            ConfiguracionInstalador instalador = new ConfiguracionInstalador(conf);
            instalador.setDirectorioJRE(Util.directorioJRE());
            instalador.setDirectorioJDK(Util.directorioJavaJDK());
            instalador.setVersionJRE(Util.versionJRE());
            // The service is passed through this field so that later steps, such as re-encrypting
            // properties, can use the bean Spring injected into the constructor.
            instalador.encriptadoDesencriptado = encriptadoDesencriptadoService;
            SistemaOperativo sistemaOperativo = Utils.getSistemaOperativoSistema();
            instalador.setSOperativo(sistemaOperativo);
            instalador.setDirectorioZipInstalador(DIRECTORIO_INSTALACION);

            // Only WINDOWS opens the Swing wizard; every other value of SistemaOperativo takes the
            // console path.
            if (sistemaOperativo.equals(SistemaOperativo.WINDOWS)) {
                new Instalador(instalador).inicio();
            } else {
                new WizardConsole().inicio(instalador);
            }
        } catch (BusinessException ex) {
            Utils.detenerEjecucion(MODULO, "Ocurri\u00f3 un error al ejecutar el instalador: " + ex.getMessage(), "E2-run");
        }
    }
}
