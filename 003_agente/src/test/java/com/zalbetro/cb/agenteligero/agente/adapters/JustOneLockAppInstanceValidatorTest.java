/*
 * Checks the single-instance lock: the first validator on a base path creates the .tmp file beside
 * it, and a second on the same path throws MoreThanOneAppException.
 */
package com.zalbetro.cb.agenteligero.agente.adapters;

import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.agente.exceptions.MoreThanOneAppException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * El bloqueo bin/agente.tmp: el primer agente lo toma y un segundo sobre la misma instalación se detiene.
 */
public class JustOneLockAppInstanceValidatorTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test(expected = MoreThanOneAppException.class)
    public void segundaInstanciaSeDetiene() throws Exception {
        String bloqueo = new File(carpeta.newFolder("bin"), "agente").getPath();
        new JustOneLockAppInstanceValidator().ensureOnlyOneAppRunning(bloqueo);
        assertTrue(new File(bloqueo + ".tmp").exists());
        new JustOneLockAppInstanceValidator().ensureOnlyOneAppRunning(bloqueo);
    }
}
