package com.zalbetro.cb.agenteligero.comunesagente.services;

import static org.junit.Assert.assertThrows;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.AutenticacionException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ExecutionException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AutenticacionServiceImplTest {

    /**
     * In manual mode, with the stored token expired and every attempt failing, the agent is
     * stopped instead of going on with the expired token. The single attempt waits its 15 s; the
     * stop then waits 30 s before System.exit, and an interrupt ends that wait with
     * ExecutionException.
     */
    @Test
    public void sinTokenNuevoSeDetieneElAgenteEnVezDeUsarElVencido() throws Exception {
        ConfiguracionGlobal con = ParametriaPrueba.configuracion(ParametriaPrueba.parametriaDelServidor());
        con.getParametriaSistema().setNumeroIntentos(1);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        con.getConfiguracion().getPropertiesLocal().setProperty("autenticacion.token",
                base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString("{\"exp\":1000000000}".getBytes(StandardCharsets.UTF_8)) + ".firma");
        con.getConfiguracion().getPropertiesLocal().setProperty("configuracion.modo.ejecucion", "MANUAL");
        AutenticacionServiceImpl servicio = new AutenticacionServiceImpl((url, usuario, pass, cliente, basico, scopes) -> {
            throw new AutenticacionException("Servicio no disponible");
        });
        servicio.setConfiguracion(con);
        Thread prueba = Thread.currentThread();
        ScheduledExecutorService temporizador = Executors.newSingleThreadScheduledExecutor();
        temporizador.schedule(prueba::interrupt, 17, TimeUnit.SECONDS);
        try {
            assertThrows(ExecutionException.class, servicio::obtenerToken);
        } finally {
            temporizador.shutdownNow();
            Thread.interrupted();
        }
    }
}
