/*
 * Installer tests that run against a sample client package built once per class in a shared
 * temporary folder. The @BeforeClass step creates the installer bundle and client files and points
 * user.dir at the bundle. It also keeps the key, certificate and password paths in static fields
 * for every test. instalar repeats the console's option 1: configuration from the bundle, mode and
 * frequencies, key migration, then ProcesosConsole.init. The option 2 and 3 tests update an
 * installation made that way and read its decrypted local properties back. The other tests cover a
 * failed encryption, opening the run-mode window, a wrong key password, and the path checks. Each
 * test works in its own subfolder.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.instalador.Main;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;
import com.zalbetro.cb.agenteligero.instalador.vistas.VistaModoEjecucion;
import com.zalbetro.cb.agenteligero.sustituto.Paquete;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Instalación por consola desde el paquete de cliente de muestra (stubs/) en una carpeta temporal,
 * las actualizaciones de las opciones 2 y 3, y las reglas de ruta y contraseña en que se apoyan.
 */
public class InstaladorTest {

    @ClassRule
    public static TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * One encryption service is shared by all helpers and is also set on each configuration.
     */
    private static final EncriptadoDesencriptadoServiceImpl SERVICIO = new EncriptadoDesencriptadoServiceImpl();
    private static File cliente;
    private static String llave;
    private static String certificado;
    /**
     * Each use gets a clone, so this shared array itself is never passed to the code under test.
     */
    private static char[] contrasenia;

    @BeforeClass
    public static void paquete() throws Exception {
        // The installer reads its bundle from the working directory, fixed in Main when it loads.
        File paquete = new File(carpeta.getRoot(), "paquete");
        // As in Paquete.main: the old BouncyCastle on this classpath lacks the EC curves sshd asks for.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        // The bundle is built under paquete; the client's key, certificate and password file are
        // then looked up under paquete-cliente in the same root.
        new Paquete(paquete.toPath(), carpeta.getRoot().toPath()).crear();
        // A one-byte agente.jar is written into the bundle, and the new-install test expects it as
        // bin/agente.jar.
        Files.write(new File(paquete, "agente.jar").toPath(), new byte[]{1});
        System.setProperty("user.dir", paquete.getPath());
        cliente = new File(carpeta.getRoot(), "paquete-cliente");
        llave = new File(cliente, "cliente_100200.key").getPath();
        certificado = new File(cliente, "cliente_100200.cer").getPath();
        // trim drops the trailing line break of the password file.
        contrasenia = Files.readString(new File(cliente, "cliente_100200.pass.txt").toPath()).trim().toCharArray();
    }

    /** Opción 1 como la recorre la consola: llave y contraseña, luego ProcesosConsole.init. */
    private static ConfiguracionInstalador instalar(File destino) throws Exception {
        // The installer bundle's folders must be valid before any installation step runs.
        assertTrue(Util.validarDirectoriosInstalador());
        ConfiguracionInstalador con = configuracion(destino, 1);
        con.setModoEjecucion("AUTOMATICA");
        con.setFrecuenciaEnvio(15);
        con.setFrecuenciaRecepcion(30);
        con.setFrecuenciaDepuracion(7);
        con.setDirectorioArchivoCECOBAN(llave);
        con.setLlaveCecoban(new File(llave).getName());
        // Migration returns the certificate's validity, which must be stored before init writes
        // the properties.
        con.setVigenciaCertificado(migracion(con, contrasenia.clone()));
        new ProcesosConsole().init(con);
        return con;
    }

    private static ConfiguracionInstalador configuracion(File destino, int modo) throws Exception {
        // The configuration starts from the bundle's own encrypted properties.
        ConfiguracionInstalador con = new ConfiguracionInstalador(SERVICIO.descifradoIdentidadProperties(Main.DIRECTORIO_INSTALACION));
        con.encriptadoDesencriptado = SERVICIO;
        con.setDirectorioZipInstalador(Main.DIRECTORIO_INSTALACION);
        con.setModoInstalacion(modo);
        con.setDirectorioInstalacion(destino.getPath());
        return con;
    }

    private static String migracion(ConfiguracionInstalador con, char[] pass) {
        // The security path is the install directory plus the agent folder plus a slash plus the
        // security folder name, and the container file names are appended to it.
        String security = con.getDirectorioInstalacion() + con.getPropertiesconexion().getDirectorioAgente() + "/"
                + con.getPropertiesconexion().getSecurity();
        // The result is the certificate validity text; a wrong password yields an empty string, as
        // contraseniaIncorrectaNoGuardaLaLlave asserts.
        return new Util().migracion(certificado, llave, security + con.getPropertiesconexion().getContenedorLlavePrivada(), pass,
                security + con.getPropertiesconexion().getPassContenedorLlavePrivada(),
                con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray(),
                con.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico());
    }

    private static PropertiesLocal instalado(File destino) throws Exception {
        // The installed agent's properties are decrypted from the agent folder under destino.
        return new PropertiesLocal(SERVICIO.descifradoIdentidadProperties(destino + "/ConexionZalbetro7.0").getPropertiesLocal());
    }

    @Test
    public void instalacionNuevaDejaLaEstructuraYLasPropiedadesLegibles() throws Exception {
        File destino = carpeta.newFolder("nueva");
        instalar(destino);
        File agente = new File(destino, "ConexionZalbetro7.0");
        // Each of the eight working folders must exist after a new install.
        for (String directorio : new String[]{"updates", "logs", "envio", "envioHistoricos", "recepcion",
            "respaldoComponentes", "respaldoArchivos", "respaldoArchivosRecibidos"}) {
            assertTrue(directorio, new File(agente, directorio).isDirectory());
        }
        for (String archivo : new String[]{"bin/agente.jar", "conf/conexion.properties", "conf/local.properties",
            "security/ky.key", "security/cliente_100200.key", "security/llave_cliente.pem", "security/llave_cliente.pass"}) {
            assertTrue(archivo, new File(agente, archivo).isFile());
        }
        PropertiesLocal local = instalado(destino);
        assertEquals("AUTOMATICA", local.getModoEjecucion());
        assertEquals(15, local.getFrecuenciaEnvio());
        assertEquals(7, local.getFrecuenciaDepuracion());
        // The stored install directory must equal destino's path as given.
        assertEquals(destino.getPath(), local.getProperty("directorio.instalacion"));
        assertEquals("cliente_100200.key", local.getLlavePrivadaCecoban());
    }

    @Test
    public void opcionDosCambiaLaLlavePrivadaDeUnaInstalacion() throws Exception {
        File destino = carpeta.newFolder("llave");
        instalar(destino);
        File nueva = new File(cliente, "nueva.key");
        Files.copy(new File(llave).toPath(), nueva.toPath());
        ConfiguracionInstalador con = configuracion(destino, 2);
        con.setDirectorioArchivoCECOBAN(nueva.getPath());
        con.setLlaveCecoban(nueva.getName());
        // A fixed validity is used here, so the assertion can tell it apart from the original one.
        con.setVigenciaCertificado("31/12/2030");
        // The key is moved before the properties are encrypted, and the folder check below
        // confirms the copy.
        new Util().moverCertificado(con);
        new Util().cifrarNuevasPropiedades(con);

        assertTrue(new File(destino, "ConexionZalbetro7.0/security/nueva.key").isFile());
        PropertiesLocal local = instalado(destino);
        assertEquals("nueva.key", local.getLlavePrivadaCecoban());
        assertEquals("31/12/2030", local.getVigenciaCertificadoCecoban());
        // Option 2 must leave the run mode set by the first install unchanged.
        assertEquals("AUTOMATICA", local.getModoEjecucion());
    }

    @Test
    public void opcionTresCambiaElModoDeEjecucionDeUnaInstalacion() throws Exception {
        File destino = carpeta.newFolder("modo");
        // The first install's validity is kept to show that option 3 does not alter it.
        String vigencia = instalar(destino).getVigenciaCertificado();
        ConfiguracionInstalador con = configuracion(destino, 3);
        con.setModoEjecucion("MANUAL");
        new Util().cifrarNuevasPropiedades(con);

        PropertiesLocal local = instalado(destino);
        assertEquals("MANUAL", local.getModoEjecucion());
        // With MANUAL mode, the send frequency reads back as 0 although the install had set 15.
        assertEquals(0, local.getFrecuenciaEnvio());
        assertEquals(vigencia, local.getVigenciaCertificadoCecoban());
    }

    @Test
    public void cifradoFallidoNoCuentaComoInstalacionExitosa() throws Exception {
        // No agent folders under the destination, so the properties cannot be written there.
        ConfiguracionInstalador con = configuracion(carpeta.newFolder("sinEstructura"), 1);
        con.setModoEjecucion("MANUAL");
        con.setVigenciaCertificado("31/12/2030");
        con.setLlaveCecoban("cliente_100200.key");
        // Both the console runner and the graphical runner must report false instead of success.
        assertFalse(new ProcesosConsole().ejecucionProcesos(3, con));
        assertFalse(new Util().ejecucionProcesos(3, con, new JTextArea(), new JProgressBar(), new JLabel(), 20));
    }

    @Test
    public void ventanaDeModoAbreConFrecuenciasDe120Minutos() throws Exception {
        // The test is skipped when no display is available.
        assumeFalse("La ventana necesita una pantalla", GraphicsEnvironment.isHeadless());
        ConfiguracionInstalador con = configuracion(carpeta.newFolder("ventana"), 3);
        con.setModoEjecucion("AUTOMATICA");
        con.setFrecuenciaEnvio(120);
        con.setFrecuenciaRecepcion(120);
        // Building the window with 120-minute frequencies must not throw; it is disposed at once.
        new VistaModoEjecucion(con).dispose();
    }

    @Test
    public void contraseniaIncorrectaNoGuardaLaLlave() throws Exception {
        ConfiguracionInstalador con = configuracion(carpeta.newFolder("contrasenia"), 1);
        // A wrong password yields an empty validity, while the correct one yields a non-blank
        // validity.
        assertEquals("", migracion(con, "incorrecta".toCharArray()));
        assertFalse(migracion(con, contrasenia.clone()).isBlank());
    }

    @Test
    public void rutasSeValidanAntesDeUsarse() throws Exception {
        File destino = carpeta.newFolder("ruta");
        // The folder is rejected until the agent subfolder is created inside it.
        assertFalse(new Util().validarDirectoriosAgente(destino.getPath()));
        new File(destino, "ConexionZalbetro7.0").mkdir();
        assertTrue(new Util().validarDirectoriosAgente(destino.getPath()));

        // A path ending in a special sign is refused and the next line is read instead.
        InputStream entrada = System.in;
        // Standard input is replaced with two lines: first the path ending in a semicolon, then
        // the plain path.
        System.setIn(new ByteArrayInputStream("/tmp/ruta;\n/tmp/ruta\n".getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals("/tmp/ruta", new ConstanteConsole().readNextLine());
        } finally {
            // The original standard input is restored even if the assertion fails, so later tests
            // read the real one.
            System.setIn(entrada);
        }
    }
}
