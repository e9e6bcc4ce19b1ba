/*
 * Test helper shared by the service tests. parametriaDelServidor turns the classpath JSON into a
 * ParametriaEmpresa, and configuracion wraps it in a ConfiguracionGlobal for company key 123.
 * configuracion then asks a ParametriaServiceImpl for the system parametría derived from that
 * configuration. The company parametría has to be set on the configuration before that request,
 * because obtenerParametriaSistema takes no arguments and can only use what it was given through
 * setConfiguracion. SIN_LOG is the log port passed to every service these tests build.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Builds, through the project's own classes, the global configuration an agent of company 123
 * has after reading the server's parametría in src/test/resources/parametria.json.
 */
public final class ParametriaPrueba {

    /** Log port that writes nothing. */
    public static final LogErroresService SIN_LOG = new LogErroresService() {
        // Each method has an empty body, so the services under test run without any log setup and
        // write no log output.
        public void getLoggerError(String modulo, String mensaje, String codigo) { }
        public void getLoggerInfo(String modulo, String mensaje, String codigo) { }
        public void registroArchivoLogError(String modulo, String mensaje, String codigo, String pathArchivo) { }
        public void loggerSeparadorProcesos(String proceso, boolean inicioProceso) { }
        public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) { }
    };

    /**
     * The constructor is private because the class holds only static members and is never
     * instantiated.
     */
    private ParametriaPrueba() {
    }

    public static ParametriaEmpresa parametriaDelServidor() throws IOException {
        // The resource is resolved from the classpath root. If it is absent, getResourceAsStream
        // returns null and readAllBytes then throws NullPointerException. try-with-resources
        // closes the stream once the JSON is parsed.
        try (InputStream json = ParametriaPrueba.class.getResourceAsStream("/parametria.json")) {
            // The whole file is decoded as UTF-8, so accented text in the parametría is read
            // intact.
            return new ParametriaEmpresa(new JSONObject(new String(json.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public static ConfiguracionGlobal configuracion(ParametriaEmpresa parametriaEmpresa) throws BusinessException {
        // Only the company key is given locally, so every other value comes from the server
        // parametría.
        Properties local = new Properties();
        local.setProperty("clave.empresa", "123");
        // An empty Properties is passed as the first argument, and the one holding clave.empresa
        // as the second.
        ConfiguracionGlobal configuracionGlobal = new ConfiguracionGlobal(new Configuracion(new Properties(), local));
        configuracionGlobal.setParametriaEmpresa(parametriaEmpresa);
        // The first two collaborators are null; only the silent log port is supplied.
        ParametriaServiceImpl parametriaService = new ParametriaServiceImpl(null, null, SIN_LOG);
        parametriaService.setConfiguracion(configuracionGlobal);
        configuracionGlobal.setParametriaSistema(parametriaService.obtenerParametriaSistema());
        return configuracionGlobal;
    }
}
