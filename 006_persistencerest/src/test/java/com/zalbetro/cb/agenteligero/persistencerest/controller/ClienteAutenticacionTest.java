package com.zalbetro.cb.agenteligero.persistencerest.controller;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the client against an HTTP server on 127.0.0.1 that answers the token as the authentication
 * service does: JSON with a charset.
 */
public class ClienteAutenticacionTest {

    private HttpServer servidor;
    private String url;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] cuerpo = "{\"token\":\"tkn-1\"}".getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
        url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/oauth/token";
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    @Test
    public void tokenEnJSONConCharsetSeEntrega() throws Exception {
        assertEquals("tkn-1", new ClienteAutenticacion().obtenerToken(url, "usuario", "clave", "agente-100200",
                "YWdlbnRlOmNsYXZl", List.of()));
    }
}
