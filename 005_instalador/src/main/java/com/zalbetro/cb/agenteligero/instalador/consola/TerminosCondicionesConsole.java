/*
 * Shows the terms and conditions from the connection properties and acts on the answer. S moves on
 * to RutaInstalConsole, menu-inicio goes back to WizardConsole, and N calls Utils.cierreAgente(1,
 * 1).
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;

public final class TerminosCondicionesConsole extends ConstanteConsole {

    private static final String MODULO = "TerminosCondicionesConsole";

    /**
     * Inicia la consola de visualización de términos y condiciones
     *
     * @param conf ConfiguracionInstalador
     */
    public void inicio(ConfiguracionInstalador conf) {
        imprimir(CABECERA);
        callLog.getLoggerInfo(MODULO, "Inicio sección de términos y condiciones", "I1-inicio");

        con = conf;

        imprimir("\n" + con.getPropertiesconexion().getTerminosCondiciones()
                + "\n\nHe leído y acepto términos y condiciones de uso. SI/NO (S/N): \nPara regresar al menu de opciones ingrese \"menu-inicio\"");

        boolean opcionValida = false;
        do {
            String resp = readNextLine();
            // Answers are compared ignoring case, and anything not listed logs an error so the
            // loop reads another line. Going back creates a new WizardConsole with the same
            // configuration object.
            if ("menu-inicio".equalsIgnoreCase(resp)) {
                opcionValida = true;
                new WizardConsole().inicio(con);
            } else if ("S".equalsIgnoreCase(resp)) {
                opcionValida = true;
                new RutaInstalConsole().inicio(con);
            } else if ("N".equalsIgnoreCase(resp)) {
                Utils.cierreAgente(1, 1);
            } else {
                callLog.getLoggerError(MODULO, "Por favor introduzca una de las opciones de respuesta permitidas", "E1-inicio");
            }
        } while (!opcionValida);
    }
}
