/*
 * Drives the agent's maintenance tasks against the ServidorSustituto: downloading parametría,
 * purging old files, updating components, the startAgente.sh restart, and the purge's day count.
 * The class rule shares one installed agent, so each test changes its files or the files the
 * server serves, then reads the results back from the decrypted installation or from the server's
 * JSONL logs. The last two tests work in a per-test temporary folder instead of the agent's
 * installation.
 */
package com.zalbetro.cb.agenteligero.agente;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.HorarioServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.Parametro;
import com.zalbetro.cb.agenteligero.comunesagente.services.DepuracionServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.LogServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parametría, depuración y actualización del agente contra el servidor sustituto, el reinicio por
 * startAgente.sh y la cuenta de días de la depuración.
 */
public class MantenimientoAgenteTest {

    @ClassRule
    public static AgenteSustitutoPrueba agente = new AgenteSustitutoPrueba();

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Date format of the last-purge date stored in the local properties.
     */
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void parametriaNuevaQuedaCifradaYElEnvioLaObedece() throws Exception {
        Path parametria = agente.servidor().resolve("parametria/100200.json");
        JSONObject json = new JSONObject(Files.readString(parametria));
        // getValue runs from Monday as 1 to Sunday as 7, so "% 7 + 1" gives tomorrow: Sunday 7 → 0
        // + 1 = 1, and Wednesday 3 → 4.
        int manana = LocalDate.now().getDayOfWeek().getValue() % 7 + 1;
        // The first schedule now allows only tomorrow, which puts today outside its operating
        // days.
        json.getJSONArray("horario_servicios").getJSONObject(0).put("dias_operacion", String.valueOf(manana));
        // De dos entradas con el mismo nombre vale la última.
        json.getJSONArray("parametros_sistema").put(new JSONObject().put("nombre_parametro", "numero_intentos").put("valor", "7"));
        Files.writeString(parametria, json.toString());
        // The agent downloads the file just rewritten on the server.
        agente.orquestador().obtenerParametriaEnPersistence();

        // Decrypting from disk shows the new parametría was saved, not just held in memory.
        PropertiesConexion conexion = new PropertiesConexion(instalada().getPropertiesConexion());
        assertEquals("7", Parametro.getMapFromJSON(conexion.getParametrosSistema()).get("numero_intentos").getValor());
        assertTrue(HorarioServicio.getListFromJson(conexion.getHorarioServicios()).get(0).operaEnDia(manana));
        // Today's date in yyyyMMdd form keeps the name matching today, the day the schedule now
        // excludes.
        String nombre = "PAGOS100200_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_301";
        Files.writeString(new File(agente.instalacion(), "envio/" + nombre + ".TXT").toPath(), "fuera de horario\n");
        agente.orquestador().envioArchivos();
        // The server logs this operation key for a file sent outside the operating days.
        assertEquals("SER.NID", agente.registros("identificadores.jsonl").stream()
                .filter(r -> r.getString("nombre_archivo").startsWith(nombre)).findFirst().get().getString("clave_operacion"));
    }

    @Test
    public void parametriaSinRespuestaEnModoAutomaticoReintentaSinAnidarLlamadas() throws Exception {
        Path parametria = agente.servidor().resolve("parametria/100200.json");
        // With the file moved aside the server has no parametría to answer with; the finally block
        // moves it back.
        Path apartada = Files.move(parametria, parametria.resolveSibling("apartada.json"));
        Properties local = agente.orquestador().getConfiguracionAgente().getConfiguracion().getPropertiesLocal();
        String modo = local.getProperty("configuracion.modo.ejecucion");
        local.setProperty("configuracion.modo.ejecucion", "AUTOMATICA");
        Thread reintentos = new Thread(() -> agente.orquestador().obtenerParametriaEnPersistence());
        try {
            reintentos.start();
            // Dos intentos fallidos y la segunda pausa de 10 s en curso.
            Thread.sleep(15000);
            // One frame of obtenerParametriaEnPersistence means the retries run in a loop, not
            // through nested calls.
            assertEquals(1, Arrays.stream(reintentos.getStackTrace())
                    .filter(m -> m.getMethodName().equals("obtenerParametriaEnPersistence")).count());
        } finally {
            // The interrupt ends the pending pause, and the mode and the server file are restored
            // for the other tests.
            reintentos.interrupt();
            reintentos.join(30000);
            local.setProperty("configuracion.modo.ejecucion", modo);
            Files.move(apartada, parametria);
        }
    }

    @Test
    public void depuracionBorraLoViejoUnaVezAlDia() throws Exception {
        List<String> carpetas = List.of("respaldoArchivos", "respaldoArchivosRecibidos", "respaldoComponentes", "recepcion",
                "envioHistoricos");
        for (String nombre : carpetas) {
            // The assertions expect the 40-day-old file to be purged and the 10-day-old file to be
            // kept in each folder.
            fechado(new File(agente.instalacion(), nombre + "/viejo.txt"), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
            fechado(new File(agente.instalacion(), nombre + "/nuevo.txt"), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10));
        }
        // Setting the last purge to yesterday makes today's run do the work.
        agente.orquestador().getConfiguracionAgente().getPropertiesLocal().setUltimaFechaDepuracion(
                LocalDate.now().minusDays(1).format(FECHA));
        agente.orquestador().depuracionGlbl();

        for (String nombre : carpetas) {
            assertFalse(new File(agente.instalacion(), nombre + "/viejo.txt").exists());
            assertTrue(new File(agente.instalacion(), nombre + "/nuevo.txt").exists());
        }
        // The purge date saved to disk moves to today.
        assertEquals(LocalDate.now().format(FECHA), new PropertiesLocal(instalada().getPropertiesLocal()).getUltimaFechaDepuracion());
        // A second call on the same day leaves a newly aged file in place, so the purge runs at
        // most once per day.
        File otroViejo = fechado(new File(agente.instalacion(), "recepcion/viejo.txt"),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        agente.orquestador().depuracionGlbl();
        assertTrue(otroViejo.exists());
    }

    @Test
    public void actualizacionDescargaLoQueCambiaRespaldaYRegistraLaVersion() throws Exception {
        Path componentes = agente.servidor().resolve("componentes");
        File certificado = new File(agente.instalacion(), "security/cert-inter.cer");
        // Adding a line makes the served certificate differ from the installed one.
        byte[] renovado = (Files.readString(certificado.toPath()) + "renovado\n").getBytes();
        Files.write(componentes.resolve("cert-inter.cer"), renovado);
        // The keystore is served unchanged, and the list checked below expects no download for it.
        Files.copy(new File(agente.instalacion(), "security/keystore.p12").toPath(), componentes.resolve("keystore.p12"));
        // Differs from the single byte 1 that the installer wrote to bin/agente.jar.
        Files.write(componentes.resolve("agente.jar"), new byte[]{2});
        agente.orquestador().validarActualizacion();

        assertArrayEquals(renovado, Files.readAllBytes(certificado.toPath()));
        assertEquals(1, new File(agente.instalacion(), "respaldoComponentes").list((d, n) -> n.startsWith("cert-inter_")).length);
        // The new agent goes to updates/agente_new.jar and not into bin.
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(agente.instalacion(), "updates/agente_new.jar").toPath()));
        assertEquals("1.0.6", new PropertiesConexion(instalada().getPropertiesConexion()).getVersionAgente());
        int versiones = agente.registros("versiones.jsonl").size();
        // A second run must add exactly one line to versiones.jsonl.
        agente.orquestador().validarActualizacion();
        assertEquals(versiones + 1, agente.registros("versiones.jsonl").size());
        // Downloads logged over both runs: agente.jar twice and cert-inter.cer once.
        assertEquals(List.of("agente.jar", "agente.jar", "cert-inter.cer"), agente.registros("componentes.jsonl").stream()
                .filter(r -> r.has("descargado")).map(r -> r.getString("nombre_componente")).sorted().collect(Collectors.toList()));
    }

    @Test
    public void reinicioRespaldaYTomaElAgenteNuevoAunqueSeCierreLaTerminal() throws Exception {
        // A minimal layout under a temporary root: bin holds the old jar, updates holds the new
        // one, and respaldoComponentes receives the backup.
        File bin = carpeta.newFolder("bin");
        Files.writeString(bin.toPath().resolve("agente.jar"), "viejo");
        Files.writeString(carpeta.newFolder("updates").toPath().resolve("agente_new.jar"), "nuevo");
        File respaldo = carpeta.newFolder("respaldoComponentes");
        File script = new File(bin, "startAgente.sh");
        Files.copy(Path.of("src/main/scripts/startAgente.sh"), script.toPath());
        // A fake java placed first on PATH writes its arguments to arrancado.txt in its working
        // directory instead of starting a JVM.
        File java = new File(carpeta.newFolder("jdk"), "java");
        Files.writeString(java.toPath(), "#!/bin/sh\necho \"$@\" > arrancado.txt\n");
        java.setExecutable(true);
        ProcessBuilder reinicio = new ProcessBuilder("sh", script.getPath(), "2");
        reinicio.environment().put("PATH", java.getParent() + ":" + System.getenv("PATH"));
        Process proceso = reinicio.start();
        Thread.sleep(500);
        // SIGHUP, as when the terminal closes; the assertions expect the script to finish the swap
        // and the restart anyway.
        new ProcessBuilder("kill", "-HUP", String.valueOf(proceso.pid())).start().waitFor();
        proceso.waitFor(10, TimeUnit.SECONDS);

        assertEquals("nuevo", Files.readString(bin.toPath().resolve("agente.jar")));
        // LocalDate.toString gives yyyy-MM-dd, so the backup is agente_ followed by that date and
        // .jar.
        assertEquals("viejo", Files.readString(respaldo.toPath().resolve("agente_" + LocalDate.now() + ".jar")));
        // The file sits in bin, so java ran from bin with "-jar agente.jar".
        assertEquals("-jar agente.jar\n", Files.readString(bin.toPath().resolve("arrancado.txt")));
    }

    @Test
    public void depuracionCuentaDiasDeCalendario() throws Exception {
        LocalDate hoy = LocalDate.now();
        // The two files are only about two hours apart. At noon, the 3-days-ago file at 23:59 is
        // just over 60 hours old and is still purged with a limit of 3, so the limit counts
        // calendar days, not 72-hour spans.
        File borrado = fechado(carpeta.newFile("hace3dias.txt"), hoy.minusDays(3).atTime(23, 59)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        File guardado = fechado(carpeta.newFile("hace2dias.txt"), hoy.minusDays(2).atTime(0, 1)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        new DepuracionServiceImpl(new LogServiceImpl(null, null)).depuradoArchivos(carpeta.getRoot().getPath(), 3);

        assertFalse(borrado.exists());
        assertTrue(guardado.exists());
    }

    /**
     * Decrypts the configuration from the installation's files, which shows what was saved rather
     * than what the agent holds in memory.
     */
    private static Configuracion instalada() throws Exception {
        return new EncriptadoDesencriptadoServiceImpl().descifradoIdentidadProperties(agente.instalacion().getPath());
    }

    /**
     * The date is set after the write, because writing the file would reset its modification time.
     */
    private static File fechado(File archivo, long fecha) throws Exception {
        Files.writeString(archivo.toPath(), archivo.getName());
        archivo.setLastModified(fecha);
        return archivo;
    }
}
