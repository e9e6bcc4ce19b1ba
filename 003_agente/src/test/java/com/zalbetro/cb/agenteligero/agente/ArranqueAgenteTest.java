/*
 * Starts one agent through the class rule, installed for company 100200 against the
 * ServidorSustituto running in this process, and checks its start-up, its retry loop when the
 * connection fails, and key recovery during decryption. The first two tests share the agent's live
 * configuration objects, so any test that changes them restores them in a finally block. The last
 * test builds its own installation in a per-test folder.
 */
package com.zalbetro.cb.agenteligero.agente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.EndpointServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSistema;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Arranque del agente: contexto de Spring con los beans reales sobre una instalación temporal,
 * HTTPS con el almacén de la carpeta security, autenticación y ping contra el servidor sustituto.
 */
public class ArranqueAgenteTest {

    /**
     * Created once for the whole class: before() installs and starts the agent, and after() closes
     * the context and stops the server after the last test.
     */
    @ClassRule
    public static AgenteSustitutoPrueba agente = new AgenteSustitutoPrueba();

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void arrancaYConectaConElServidor() {
        assertEquals("100200", agente.orquestador().getConfiguracionAgente().empresa());
        assertTrue(agente.orquestador().validarConexionServidor());
        // AgenteSustitutoPrueba points log.ruta at the installation before Spring starts, so the
        // log lands under its logs folder.
        assertTrue(new File(agente.instalacion(), "logs/AgenteLigero.log").length() > 0);
    }

    @Test
    public void sinConexionEnModoAutomaticoElArranqueReintentaSinAnidarLlamadas() throws Exception {
        // These objects are the agent's live state, so the originals are saved here and put back
        // in finally.
        ParametriaSistema sistema = agente.orquestador().getConfiguracionAgente().getParametriaSistema();
        Map<String, EndpointServicio> endpoints = sistema.getEndpointsServicioMap();
        Properties local = agente.orquestador().getConfiguracionAgente().getConfiguracion().getPropertiesLocal();
        String modo = local.getProperty("configuracion.modo.ejecucion");
        // Sin la dirección del ping la validación de la conexión falla.
        sistema.setEndpointsServicioMap(Map.of());
        local.setProperty("configuracion.modo.ejecucion", "AUTOMATICA");
        // flujoPrincipal keeps retrying and would block the test, so it runs on its own thread.
        Thread arranque = new Thread(Main::flujoPrincipal);
        try {
            arranque.start();
            // Dos validaciones fallidas y la segunda pausa de 10 s en curso.
            Thread.sleep(15000);
            // A retry done by recursion would stack a second flujoPrincipal frame after the first
            // failure; one frame means a loop.
            assertEquals(1, Arrays.stream(arranque.getStackTrace())
                    .filter(m -> m.getMethodName().equals("flujoPrincipal")).count());
        } finally {
            // The interrupt ends the pending pause, and restoring the endpoints and mode keeps the
            // other tests connected.
            arranque.interrupt();
            arranque.join(30000);
            sistema.setEndpointsServicioMap(endpoints);
            local.setProperty("configuracion.modo.ejecucion", modo);
        }
    }

    @Test
    public void sinLlaveDescifraDesdeRespaldoComponentes() throws Exception {
        File instalacion = carpeta.newFolder("ConexionZalbetro7.0");
        new File(instalacion, "conf").mkdirs();
        Properties local = new Properties();
        local.setProperty("clave.empresa", "123");
        // The same bytes serve as both property sets; the call also writes security/ky.key, which
        // the assertion below needs.
        new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(instalacion.getPath(),
                Utils.getBytesFromProperties(local), Utils.getBytesFromProperties(local));
        File llave = new File(instalacion, "security/ky.key");
        assertTrue(llave.delete());
        assertEquals("123", new EncriptadoDesencriptadoServiceImpl().descifradoIdentidadProperties(instalacion.getPath())
                .getStringEmpresa());
        // Decryption succeeded without the key and recreated it, taking it from
        // respaldoComponentes.
        assertTrue(llave.exists());
    }
}
