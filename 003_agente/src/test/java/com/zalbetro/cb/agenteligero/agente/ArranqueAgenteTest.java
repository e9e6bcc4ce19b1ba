package com.zalbetro.cb.agenteligero.agente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalbetro.cb.agenteligero.agente.adapters.OrquestadorPrincipal;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Arranque del agente: contexto de Spring con los beans reales sobre una instalación temporal,
 * HTTPS con el almacén de la carpeta security, autenticación y ping contra un servidor en 127.0.0.1.
 */
public class ArranqueAgenteTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void arrancaYConectaConElServidor() throws Exception {
        File instalacion = carpeta.newFolder("ConexionZalbetro7.0");
        Properties conexion = new Properties();
        conexion.setProperty("directorio.agente", "/ConexionZalbetro7.0");
        String[][] directorios = {{"rutaBinLib", "bin/"}, {"rutaBinUpdate", "updates/"}, {"rutaConf", "conf/"},
                {"rutaLogs", "logs/"}, {"rutaSecurity", "security/"}, {"envio", "envio/"}, {"recepcion", "recepcion/"},
                {"rspldCompnts", "respaldoComponentes/"}, {"rspldArch", "respaldoArchivos/"},
                {"rspldArchRecibidos", "respaldoArchivosRecibidos/"}};
        for (String[] directorio : directorios) {
            conexion.setProperty("directorio." + directorio[0], directorio[1]);
            new File(instalacion, directorio[1]).mkdirs();
        }
        String almacen = new File(instalacion, "security/certificados_servidor").getPath();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "servidor", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", almacen, "-storepass", "secreto")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());

        KeyStore llaves = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(almacen)) {
            llaves.load(entrada, "secreto".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(llaves, "secreto".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String carga = Base64.getUrlEncoder().encodeToString("{\"exp\":4102444800}".getBytes(StandardCharsets.UTF_8));
        servidor.createContext("/auth", intercambio -> responder(intercambio, "{\"token\":\"a." + carga + ".b\"}"));
        servidor.createContext("/ping", intercambio -> responder(intercambio, "OK"));
        servidor.start();

        JSONArray parametros = new JSONArray();
        String[] valores = {"numero_intentos", "1", "horario_operacion", "00:00-23:59", "correo_electronico_negocio",
                "negocio@ejemplo.mx", "frecuencia_actualizacion", "60", "clave_cliente_autenticacion",
                Base64.getEncoder().encodeToString("agente".getBytes(StandardCharsets.UTF_8)),
                "token_basico_autenticacion", "dG9rZW4=", "frecuencia_depuracion_historicos", "30",
                "clave_operacion_invalidos", "INV", "nombre_servidor_internet", "127.0.0.1",
                "puerto_servidor_autenticacion_internet", "" + servidor.getAddress().getPort(),
                "puerto_servidor_servicios_internet", "" + servidor.getAddress().getPort(),
                "endpointAutenticacion", "/auth", "endpointConsultaPingServicios", "/ping"};
        for (int i = 0; i < valores.length; i += 2) {
            parametros.put(new JSONObject().put("nombreParametro", valores[i]).put("valor", valores[i + 1]));
        }
        for (String endpoint : new String[]{"endpointUUID", "endpointParametria", "endpointLogErrores",
                "endpointEnvioArchivo", "endpointRecepcionArchivos", "endpointTrazabilidad",
                "endpointValidarVersionAgente", "endpointDescargaComponentes", "endpointRegistroVersionAgente",
                "endpointConsultaArchivosEstatus"}) {
            parametros.put(new JSONObject().put("nombreParametro", endpoint).put("valor", "/" + endpoint));
        }
        conexion.setProperty("parametria.parametros.sistema", parametros.toString());
        conexion.setProperty("conexion.almacen.certificados.servidor", "certificados_servidor");
        conexion.setProperty("conexion.pass.certificados.servidor", "secreto");
        Properties local = new Properties();
        local.setProperty("clave.empresa", "123");
        local.setProperty("configuracion.modo.ejecucion", "AUTOMATICA");
        String directorioPadre = instalacion.getPath();
        new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(directorioPadre,
                Utils.getBytesFromProperties(local), Utils.getBytesFromProperties(conexion));

        System.setProperty("log.ruta", directorioPadre);
        OrquestadorPrincipal.setDir(directorioPadre);
        try (ConfigurableApplicationContext contexto = SpringApplication.run(Main.class)) {
            OrquestadorPrincipal orquestador = contexto.getBean(OrquestadorPrincipal.class);
            assertEquals("123", orquestador.getConfiguracionAgente().empresa());
            orquestador.configurarHttps();
            assertTrue(orquestador.validarConexionServidor());
        } finally {
            servidor.stop(0);
        }
        assertTrue(new File(instalacion, "logs/AgenteLigero.log").length() > 0);
    }

    @Test
    public void sinLlaveDescifraDesdeRespaldoComponentes() throws Exception {
        File instalacion = carpeta.newFolder("ConexionZalbetro7.0");
        new File(instalacion, "conf").mkdirs();
        Properties local = new Properties();
        local.setProperty("clave.empresa", "123");
        new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(instalacion.getPath(),
                Utils.getBytesFromProperties(local), Utils.getBytesFromProperties(local));
        File llave = new File(instalacion, "security/ky.key");
        assertTrue(llave.delete());
        assertEquals("123", new EncriptadoDesencriptadoServiceImpl().descifradoIdentidadProperties(instalacion.getPath())
                .getStringEmpresa());
        assertTrue(llave.exists());
    }

    private static void responder(HttpExchange intercambio, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().add("Content-Type", cuerpo.startsWith("{") ? "application/json" : "text/plain");
        intercambio.sendResponseHeaders(200, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
