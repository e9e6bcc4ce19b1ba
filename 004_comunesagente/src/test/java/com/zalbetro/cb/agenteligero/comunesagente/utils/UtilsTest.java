/*
 * Checks that restarting on Linux passes the wait time to the start script. Because
 * reiniciarAplicacion ends the JVM with System.exit, main runs it in a child JVM on the same
 * classpath. The child gets the temporary bin folder, which holds a script that saves its first
 * argument. The test waits for the child to exit with 0, then polls for the file and expects 7.
 */
package com.zalbetro.cb.agenteligero.comunesagente.utils;

import static org.junit.Assert.assertEquals;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /** Reinicio en una JVM aparte, porque reiniciarAplicacion termina con System.exit. */
    public static void main(String[] args) {
        // args[0] is the bin folder with a trailing slash, and 7 is the wait time the script
        // should receive.
        Utils.reiniciarAplicacion(args[0], SistemaOperativo.LINUX, 7);
    }

    @Test
    public void reinicioEnLinuxPasaElTiempoDeEsperaAlScript() throws Exception {
        File bin = carpeta.newFolder("bin");
        Path espera = bin.toPath().resolve("espera.txt");
        // The script writes to a temporary file and then renames it, so espera.txt appears
        // complete at once and the polling never reads a half-written file.
        Files.writeString(bin.toPath().resolve("startAgente.sh"), "echo \"$1\" > \"$(dirname \"$0\")/espera.tmp\"\n"
                + "mv \"$(dirname \"$0\")/espera.tmp\" \"$(dirname \"$0\")/espera.txt\"\n");
        Process reinicio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), UtilsTest.class.getName(), bin.getPath() + "/").inheritIO().start();
        // The child JVM must exit normally after launching the script.
        assertEquals(0, reinicio.waitFor());
        // The file can appear after the child has exited, so it is polled up to 100 times 100 ms,
        // about ten seconds in all.
        for (int i = 0; i < 100 && !Files.exists(espera); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }

        // echo adds a newline after its argument, so the expected text is the digit followed by a
        // newline.
        assertEquals("7\n", Files.readString(espera));
    }
}
