package com.zalbetro.cb.agenteligero.persistencerest.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs enviarArchivoLog against an HTTP server on 127.0.0.1 that accepts every upload and keeps
 * the last request it received.
 */
public class ClienteLogErroresTest {

    private HttpServer servidor;
    private String url;
    private String autorizacion;
    private String tipo;
    private String cuerpo;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
            tipo = intercambio.getRequestHeaders().getFirst("Content-Type");
            cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] respuesta = "{\"respuesta\":\"Archivo recibido\"}".getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().add("Content-Type", "application/json");
            intercambio.sendResponseHeaders(200, respuesta.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(respuesta);
            }
        });
        servidor.start();
        url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/log";
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    private boolean enviar() throws Exception {
        return new ClienteLogErrores().enviarArchivoLog("linea del log".getBytes(StandardCharsets.UTF_8), url, "tkn");
    }

    @Test
    public void archivoLogLlevaElToken() throws Exception {
        assertTrue(enviar());
        assertEquals("Bearer tkn", autorizacion);
    }

    @Test
    public void archivoLogVaComoParteMultipart() throws Exception {
        assertTrue(enviar());
        assertTrue(tipo.startsWith("multipart/mixed"));
        assertTrue(cuerpo.contains("name=\"archivo_log\""));
        assertTrue(cuerpo.contains("linea del log"));
    }
}
