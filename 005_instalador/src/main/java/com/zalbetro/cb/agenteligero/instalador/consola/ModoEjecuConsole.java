/*
 * Asks the console user to choose manual or automatic run mode for the agent and records the
 * choice and its frequencies in the shared ConfiguracionInstalador held in the inherited con
 * field. inicio stores the configuration, runs ejecucion, then hands the same object to
 * ContraCertConsole. Automatic mode chains two menus, first the send and receive minutes and then
 * the purge days. Each menu loops on readInt until one listed option is entered, and logs
 * OPCION_INVALIDA for any other number. When the configuration is in update mode 3, the new
 * settings are encrypted right after the choice.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;

/**
 * Clase que permite seleccionar el modo de ejecución del Agente Ligero
 */
public final class ModoEjecuConsole extends ConstanteConsole {
    
    /**
     * Module name passed to every log call from this class, so log lines can be traced to this
     * screen.
     */
    public static final String MODULO = "ModoEjecuConsole";

    /**
     * Inicia la consola de selección de modo de ejecución
     *
     * @param conf ConfiguracionInstalador
     */
    public void inicio(ConfiguracionInstalador conf) {
        imprimir(CABECERA);
        callLog.getLoggerInfo(MODULO, "Sección de selección de modo de ejecución", "I1-inicio");

        // Stored in the inherited field before ejecucion runs, because ejecucion and all the menus
        // write their choices through con.
        con = conf;

        imprimir("\nSeleccione el modo de ejecución deseado: \n1. Modo Manual \n2. Modo Automático");
        ejecucion();

        new ContraCertConsole().inicio(con);
    }

    /**
     * Permite seleccionar entre modo manual o modo de ejecución automático del agente
     */
    private void ejecucion() {

        // The loop ends only on option 1 or 2. Any other number logs OPCION_INVALIDA and waits for
        // another readInt without printing the menu again, since the menu is printed once in
        // inicio.
        boolean opcionvalida = false;
        do {
            int index = readInt();
            switch (index) {
                case 1:
                    opcionvalida = true;
                    callLog.getLoggerInfo(MODULO, "Modo de ejecución manual seleccionado", "I1-ejecucion");
                    con.setModoEjecucion(ModoEjecucionEnum.MANUAL.getModo());
                    // Manual mode stores 0 for all three frequencies, so no send, receive or purge
                    // interval from an earlier value in the configuration is kept.
                    con.setFrecuenciaEnvio(0);
                    con.setFrecuenciaRecepcion(0);
                    con.setFrecuenciaDepuracion(0);
                    break;
                case 2:
                    opcionvalida = true;
                    callLog.getLoggerInfo(MODULO, "Modo de ejecución automática seleccionado", "I2-ejecucion");
                    con.setModoEjecucion(ModoEjecucionEnum.AUTOMATICA.getModo());
                    // Automatic mode needs both menus. menuEnvioRecepcion stores the send and receive
                    // minutes, and menuDepuracion stores the purge days.
                    menuEnvioRecepcion();
                    menuDepuracion();
                    break;
                default:
                    callLog.getLoggerError(MODULO, OPCION_INVALIDA, "I3-ejecucion");
                    break;
            }
        } while (!opcionvalida);

        // Mode 3 is the value WizardConsole sets for its option 3, which updates the run mode of
        // an existing install. In that case the changed settings are encrypted with
        // Util.cifrarNuevasPropiedades and Utils.cierreAgente(5, 1) is called. For modes 1 and 2
        // nothing is written here.
        if (con.getModoInstalacion() == 3) {
            new Util().cifrarNuevasPropiedades(con);
            Utils.cierreAgente(5, 1);
        }
    }

    /**
     * Muestra el menú para elegir los tiempos para el envío y la recepción de archivos
     */
    private void menuEnvioRecepcion() {

        imprimir(
                "Seleccione la frecuencia para el envío de archivos: \n1. 5 minutos\n2. 10 minutos\n3. 15"
                + " minutos \n4. 30 minutos\n5. 45 minutos\n6. 1 hora");
        obtenerTiempoEnvio();

        // CABECERA is printed as a separator between the send menu, the receive menu and the purge
        // menu that follows in menuDepuracion.
        imprimir(CABECERA);
        imprimir("Seleccione la frecuencia para la recepción de archivos: \n1. 5 minutos\n2. 10 minutos\n3. 15"
                + " minutos \n4. 30 minutos\n5. 45 minutos\n6. 1 hora");
        obtenerTiempoRecepcion();

        imprimir(CABECERA);
    }

    /**
     * Obtiene el tiempo de envío de archivos
     */
    private void obtenerTiempoEnvio() {
        // Maps option numbers to minutes: 1 gives 5, 2 gives 10, 3 gives 15, 4 gives 30, 5 gives
        // 45 and 6 gives 60. For example, entering 4 stores 30. Any other number logs
        // OPCION_INVALIDA and the loop reads again.
        boolean opcionvalida = false;
        do {
            int index = readInt();

            switch (index) {
                case 1:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(5);
                    break;
                case 2:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(10);
                    break;
                case 3:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(15);
                    break;
                case 4:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(30);
                    break;
                case 5:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(45);
                    break;
                case 6:
                    opcionvalida = true;
                    con.setFrecuenciaEnvio(60);
                    break;
                default:
                    callLog.getLoggerError(MODULO, OPCION_INVALIDA, "I1-tiempos1");
                    break;
            }
        } while (!opcionvalida);
    }

    /**
     * Obtiene el tiempo de recepción de archivos
     */
    private void obtenerTiempoRecepcion() {
        // Same mapping as obtenerTiempoEnvio but written to the receive frequency, so send and
        // receive can differ, for example 5 minutes out and 60 minutes in. Its error log uses its
        // own code, I1-tiempos2.
        boolean opcionvalida = false;
        do {
            int index = readInt();
            switch (index) {
                case 1:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(5);
                    break;
                case 2:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(10);
                    break;
                case 3:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(15);
                    break;
                case 4:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(30);
                    break;
                case 5:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(45);
                    break;
                case 6:
                    opcionvalida = true;
                    con.setFrecuenciaRecepcion(60);
                    break;
                default:
                    callLog.getLoggerError(MODULO, OPCION_INVALIDA, "I1-tiempos2");
                    break;
            }
        } while (!opcionvalida);
    }

    /**
     * Muestra el menú para la depuración de archivos
     */
    private void menuDepuracion() {

        imprimir("Seleccione la frecuencia para la depuración: \n1. 1 día\n2. 3 días\n3. 7 días\n4."
                + " 15 días\n5. 30 días");
        obtenerTiempoDepuracion();

    }

    /**
     * Obtiene el tiempo que tardará en depurar los archivos
     */
    private void obtenerTiempoDepuracion() {
        // Maps option numbers to days: 1 gives 1, 2 gives 3, 3 gives 7, 4 gives 15 and 5 gives 30.
        // For example, option 3 stores 7. Option 6, which is valid in the minute menus, is
        // rejected here and read again.
        boolean opcionvalida = false;
        do {
            int index = readInt();

            switch (index) {
                case 1:
                    opcionvalida = true;
                    con.setFrecuenciaDepuracion(1);
                    break;
                case 2:
                    opcionvalida = true;
                    con.setFrecuenciaDepuracion(3);
                    break;
                case 3:
                    opcionvalida = true;
                    con.setFrecuenciaDepuracion(7);
                    break;
                case 4:
                    opcionvalida = true;
                    con.setFrecuenciaDepuracion(15);
                    break;
                case 5:
                    opcionvalida = true;
                    con.setFrecuenciaDepuracion(30);
                    break;
                default:
                    callLog.getLoggerError(MODULO, OPCION_INVALIDA, "I1-tiempos1");
                    break;
            }
        } while (!opcionvalida);
    }
}
