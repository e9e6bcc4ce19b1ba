/*
 * Tests, with no window, what Util saves for the certificate and execution-mode screens, on a
 * shared agent installation. One test loads a private key from a freshly built client package into
 * the installation's key container. It records the key name and validity in the encrypted
 * properties, then proves a real send is signed with it. Others check that saving fails without
 * conf/ and security/ folders, and that the mode and frequencies survive encryption. Properties
 * are read back by decrypting them from the installation folder, so assertions see what is on
 * disk.
 */
package com.zalbetro.cb.agenteligero.agente.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.agente.AgenteSustitutoPrueba;
import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.sustituto.Paquete;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lo que guardan las ventanas del agente (VistaContraseniaCertificado y VistaModoEjecucion), sin
 * pantalla: Util sobre una instalación temporal del agente contra el servidor sustituto.
 */
public class UtilTest {

    /**
     * Shared by both classes' tests here; the key, properties and server certificate changed below
     * are not put back.
     */
    @ClassRule
    public static AgenteSustitutoPrueba agente = new AgenteSustitutoPrueba();

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /** Como btnSiguienteActionPerformed de VistaContraseniaCertificado, con la llave y el certificado de otro cliente. */
    @Test
    public void llaveNuevaRechazaContraseniaIncorrectaYConLaCorrectaFirmaLoQueEnvia() throws Exception {
        // Paquete.crear builds another package under the temporary folder; its client files are
        // read from the sibling folder otro-cliente.
        Path otro = carpeta.getRoot().toPath().resolve("otro");
        new Paquete(otro, carpeta.getRoot().toPath()).crear();
        Path cliente = otro.resolveSibling("otro-cliente");
        Path llave = Files.copy(cliente.resolve("cliente_100200.key"), carpeta.getRoot().toPath().resolve("nueva.key"));
        String certificado = cliente.resolve("cliente_100200.cer").toString();
        ConfiguracionAgente con = agente.orquestador().getConfiguracionAgente();
        PropertiesConexion conexion = con.getPropertiesconexion();
        String security = con.getDirectorioPadre() + "/" + conexion.getSecurity();
        Path contenedor = Path.of(security + conexion.getContenedorLlavePrivada());
        // Kept to prove that a wrong password leaves the container untouched.
        byte[] anterior = Files.readAllBytes(contenedor);
        Util util = new Util();

        // A wrong password makes migracion return an empty string.
        assertEquals("", util.migracion(certificado, llave.toString(), contenedor.toString(), "incorrecta".toCharArray(),
                security + conexion.getPassContenedorLlavePrivada(), con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray(),
                conexion.getAlgoritmoEncriptadoSimetrico()));
        assertArrayEquals(anterior, Files.readAllBytes(contenedor));
        // With the password from the package's text file, migracion returns the validity text that
        // is later saved.
        String vigencia = util.migracion(certificado, llave.toString(), contenedor.toString(),
                Files.readString(cliente.resolve("cliente_100200.pass.txt")).trim().toCharArray(),
                security + conexion.getPassContenedorLlavePrivada(), con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray(),
                conexion.getAlgoritmoEncriptadoSimetrico());
        // The key is moved into place first, then its name and validity are written into the
        // encrypted properties.
        util.moverLlavePrivada(con, llave.toString());
        util.cifrarActualizacionCertificado(con, "nueva.key", vigencia);

        // Reading back by decryption checks what was saved, not the object in memory.
        PropertiesLocal local = new PropertiesLocal(new EncriptadoDesencriptadoServiceImpl()
                .descifradoIdentidadProperties(con.getDirectorioPadre()).getPropertiesLocal());
        assertEquals("nueva.key", local.getLlavePrivadaCecoban());
        assertEquals(vigencia, local.getVigenciaCertificadoCecoban());
        // El sustituto verifica la firma de lo recibido con el certificado nuevo del cliente.
        Files.copy(Path.of(certificado), agente.servidor().resolve("cliente.cer"), StandardCopyOption.REPLACE_EXISTING);
        // Today's date keeps the name within the accepted pattern.
        String nombre = "PAGOS100200_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_001.TXT";
        Files.writeString(agente.instalacion().toPath().resolve("envio/" + nombre), "pago firmado con la llave nueva\n");
        agente.orquestador().envioArchivos();
        // The server's record for this upload must show it decrypted with a valid signature.
        assertTrue(agente.registros("recibidos.jsonl").stream()
                .anyMatch(r -> r.getString("archivo").equals(nombre + ".gz") && r.getBoolean("descifrado_y_firma_valida")));
    }

    /** Como btnSiguienteActionPerformed de VistaContraseniaCertificado en una instalación sin conf/ ni security/. */
    @Test
    public void llaveNuevaQueNoSePuedeGuardarNoSeDaPorGuardada() throws Exception {
        ConfiguracionAgente con = agente.orquestador().getConfiguracionAgente();
        // Both Properties are cloned, so pointing this copy at an empty folder leaves the shared
        // configuration alone.
        ConfiguracionAgente sinCarpetas = new ConfiguracionAgente(new Configuracion(
                (Properties) con.getConfiguracion().getPropertiesConexion().clone(),
                (Properties) con.getConfiguracion().getPropertiesLocal().clone()));
        // A new empty folder with neither conf/ nor security/.
        sinCarpetas.setDirectorioPadre(carpeta.newFolder("instalacion").getPath());

        // Saving must report false, not true.
        assertFalse(new Util().cifrarActualizacionCertificado(sinCarpetas, "nueva.key", "31/12/2030"));
    }

    /** Como btnSiguienteActionPerformed de VistaModoEjecucion en modo automático. */
    @Test
    public void modoDeEjecucionNuevoQuedaEnLasPropiedadesCifradas() throws Exception {
        ConfiguracionAgente con = agente.orquestador().getConfiguracionAgente();
        // List order is send frequency, receive frequency, cleanup frequency, then mode, as the
        // assertions below read them back.
        new Util().cifrarActualizacionEjecucion(con, List.of("15", "30", "7", "AUTOMATICA"));

        PropertiesLocal local = new PropertiesLocal(new EncriptadoDesencriptadoServiceImpl()
                .descifradoIdentidadProperties(con.getDirectorioPadre()).getPropertiesLocal());
        assertEquals("AUTOMATICA", local.getModoEjecucion());
        assertEquals(15, local.getFrecuenciaEnvio());
        assertEquals(30, local.getFrecuenciaRecepcion());
        assertEquals(7, local.getFrecuenciaDepuracion());
    }
}
