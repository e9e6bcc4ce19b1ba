package com.zalbetro.cb.agenteligero.agente;

import com.zalbetro.cb.agenteligero.agente.adapters.OrquestadorPrincipal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Migracion;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.sustituto.Paquete;
import com.zalbetro.cb.agenteligero.sustituto.ServidorSustituto;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Agente instalado desde el paquete de muestra del servidor sustituto (stubs/), con el sustituto en
 * este proceso sobre puertos libres. Uso: {@code @ClassRule public static AgenteSustitutoPrueba agente
 * = new AgenteSustitutoPrueba();} y luego {@link #orquestador()}, {@link #instalacion()},
 * {@link #servidor()} y {@link #contexto()}. El agente queda en modo MANUAL, con HTTPS configurado y
 * autenticado, como lo deja Main.flujoPrincipal antes de sus procesos. Una sola instancia por JVM
 * (003_agente/pom.xml da una JVM a cada clase de prueba): el cliente HTTPS guarda la confianza de su
 * primera conexión.
 */
public class AgenteSustitutoPrueba extends ExternalResource {

    private static final String EMPRESA = "100200";

    static {
        // Paquete lee los puertos una sola vez, al cargarse; el proveedor BC del proyecto es viejo para sshd.
        String[] puertos = {"autenticacion", "servicios", "sftp"};
        for (String puerto : puertos) {
            System.setProperty("sustituto.puerto." + puerto, String.valueOf(puertoLibre()));
        }
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
    }

    private final TemporaryFolder carpeta = new TemporaryFolder();
    private File instalacion;
    private Path servidor;
    private ServidorSustituto sustituto;
    private ConfigurableApplicationContext contexto;

    @Override
    protected void before() throws Throwable {
        carpeta.create();
        File paquete = new File(carpeta.getRoot(), "paquete");
        new Paquete(paquete.toPath(), carpeta.getRoot().toPath()).crear();
        servidor = carpeta.getRoot().toPath().resolve("paquete-servidor");
        sustituto = new ServidorSustituto(servidor.resolve("servidor.properties"));
        sustituto.iniciar();
        instalar(paquete, new File(carpeta.getRoot(), "paquete-cliente"));

        System.setProperty("log.ruta", instalacion.getPath());
        OrquestadorPrincipal.setDir(instalacion.getPath());
        contexto = SpringApplication.run(Main.class);
        orquestador().configurarHttps();
        if (!orquestador().validarConexionServidor()) {
            throw new IllegalStateException("El agente no se conectó con el servidor sustituto");
        }
    }

    @Override
    protected void after() {
        if (contexto != null) {
            contexto.close();
        }
        if (sustituto != null) {
            sustituto.detener();
        }
        carpeta.delete();
    }

    /** Instalación nueva en modo MANUAL como la deja la opción 1 del instalador. */
    private void instalar(File paquete, File cliente) throws Exception {
        instalacion = new File(carpeta.getRoot(), "instalacion/ConexionZalbetro7.0");
        EncriptadoDesencriptadoServiceImpl cifrado = new EncriptadoDesencriptadoServiceImpl();
        PropertiesConexion conexion = new PropertiesConexion(
                cifrado.descifradoIdentidadProperties(paquete.getPath()).getPropertiesConexion());
        for (String directorio : List.of("bin", "updates", "conf", "logs", "security", "envio", "envioHistoricos",
                "recepcion", "respaldoComponentes", "respaldoArchivos", "respaldoArchivosRecibidos")) {
            new File(instalacion, directorio).mkdirs();
        }
        Files.write(new File(instalacion, "bin/agente.jar").toPath(), new byte[]{1});
        for (String directorio : List.of("conf", "security")) {
            for (File archivo : new File(paquete, directorio).listFiles()) {
                Files.copy(archivo.toPath(), new File(instalacion, directorio + "/" + archivo.getName()).toPath());
            }
        }
        String llave = "cliente_" + EMPRESA + ".key";
        Files.copy(new File(cliente, llave).toPath(), new File(instalacion, "security/" + llave).toPath());
        Configuracion configuracion = cifrado.descifradoIdentidadProperties(instalacion.getPath());
        Properties local = configuracion.getPropertiesLocal();
        String security = instalacion + "/" + conexion.getSecurity();
        String vigencia = new Migracion().actualizaCertificado(new File(cliente, "cliente_" + EMPRESA + ".cer").getPath(),
                new File(cliente, llave).getPath(), security + conexion.getContenedorLlavePrivada(),
                Files.readString(new File(cliente, "cliente_" + EMPRESA + ".pass.txt").toPath()).trim().toCharArray(),
                security + conexion.getPassContenedorLlavePrivada(),
                new PropertiesLocal(local).getSecurityEncriptionPass().toCharArray(), conexion.getAlgoritmoEncriptadoSimetrico());
        local.setProperty("configuracion.modo.ejecucion", "MANUAL");
        local.setProperty("directorio.instalacion", instalacion.getParent());
        local.setProperty("vigencia.certificado.cecoban", vigencia);
        local.setProperty("conexion.security.private.cecoban.key", llave);
        cifrado.cifradoIdentidadProperties(instalacion.getPath(), Utils.getBytesFromProperties(local),
                Utils.getBytesFromProperties(configuracion.getPropertiesConexion()));
    }

    private static int puertoLibre() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Carpeta ConexionZalbetro7.0 de la instalación (envio/, recepcion/, logs/...). */
    public File instalacion() {
        return instalacion;
    }

    /** Carpeta de datos del sustituto (outbox/, recibidos/, registros/EMPRESA/, sftp/edc/...). */
    public Path servidor() {
        return servidor;
    }

    /** Registros del sustituto para la empresa de muestra, p. ej. {@code registro("trazabilidad.jsonl")}. */
    public Path registro(String nombre) {
        return servidor.resolve("registros").resolve(EMPRESA).resolve(nombre);
    }

    /** Las líneas JSON de un registro del sustituto (vacío si aún no existe). */
    public List<JSONObject> registros(String nombre) throws IOException {
        Path registro = registro(nombre);
        return Files.exists(registro) ? Files.readAllLines(registro).stream().map(JSONObject::new).toList() : List.of();
    }

    public ConfigurableApplicationContext contexto() {
        return contexto;
    }

    public OrquestadorPrincipal orquestador() {
        return contexto.getBean(OrquestadorPrincipal.class);
    }
}
