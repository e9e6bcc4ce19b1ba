package com.zalbetro.cb.agenteligero.persistencerest.commons;

import static org.junit.Assert.assertEquals;

import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartBodyResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartJSONStringBodyResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Runs the client against an HTTP server on 127.0.0.1 that answers every request with the
 * multipart/mixed body the test sets.
 */
public class ClienteHttpTest {

    private HttpServer servidor;
    private String url;
    private String cuerpoRespuesta;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            intercambio.getRequestBody().readAllBytes();
            byte[] cuerpo = cuerpoRespuesta.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=LIMITE");
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
        url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/partes";
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    @Test
    public void parteJSONConCharsetSeEntrega() {
        cuerpoRespuesta = "--LIMITE\r\nContent-Disposition: form-data; name=\"metadata\"\r\n"
                + "Content-Type: application/json;charset=UTF-8\r\n\r\n{\"identificador_unico\":\"UID-7\"}\r\n--LIMITE--\r\n";

        Map<String, HttpMultiPartBodyResponse> partes = new ClienteHttp(url, MediaType.APPLICATION_JSON,
                MediaType.MULTIPART_MIXED, "tkn").postAndReceiveMultipart(Map.of("clave_empresa", "100200"));
        assertEquals("{\"identificador_unico\":\"UID-7\"}",
                ((HttpMultiPartJSONStringBodyResponse) partes.get("metadata")).getContenido());
    }
}
