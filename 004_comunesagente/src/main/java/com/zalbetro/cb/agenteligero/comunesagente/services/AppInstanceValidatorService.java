/*
 * Forwards the single-instance check to the injected AppInstanceValidator port and passes the lock
 * file path unchanged, adding no logic of its own around the call.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AppInstanceValidator;

public class AppInstanceValidatorService {
    private final AppInstanceValidator appInstanceValidator;

    public AppInstanceValidatorService(AppInstanceValidator appInstanceValidator) {
        this.appInstanceValidator = appInstanceValidator;
    }

    public void ensureOnlyOneAppRunning(String pathArchivoBloqueo) {
        appInstanceValidator.ensureOnlyOneAppRunning(pathArchivoBloqueo);
    }
}
