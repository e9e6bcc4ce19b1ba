/*
 * Checks three clients against a local in-process HTTP server that is started fresh before each
 * test and stopped after it: ClienteHttp reading a multipart reply, ClienteAutenticacion reading a
 * token, and ClienteLogErrores uploading a log. Each test first calls responder to set the canned
 * reply, then calls the client at url. It then checks either the value the client returned or the
 * header and body fields the handler captured.
 */
package com.zalbetro.cb.agenteligero.persistencerest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.controller.ClienteAutenticacion;
import com.zalbetro.cb.agenteligero.persistencerest.controller.ClienteLogErrores;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartBodyResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartJSONStringBodyResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Runs the clients against an HTTP server on 127.0.0.1 that answers every request with the
 * content type and body the test sets, and keeps the last request it received.
 */
public class ClientesRestTest {

    private HttpServer servidor;
    private String url;
    private String tipoRespuesta;
    private String cuerpoRespuesta;
    private String autorizacion;
    private String tipo;
    private String cuerpo;

    @Before
    public void iniciarServidor() throws Exception {
        // Binding to port 0 lets the OS pick a free port, so runs do not clash; the real port is
        // read back after start to build url.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the request before answering, so the captured fields hold the latest
        // request when the client call returns; cuerpoRespuesta must already be set by responder,
        // since getBytes on null throws inside the handler.
        servidor.createContext("/", intercambio -> {
            autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
            tipo = intercambio.getRequestHeaders().getFirst("Content-Type");
            cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] respuesta = cuerpoRespuesta.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().add("Content-Type", tipoRespuesta);
            // The length passed here becomes a fixed Content-Length and must equal the bytes
            // written below; headers must be sent before the body stream is used.
            intercambio.sendResponseHeaders(200, respuesta.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(respuesta);
            }
        });
        servidor.start();
        // The context is registered on "/", which matches every path, so the /servicio suffix only
        // gives the clients a realistic URL.
        url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/servicio";
    }

    @After
    public void detenerServidor() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        servidor.stop(0);
    }

    private void responder(String tipoRespuesta, String cuerpoRespuesta) {
        this.tipoRespuesta = tipoRespuesta;
        this.cuerpoRespuesta = cuerpoRespuesta;
    }

    @Test
    public void parteJSONConCharsetSeEntrega() {
        // The part carries a charset parameter in its Content-Type, and the client must still
        // treat it as JSON under the Content-Disposition name "metadata"; lines end in CRLF, as
        // multipart framing requires.
        responder("multipart/mixed; boundary=LIMITE", "--LIMITE\r\nContent-Disposition: form-data; name=\"metadata\"\r\n"
                + "Content-Type: application/json;charset=UTF-8\r\n\r\n{\"identificador_unico\":\"UID-7\"}\r\n--LIMITE--\r\n");

        Map<String, HttpMultiPartBodyResponse> partes = new ClienteHttp(url, MediaType.APPLICATION_JSON,
                MediaType.MULTIPART_MIXED, "tkn").postAndReceiveMultipart(Map.of("clave_empresa", "100200"));
        assertEquals("{\"identificador_unico\":\"UID-7\"}",
                ((HttpMultiPartJSONStringBodyResponse) partes.get("metadata")).getContenido());
    }

    @Test
    public void tokenEnJSONConCharsetSeEntrega() throws Exception {
        responder("application/json;charset=UTF-8", "{\"token\":\"tkn-1\"}");

        assertEquals("tkn-1", new ClienteAutenticacion().obtenerToken(url, "usuario", "clave", "agente-100200",
                "YWdlbnRlOmNsYXZl", List.of()));
    }

    @Test
    public void archivoLogVaComoParteMultipartConElToken() throws Exception {
        responder("application/json", "{\"respuesta\":\"Archivo recibido\"}");

        // Besides the true result, the captured request must show a Bearer header built from the
        // token, a multipart/mixed body, and a part named archivo_log that carries the log bytes.
        assertTrue(new ClienteLogErrores().enviarArchivoLog("linea del log".getBytes(StandardCharsets.UTF_8), url, "tkn"));
        assertEquals("Bearer tkn", autorizacion);
        assertTrue(tipo.startsWith("multipart/mixed"));
        assertTrue(cuerpo.contains("name=\"archivo_log\""));
        assertTrue(cuerpo.contains("linea del log"));
    }
}
