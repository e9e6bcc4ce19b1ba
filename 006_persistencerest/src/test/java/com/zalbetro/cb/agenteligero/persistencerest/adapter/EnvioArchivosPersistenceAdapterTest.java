/*
 * Checks EnvioArchivosPersistenceAdapter's file upload and its unique-identifier request against a
 * local server whose HTTP status and JSON body each test sets through responder. The cases are a
 * success text, an error text under status 200, error statuses, and an empty respuesta. The
 * handler joins the Authorization header and the request body into one string, so a test can check
 * the token and the sent content together. Each test gets its own server, port and temporary
 * folder.
 */
package com.zalbetro.cb.agenteligero.persistencerest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the adapter against an HTTP server on 127.0.0.1 that answers every request with the status
 * and JSON body the test sets, and keeps the last request it received.
 */
public class EnvioArchivosPersistenceAdapterTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards, so the fixed name
     * ARCHIVO.gz in archivo() never meets a file left by another test; newFile throws if the name
     * already exists.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private HttpServer servidor;
    private String url;
    private int estatus;
    private String cuerpoRespuesta;
    private String peticion;

    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets its own adapter.
     */
    private final EnvioArchivosPersistenceAdapter adapter = new EnvioArchivosPersistenceAdapter();

    @Before
    public void iniciarServidor() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            // If the request has no Authorization header, getFirst gives null and the string
            // starts with "null", so the startsWith("Bearer tkn\n") check fails instead of passing
            // by chance.
            peticion = intercambio.getRequestHeaders().getFirst("Authorization") + "\n"
                    + new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] cuerpo = cuerpoRespuesta.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().add("Content-Type", "application/json");
            // The status comes from responder, so a test can send a 409 or 500 that still carries
            // a JSON body and see how the adapter treats it.
            intercambio.sendResponseHeaders(estatus, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
        url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/envio";
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    private void responder(int estatus, String cuerpoRespuesta) {
        this.estatus = estatus;
        this.cuerpoRespuesta = cuerpoRespuesta;
    }

    private Archivo archivo() throws Exception {
        File fichero = carpeta.newFile("ARCHIVO.gz");
        Files.writeString(fichero.toPath(), "contenido-del-archivo");
        // The file name given here must match the one the server expects in the
        // Content-Disposition filename, and "UID-7" must appear in the JSON part as
        // identificador_unico.
        return new Archivo(fichero, "ARCHIVO.gz", "UID-7", "NOM", "ALT");
    }

    @Test
    public void envioConTextoDeExitoSubeElArchivoConSuToken() throws Exception {
        responder(200, "{\"respuesta\":\"Recepción exitosa\"}");

        assertTrue(adapter.envioArchivo(archivo(), url, "tkn"));
        assertTrue(peticion.startsWith("Bearer tkn\n"));
        assertTrue(peticion.contains("name=\"archivo_fisico\"; filename=\"ARCHIVO.gz\""));
        assertTrue(peticion.contains("contenido-del-archivo"));
        assertTrue(peticion.contains("{\"identificador_unico\":\"UID-7\"}"));
    }

    @Test
    public void envioConTextoDeErrorFallaConEseTexto() throws Exception {
        // The status is 200, yet the body holds an error field, so the upload must still fail, and
        // the exception message must carry the server's text.
        responder(200, "{\"error\":\"Archivo corrupto\"}");

        EnvioArchivoException error = assertThrows(EnvioArchivoException.class,
                () -> adapter.envioArchivo(archivo(), url, "tkn"));
        assertTrue(error.getMessage().contains("Archivo corrupto"));
    }

    @Test
    public void envioConEstatusDeErrorHttpFalla() throws Exception {
        responder(500, "{\"mensaje\":\"caido\"}");

        assertThrows(EnvioArchivoException.class, () -> adapter.envioArchivo(archivo(), url, "tkn"));
    }

    @Test
    public void identificadorUnicoSeLeeDeLaRespuesta() throws Exception {
        responder(200, "{\"respuesta\":\"Exito\",\"identificador_unico\":\"UID-9\",\"ruta_archivo_peticion\":\"/buzon\"}");

        // The fourth argument, "NOM.ALT", is the one checked below as clave_operacion in the
        // request body; identificador_unico and ruta_archivo_peticion from the reply come back
        // through getUUID and getRutaArchivo.
        Respuesta respuesta = adapter.obtenerIdentificadorUnicoMovimiento(url, "123", "123NOMINA007.TXT", "NOM.ALT", "", "007", "tkn");
        assertEquals("UID-9", respuesta.getUUID());
        assertEquals("/buzon", respuesta.getRutaArchivo());
        assertTrue(peticion.contains("\"clave_operacion\":\"NOM.ALT\""));
    }

    @Test
    public void rechazoDelIdentificadorConEstatusDeErrorSeEntregaComoRespuesta() throws Exception {
        // Here a 409 status does not throw: the rejection text is returned inside Respuesta. The
        // same adapter does throw on a 500 status from the upload.
        responder(409, "{\"respuesta\":\"Archivo duplicado\"}");

        Respuesta respuesta = adapter.obtenerIdentificadorUnicoMovimiento(url, "123", "123NOMINA007.TXT", "NOM.ALT", "", "007", "tkn");
        assertEquals("Archivo duplicado", respuesta.getRespuesta());
    }

    @Test
    public void identificadorConRespuestaVaciaFallaComoRespuestaVacia() throws Exception {
        // An empty respuesta under status 200 must throw, and the message must mention "respuesta
        // vacía", so that it is not mistaken for a normal reply.
        responder(200, "{\"respuesta\":\"\"}");

        EnvioArchivoException error = assertThrows(EnvioArchivoException.class,
                () -> adapter.obtenerIdentificadorUnicoMovimiento(url, "123", "123NOMINA007.TXT", "NOM.ALT", "", "007", "tkn"));
        assertTrue(error.getMessage().contains("respuesta vacía"));
    }
}
