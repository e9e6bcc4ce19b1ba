/*
 * Checks two FileUtils behaviors on edge input. A copy into the Linux device /dev/full, where
 * every write fails for lack of space, must return false and leave the source untouched. A copy
 * that strips line breaks must keep a two-byte UTF-8 character whose bytes fall at offsets 1023
 * and 1024, on either side of a 1024-byte boundary.
 */
package com.zalbetro.cb.agenteligero.comunesagente.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void copiaQueFallaPorDiscoLlenoConservaElOrigen() throws Exception {
        // The test is skipped, not failed, on systems without /dev/full.
        Assume.assumeTrue(new File("/dev/full").exists());
        // The source is named full so that, with /dev/ as the destination directory, the copy is
        // aimed at /dev/full.
        File origen = carpeta.newFile("full");
        Files.writeString(origen.toPath(), "datos recibidos\n");

        // The copy must report failure, and the next assertion shows that the source still holds
        // its data.
        assertFalse(FileUtils.copyArchivo(new Archivo(origen, "full", null, null, null), "/dev/"));
        assertEquals("datos recibidos\n", Files.readString(origen.toPath()));
    }

    @Test
    public void quitarSaltosDeLineaConservaUnCaracterPartidoEntreBloques() throws Exception {
        String texto = "a".repeat(1023) + "ñ\r\nfin\n";
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The true flag asks for line breaks to be removed. Here the tail ñ, CR, LF, fin, LF
        // becomes ñfin, with both CR and LF dropped.
        FileUtils.copy(new ByteArrayInputStream(texto.getBytes(StandardCharsets.UTF_8)), salida, true);

        assertArrayEquals(("a".repeat(1023) + "ñfin").getBytes(StandardCharsets.UTF_8), salida.toByteArray());
    }
}
