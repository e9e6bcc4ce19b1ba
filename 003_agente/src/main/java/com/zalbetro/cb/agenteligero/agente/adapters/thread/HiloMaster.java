package com.zalbetro.cb.agenteligero.agente.adapters.thread;

import com.zalbetro.cb.agenteligero.agente.adapters.OrquestadorPrincipal;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiloMaster extends Thread{
    /**
     * Constante que define el modulo que se guarda en el log.
     */
    public static final String MODULO = "HiloMaster";

    /**
     * Objeto encargado de logError en el log.
     */
    private CallLog callLog = new CallLog();

    /**
     * Objeto que define las responsabilidades de la aplicacion.
     */
    private OrquestadorPrincipal orquestadorPrincipal;

    /**
     * Nombre que se le asigna al hilo.
     */
    private String nombreHilo;

    /**
     * Metodo que mantendra encendido el hilo.
     */
    private String metodo;

    /**
     * Modo de ejecucion - Manual o Automatico.
     */
    private String modoEjecucion;

    /**
     * Tiempo de espera antes de la primera ejecucion.
     */
    private long esperaInicial;

    /**
     * Tiempo de espera entre cada una de sus ejecuciones.
     */
    private long frecuencia;

    /**
     * Hilo al que se espera antes de iniciar los procesos.
     */
    private Thread hiloAEsperar;

    /**
     * Ejecutor que programa los procesos en modo automatico.
     */
    private ScheduledExecutorService scheduledExecutor;

    /**
     * Constructor del Hilo Master.
     * @param orquestadorPrincipal objeto que define las responsabilidades de la aplicacion.
     * @param nombreHilo nombre que se le asigna al hilo.
     * @param hiloAEsperar hilo al que se espera antes de iniciar los procesos.
     * @param modoEjecucion modo de ejecucion - Manual o Automatico.
     */
    public HiloMaster(OrquestadorPrincipal orquestadorPrincipal, String nombreHilo, Thread hiloAEsperar, String modoEjecucion) {
        callLog.getLoggerInfo(MODULO, "Preparando los procesos del agente", "I1-HiloPrincipal");
        this.orquestadorPrincipal = orquestadorPrincipal;
        this.nombreHilo = nombreHilo;
        this.hiloAEsperar = hiloAEsperar;
        this.modoEjecucion = modoEjecucion;
    }

    /**
     * Constructor que recibe los parametros de configuracion del hilo.
     * @param orquestadorPrincipal objeto que define las responsabilidades de la aplicacion.
     * @param nombreHilo nombre que se le asigna al hilo.
     * @param hiloAEsperar hilo al que se espera antes de iniciar los procesos.
     * @param metodo metodo que mantendra encendido el hilo.
     * @param esperaInicial tiempo de espera antes de la primera ejecucion del proceso.
     * @param frecuencia tiempo de espera para volver a ejecutar el proceso.
     * @param modoEjecucion modo de ejecucion - Manual o Automatico.
     */
    public HiloMaster(OrquestadorPrincipal orquestadorPrincipal, String nombreHilo, Thread hiloAEsperar, String metodo,
                      long esperaInicial, long frecuencia, String modoEjecucion) {
        callLog.getLoggerInfo(MODULO, "Inicio del " + nombreHilo, "I2-HiloPrincipal");
        this.orquestadorPrincipal = orquestadorPrincipal;
        this.nombreHilo = nombreHilo;
        this.hiloAEsperar = hiloAEsperar;
        this.metodo = metodo;
        this.esperaInicial = esperaInicial;
        this.frecuencia = frecuencia;
        this.modoEjecucion = modoEjecucion;
    }


    @Override
    public void run() {
        Thread.currentThread().setName(this.nombreHilo);
        if (this.hiloAEsperar != null) {
            try {
                hiloAEsperar.join();
            } catch (InterruptedException e) {
                callLog.getLoggerError(MODULO, "Ha ocurrido un problema en el llamado del hilo: " + this.nombreHilo, "E1-run");
            }
        }

        if (modoEjecucion.equalsIgnoreCase(ModoEjecucionEnum.MANUAL.getModo())) {
            secuencialEstruc();
        } else {
            scheduledExecutor = Executors.newScheduledThreadPool(5);
            secuenciaAutomatica();
        }
    }

    /**
     * Registra la excepcion en el log del modulo.
     */
    private void registrarExcepcion(Exception e) {
        Logger logger = LoggerFactory.getLogger(MODULO);
        logger.error("ERROR", e);
    }


    /**
     * Permite iniciar la secuencia de procesos de forma secuencial.
     */
    private void secuencialEstruc() {
        try {
            orquestadorPrincipal.obtenerParametriaEnPersistence();
        } catch (Exception e) {
            registrarExcepcion(e);
        }

        try {
            orquestadorPrincipal.depuracionGlbl();

        } catch (Exception e) {
            registrarExcepcion(e);
        }

        try {
            orquestadorPrincipal.validarActualizacion();
        } catch (Exception e) {
            registrarExcepcion(e);
        }

        try {
            orquestadorPrincipal.envioArchivos();
        } catch (Exception e) {
            registrarExcepcion(e);
        }

        try {
            orquestadorPrincipal.recepcionArchivos();
        } catch (Exception e) {
            registrarExcepcion(e);
        }


        try {
            orquestadorPrincipal.procesoFinalizacion();
        } catch (Exception e) {
            registrarExcepcion(e);
        }
    }

    /**
     * Registra en el log la excepcion de una ejecucion programada, para que el ejecutor no suprima
     * las siguientes.
     */
    private Runnable sinDetenerse(Runnable proceso) {
        return () -> {
            try {
                proceso.run();
            } catch (Exception e) {
                registrarExcepcion(e);
            }
        };
    }

    /**
     * Permite generar una secuencia de tiempos para los procesos.
     */
    private void secuenciaAutomatica() {
        switch (metodo) {
            case "obtenerParametriaEnPersistence":
                this.scheduledExecutor.scheduleWithFixedDelay(sinDetenerse(() ->
                        orquestadorPrincipal.obtenerParametriaEnPersistence()), esperaInicial, frecuencia, TimeUnit.MINUTES);
                break;

            case "depuracionGlbl":
                this.scheduledExecutor.scheduleWithFixedDelay(sinDetenerse(() ->
                        orquestadorPrincipal.depuracionGlbl()), esperaInicial, frecuencia, TimeUnit.DAYS);
                break;

            case "validarActualizacion":
                this.scheduledExecutor.scheduleWithFixedDelay(sinDetenerse(() ->
                        orquestadorPrincipal.validarActualizacion()), esperaInicial, frecuencia, TimeUnit.MINUTES);
                break;

            case "envioArchivos":
                this.scheduledExecutor.scheduleWithFixedDelay(sinDetenerse(() ->
                        orquestadorPrincipal.envioArchivos()), esperaInicial, frecuencia, TimeUnit.MINUTES);
                break;


            case "recepcionArchivos":
                this.scheduledExecutor.scheduleWithFixedDelay(sinDetenerse(() ->
                        orquestadorPrincipal.recepcionArchivos()), esperaInicial, frecuencia, TimeUnit.MINUTES);
                break;

            default:
                callLog.getLoggerError(MODULO, "No se encontr\u00f3 el m\u00e9todo seleccionado" + this.nombreHilo, "E1-secuenciaAutomatica");
                break;
        }
    }

}
