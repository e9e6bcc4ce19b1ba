/*
 * Opens the console installer. It prints the menu and routes to a new install, a certificate key
 * update or a run-mode update, storing the choice as modoInstalacion 1, 2 or 3 in the shared
 * configuration. The update options first ask for the path of an existing install and check it
 * before any further screen opens. Each next screen is called directly with the same
 * ConfiguracionInstalador, so the closing log in menuOpciones runs only after the whole chain of
 * screens returns.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;

/**
 * Menu principal de CONSOLA para la instalación del Agente Ligero.
 */
public final class WizardConsole extends ConstanteConsole {

    private static final String MODULO = "WizardConsole";

    /**
     * Inicia la consola del menu de la selección de instalación o actualización del Agente Ligero
     *
     * @param con ConfiguracionInstalador
     */
    public void inicio(ConfiguracionInstalador con) {

        callLog.getLoggerInfo(MODULO, "Inicio sección de proceso de selección de instalación/actualización en modo consola", "I1-inicio");
        // Sets the inherited field so that menuOpciones and the next screens share this
        // configuration.
        this.con = con;

        imprimir(
                CABECERA
                + "\nSe le guiará durante el proceso de instalación/actualización.\nAl finalizar se tendrá instalada/actualizada la aplicación del Agente Ligero, "
                + "según el proceso seleccionado.\nPor favor seleccione una de las siguientes opciones para iniciar con el proceso.\n"
                + CABECERA
                + "\n1. Nueva Instalación\n2. Actualizar llave privada de CECOBAN\n3. Actualizar modo de ejecución y/o sus frecuencias\n"
                + "\n(Para las opciones \"2\" y \"3\" deberá identificar la ruta donde ha sido "
                + "instalado el Agente Ligero, para poder actualizar los datos de esa instalación)"
                + "\nIntroduzca una opción de las anteriores para comenzar:");

        menuOpciones();
    }

    /**
     * Visualización del menú con las opciones de instalación o actualización
     */
    private void menuOpciones() {

        boolean opcionvalida = false;
        do {
            String indexS = readNextLine();
			// Opciones 2 y 3 son para el caso de actualizar
            if(indexS.equalsIgnoreCase("2") || indexS.equalsIgnoreCase("3")) {
                    // Loops until the path exists and validarDirectoriosAgente accepts it, or
                    // until the user types 1. Typing 1 replaces the choice, so the switch below
                    // starts a new installation.
                    boolean directorioValido = false;
                do {
                    callLog.getLoggerInfo(MODULO, "Por favor ingrese la ruta donde esta instalado el Agente o ingrese \"1\" para "
                            + "cambiar a la opción \"Nueva Instalación\"", "I1-menuOpciones");

                    String rutaInstall = readNextLine();

                    if(rutaInstall.equals("1")) {
                        indexS = "1";
                        directorioValido = true;
                    } else {
                        if (Utils.validarExistenciaDirectorio(rutaInstall) && utilerias.validarDirectoriosAgente(rutaInstall)) {
                            callLog.getLoggerInfo(MODULO, "Se ha encontrado el directorio especificado", "I2-menuOpciones"); 
                            con.setDirectorioInstalacion(rutaInstall);
                            directorioValido = true;
                        } else {
                            callLog.getLoggerError(MODULO, "El directorio especificado no existe o no es válido", "E1-menuOpciones");
                        }
                    }
                } while (!directorioValido);

                callLog.getLoggerInfo(MODULO, "El usuario selecciono la opción " + indexS, "I3-menuOpciones");
            } else if (!indexS.equalsIgnoreCase("1")) {
                callLog.getLoggerError(MODULO, OPCION_INVALIDA, "E2-menuOpciones");
                continue;
            }

            // At this point indexS can only be 1, 2 or 3, so parseInt cannot throw. The number
            // chosen becomes modoInstalacion, and ModoEjecuConsole checks for 3 to encrypt the new
            // settings right after the mode choice.
            switch (Integer.parseInt(indexS)) {
                case 1:
                    opcionvalida = true;
                    con.setModoInstalacion(1);
                    new TerminosCondicionesConsole().inicio(con);
                    break;
                case 2:
                    opcionvalida = true;
                    con.setModoInstalacion(2);
                    new ContraCertConsole().inicio(con);
                    break;
                case 3:
                    opcionvalida = true;
                    con.setModoInstalacion(3);
                    new ModoEjecuConsole().inicio(con);
                    break;
                default:
                    callLog.getLoggerError(MODULO, OPCION_INVALIDA, "E3-menuOpciones");
                    break;
            }
        } while (!opcionvalida);
        callLog.getLoggerInfo(MODULO, "Completada la sección de proceso de instalación/actualización", "I1-menuOpciones");
    }
}
