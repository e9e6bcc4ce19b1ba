package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;

/**
 * Entry point of the installation step. It logs the start and hands the configuration to
 * ProcesosConsole.
 */
public final class ProcesoInstalacionConsole extends ConstanteConsole {

    /**
     * final String. Nombre de la clase
     */
    private static final String MODULO = "ProcesoInstalacionConsole";

    /**
     * Void Inicia el procesamiento de la instalación
     *
     * @param conf
     */
    public void inicio(ConfiguracionInstalador conf) {
        imprimir(CABECERA);
        callLog.getLoggerInfo(MODULO, "Inicio de la instalación", "I1-inicio");

        con = conf;
        // All copying, moving and encryption happens inside init.
        new ProcesosConsole().init(con);
    }

}
