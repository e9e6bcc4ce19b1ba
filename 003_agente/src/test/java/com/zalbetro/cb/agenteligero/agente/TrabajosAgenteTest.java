/*
 * Runs the agent's send and receive jobs end to end against a substitute server, then checks the
 * encryption and compression helpers on their own. Each job test puts files into the
 * installation's folders or the server's outbox and runs orquestador().envioArchivos() or
 * recepcionArchivos(). It then checks the installation folders, the server-side files and the
 * JSON-lines records the server keeps. The agent and server are one class rule, so folders and
 * trazabilidad.jsonl build up across tests. Assertions therefore filter by file-name prefix or
 * unique identifier instead of counting totals.
 */
package com.zalbetro.cb.agenteligero.agente;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ServicioContratado;
import com.zalbetro.cb.agenteligero.comunesagente.services.DesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.LogServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.UnZip;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Zip;
import com.zalbetro.cb.agenteligero.sustituto.ServidorSustituto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Envío, recepción, estados de cuenta por SFTP y log de errores del agente contra el servidor
 * sustituto, y las reglas de cifrado y compactado en que se apoyan.
 */
public class TrabajosAgenteTest {

    /**
     * One installation and server serve every test in the class, so a test that changes shared
     * state must put it back, as the certificate and contracted-services tests do in finally.
     */
    @ClassRule
    public static AgenteSustitutoPrueba agente = new AgenteSustitutoPrueba();

    /**
     * Scratch folder for files made outside the installation; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Fixed once at class load in the eight-digit yyyyMMdd form that the accepted file names carry
     * after the company number.
     */
    private static final String HOY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    @Test
    public void envioCifraSubeYRechazaUnNombreRepetido() throws Exception {
        // Company number, date and three-digit sequence: the naming that is accepted, unlike
        // SIN_NOMENCLATURA in the test below.
        String nombre = "PAGOS100200_" + HOY + "_001.TXT";
        Files.writeString(archivo("envio/" + nombre), "pago 1\n");
        agente.orquestador().envioArchivos();

        // The history copy carries an extra suffix after the sequence, so it is matched by the
        // prefix ending in "_001_" and not by its full name.
        assertEquals(1, enCarpeta("envioHistoricos", "PAGOS100200_" + HOY + "_001_"));
        // Finds the identifier the server gave this upload; findFirst().get() throws
        // NoSuchElementException if the file never reached the server.
        String identificador = agente.registros("identificadores.jsonl").stream()
                .filter(r -> r.getString("nombre_archivo").equals(nombre)).findFirst().get().getString("identificador_unico");
        // The server stores each upload under recibidos/<company>/<identifier>.
        Path recibido = agente.servidor().resolve("recibidos/100200/" + identificador);
        // The compressed .gz upload and the recovered plain file sit side by side, and the plain
        // one must match what was written.
        assertTrue(Files.isRegularFile(recibido.resolve(nombre + ".gz")));
        assertEquals("pago 1\n", Files.readString(recibido.resolve(nombre)));
        // Exact list in record order, so an extra, missing or reordered status fails the test.
        assertEquals(List.of(2, 4, 6, 100), estatus(identificador));

        // Same name again with new content, to exercise the repeated-name rule.
        Files.writeString(archivo("envio/" + nombre), "pago 1 otra vez\n");
        agente.orquestador().envioArchivos();
        // The repeat is not uploaded; it goes to respaldoArchivos, so one backup file with that
        // prefix is expected.
        assertEquals(1, enCarpeta("respaldoArchivos", "PAGOS100200_" + HOY + "_001_"));
        // Matched with anyMatch over every record because the rejected send has no known
        // identifier here.
        assertTrue(agente.registros("trazabilidad.jsonl").stream().anyMatch(r -> r.getInt("clave_estatus_archivo_agente") == 33));
    }

    @Test
    public void envioQueNoLograCifrarNoBorraElArchivoDelCliente() throws Exception {
        // Read from the running orchestrator so the test edits the very certificate file the agent
        // loads.
        ConfiguracionAgente configuracion = agente.orquestador().getConfiguracionAgente();
        PropertiesConexion conexion = configuracion.getPropertiesconexion();
        // Path is the installation folder, then the security folder, then the public key file
        // name, all from the connection properties.
        Path certificado = Path.of(configuracion.getDirectorioPadre() + "/" + conexion.getSecurity() + conexion.getLlavePublicaZalbetro());
        // Kept so the PEM text can be written back in finally.
        byte[] pem = Files.readAllBytes(certificado);
        Path original = archivo("envio/PAGOS100200_" + HOY + "_302.TXT");
        Files.writeString(original, "pago 302\n");
        try {
            // El mismo certificado del servidor en DER en vez de PEM: el cifrado falla.
            Files.write(certificado, CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem)).getEncoded());
            // Expected to fail while encrypting; any RuntimeException is swallowed because only
            // the client's file is being checked.
            agente.orquestador().envioArchivos();
        } catch (RuntimeException e) {
            // El fallo puede no ser una BusinessException; lo que se prueba es el archivo del cliente.
        } finally {
            // Restoring in finally keeps later tests working whether or not the send threw.
            Files.write(certificado, pem);
        }
        // After the failed encryption the client's file must still be in envio.
        assertTrue(Files.isRegularFile(original));
        // Removed so the next send cycle in the shared installation does not pick it up.
        Files.delete(original);
    }

    @Test
    public void nombreSinNomenclaturaVaAlRespaldoYSuLogLlegaAlServidor() throws Exception {
        // A name without the company, date and sequence pattern.
        Files.writeString(archivo("envio/SIN_NOMENCLATURA.TXT"), "x\n");
        agente.orquestador().envioArchivos();

        // The rejected file goes to respaldoArchivos with a suffix after its base name.
        assertEquals(1, enCarpeta("respaldoArchivos", "SIN_NOMENCLATURA_"));
        // The error record is found by its message, which names the rejected file.
        JSONObject log = agente.registros("logErrores.jsonl").stream()
                .filter(r -> r.getString("mensaje").contains("SIN_NOMENCLATURA.TXT")).findFirst().get();
        // Exactly one status is recorded for the identifier of this error log.
        assertEquals(List.of(1), estatus(log.getString("identificador_unico")));
        // archivo_log is a path under the server root where the uploaded log is stored; its text
        // must name the rejected file.
        assertTrue(Files.readString(agente.servidor().resolve(log.getString("archivo_log"))).contains("SIN_NOMENCLATURA"));
    }

    @Test
    public void recepcionDescifraRespuestasYApartaLaDeFirmaAjena() throws Exception {
        // Batch folder for company 100200, with one subfolder per response type.
        Path lote = agente.servidor().resolve("outbox/100200/100200.DOM.RES.0101");
        for (String tipo : new String[]{"RES", "RTP", "ERR", "UNK"}) {
            Files.createDirectories(lote.resolve(tipo));
            // Each file's content names its type, so a wrong routing shows up as a content
            // mismatch.
            Files.writeString(lote.resolve(tipo + "/" + tipo + "_0101.TXT"), "respuesta " + tipo + "\n");
        }
        // A second batch holding only an ERR folder, for the file with the foreign signature.
        Path ajena = agente.servidor().resolve("outbox/100200/100200.DOM.RES.0102/ERR");
        Files.createDirectories(ajena);
        // The substitute server encrypts for company 100200 into ERR_0102.TXT.gz; the
        // --firma-ajena argument with another file's path gives the file the test expects to be
        // set aside.
        ServidorSustituto.main(new String[]{"cifrar", agente.servidor().resolve("servidor.properties").toString(), "100200",
                ajena.resolve("ERR_0102.TXT.gz").toString(), "--firma-ajena", lote.resolve("ERR/ERR_0101.TXT").toString()});
        // A single cycle handles both batches.
        agente.orquestador().recepcionArchivos();

        // RES, RTP and ERR come out decrypted in recepcion with their text unchanged; UNK is
        // checked apart below.
        for (String tipo : new String[]{"RES", "RTP", "ERR"}) {
            assertEquals("respuesta " + tipo + "\n", Files.readString(archivo("recepcion/" + tipo + "_0101.TXT")));
        }
        // Sorted, so the order in which the three types were handled does not matter, while
        // repeated codes still count.
        assertEquals(List.of(10, 12, 14, 15, 18, 20, 22, 23, 25, 27, 29, 30),
                estatus("100200.DOM.RES.0101").stream().sorted().collect(Collectors.toList()));
        // The UNK file is left in the server's outbox.
        assertTrue(Files.isRegularFile(lote.resolve("UNK/UNK_0101.TXT")));
        // The foreign-signature file lands in respaldoArchivosRecibidos under its name without
        // .gz.
        assertTrue(archivo("respaldoArchivosRecibidos/ERR_0102.TXT").toFile().isFile());
        // contains, not equals, because that batch may record other statuses as well.
        assertTrue(estatus("100200.DOM.RES.0102").contains(21));
    }

    @Test
    public void estadosDeCuentaLleganPorSftpUnaSolaVez() throws Exception {
        Path pdf = carpeta.newFile("a.pdf").toPath();
        Files.writeString(pdf, "%PDF estado de cuenta\n");
        // The PDF is zipped and encrypted into the server's sftp/edc folder.
        Path zip = agente.servidor().resolve("sftp/edc/EDC_0201.ZIP");
        ServidorSustituto.main(new String[]{"cifrar", agente.servidor().resolve("servidor.properties").toString(), "100200",
                zip.toString(), pdf.toString()});
        // The same ZIP is also listed in an EDC.PDF batch folder in the outbox.
        Path lote = Files.createDirectories(agente.servidor().resolve("outbox/100200/100200.EDC.PDF.0201/RES"));
        Files.copy(zip, lote.resolve("EDC_0201.ZIP"));
        agente.orquestador().recepcionArchivos();
        // The second cycle is what tests "only once": the exact status list below shows it added
        // no records.
        agente.orquestador().recepcionArchivos();

        // The PDF comes out of the ZIP under its own name.
        assertEquals("%PDF estado de cuenta\n", Files.readString(archivo("recepcion/a.pdf")));
        assertEquals(List.of(10, 14, 15), estatus("100200.EDC.PDF.0201"));
    }

    @Test
    public void estadosDeCuentaListadosSinServicioEdcNoSeAcumulan() throws Exception {
        Path pdf = carpeta.newFile("b.pdf").toPath();
        Files.writeString(pdf, "%PDF otro estado de cuenta\n");
        Path zip = agente.servidor().resolve("sftp/edc/EDC_0202.ZIP");
        ServidorSustituto.main(new String[]{"cifrar", agente.servidor().resolve("servidor.properties").toString(), "100200",
                zip.toString(), pdf.toString()});
        Path lote = Files.createDirectories(agente.servidor().resolve("outbox/100200/100200.EDC.PDF.0202/RES"));
        Files.copy(zip, lote.resolve("EDC_0202.ZIP"));
        ParametriaEmpresa empresa = agente.orquestador().getConfiguracionAgente().getParametriaEmpresa();
        List<ServicioContratado> servicios = empresa.getServiciosContratados();
        // Empties the services on the shared configuration object the agent reads, so these two
        // cycles run with no EDC service.
        empresa.setServiciosContratados(List.of());
        try {
            agente.orquestador().recepcionArchivos();
            agente.orquestador().recepcionArchivos();
        } finally {
            // Restored in finally so the third cycle and later tests see the services again.
            empresa.setServiciosContratados(servicios);
        }
        // With the service back, this cycle delivers the statement.
        agente.orquestador().recepcionArchivos();

        assertEquals("%PDF otro estado de cuenta\n", Files.readString(archivo("recepcion/b.pdf")));
        // Same list as the previous test, so the two cycles without the service left no status
        // records for this batch.
        assertEquals(List.of(10, 14, 15), estatus("100200.EDC.PDF.0202"));
    }

    @Test
    public void cifradoDeIdaYVueltaYFirmaQueNoCoincide() throws Exception {
        ConfiguracionAgente configuracion = agente.orquestador().getConfiguracionAgente();
        PropertiesConexion conexion = configuracion.getPropertiesconexion();
        // Security folder prefix, shared by the container and its password file paths.
        String security = configuracion.getDirectorioPadre() + "/" + conexion.getSecurity();
        String certificado = agente.servidor().resolve("cliente.cer").toString();
        // Seven arguments in the order encriptado and desencriptado both take them: encryption
        // password, company, signature, symmetric and checksum algorithms, key container path and
        // container password path.
        String[] parametros = {configuracion.getPropertiesLocal().getSecurityEncriptionPass(), agente.orquestador()
                .getConfiguracionAgente().empresa(), conexion.getAlgoritmoEncriptadoFirma(), conexion.getAlgoritmoEncriptadoSimetrico(),
                conexion.getAlgoritmoChecksum(), security + conexion.getContenedorLlavePrivada(),
                security + conexion.getPassContenedorLlavePrivada()};
        File original = carpeta.newFile("original.txt");
        Files.writeString(original.toPath(), "contenido original\n");
        File cifrado = new EncriptadoServiceImpl(null, null).encriptado(original, certificado, parametros[0], parametros[1],
                parametros[2], parametros[3], parametros[4], parametros[5], parametros[6]);
        // The encrypted file is text in three dot-separated parts; the dot is escaped because
        // split takes a regex.
        String[] partes = Files.readString(cifrado.toPath()).split("\\.");
        DesencriptadoServiceImpl descifrado = new DesencriptadoServiceImpl(new LogServiceImpl(null, null), null);
        // The round trip must give back the exact text.
        assertEquals("contenido original\n", Files.readString(descifrado.desencriptado(cifrado, certificado, parametros[0],
                parametros[1], parametros[2], parametros[3], parametros[4], parametros[5], parametros[6]).toPath()));

        // La firma de otro contenido con la misma llave no valida este contenido.
        File otro = new EncriptadoServiceImpl(null, null).encriptado(carpeta.newFile("otro.txt"), certificado, parametros[0],
                parametros[1], parametros[2], parametros[3], parametros[4], parametros[5], parametros[6]);
        // Puts the first two parts of the first file together with the third part of the empty
        // file's encryption.
        Files.writeString(cifrado.toPath(), partes[0] + "." + partes[1] + "." + Files.readString(otro.toPath()).split("\\.")[2]);
        // The mismatch gives null, not an exception.
        assertNull(descifrado.desencriptado(cifrado, certificado, parametros[0], parametros[1], parametros[2], parametros[3],
                parametros[4], parametros[5], parametros[6]));
    }

    @Test
    public void gzipYZipSeDescompactanALosBytesOriginales() throws Exception {
        File original = carpeta.newFile("datos.txt");
        Files.writeString(original.toPath(), "datos\n");
        RutasArchivo gzip = new RutasArchivo();
        gzip.setNombreArchivo("datos.txt");
        // comprimirArchivo gives the compressed File, and descompactarArchivoRecibido gives a list
        // whose first element holds the unpacked bytes.
        gzip.setArchivo(new Zip().comprimirArchivo(original, "datos.txt"));
        assertArrayEquals(Files.readAllBytes(original.toPath()),
                Files.readAllBytes(new UnZip("GZIP").descompactarArchivoRecibido(gzip).get(0).getArchivo().toPath()));

        File zip = carpeta.newFile("lote.zip");
        // A two-entry ZIP built with java.util.zip; each entry's content is its own name.
        try (ZipOutputStream salida = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (String nombre : new String[]{"uno.txt", "dos.txt"}) {
                salida.putNextEntry(new ZipEntry(nombre));
                salida.write(nombre.getBytes());
            }
        }
        RutasArchivo lote = new RutasArchivo();
        lote.setNombreArchivo("lote.zip");
        lote.setArchivo(zip);
        // The ZIP mode gives one RutasArchivo per entry.
        List<RutasArchivo> entradas = new UnZip("ZIP").descompactarArchivoRecibido(lote);
        // Entry order and names are kept.
        assertEquals(List.of("uno.txt", "dos.txt"), entradas.stream().map(RutasArchivo::getNombreArchivo).collect(Collectors.toList()));
        assertEquals("dos.txt", Files.readString(entradas.get(1).getArchivo().toPath()));
    }

    /**
     * Paths are relative to the shared installation folder.
     */
    private static Path archivo(String ruta) {
        return new File(agente.instalacion(), ruta).toPath();
    }

    private static long enCarpeta(String carpeta, String prefijo) {
        // File.list() returns null for a missing folder, and List.of then throws
        // NullPointerException.
        return List.of(new File(agente.instalacion(), carpeta).list()).stream().filter(n -> n.startsWith(prefijo)).count();
    }

    private static List<Integer> estatus(String identificador) throws Exception {
        // Status codes for one identifier in file order; empty if the server recorded none.
        return agente.registros("trazabilidad.jsonl").stream().filter(r -> r.getString("identificador_unico").equals(identificador))
                .map(r -> r.getInt("clave_estatus_archivo_agente")).collect(Collectors.toList());
    }
}
