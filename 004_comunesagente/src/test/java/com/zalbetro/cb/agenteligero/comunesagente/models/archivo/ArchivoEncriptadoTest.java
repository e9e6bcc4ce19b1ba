package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchivoEncriptadoTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The sections read piece by piece through verifyStrings, with no stream set, are written
     * back as key.content.hash, and the content alone by saveLlaveContenido.
     */
    @Test
    public void lasSeccionesLeidasPorPartesSeGuardanCompletas() throws Exception {
        ArchivoEncriptado archivo = new ArchivoEncriptado();
        int puntos = archivo.verifyStrings(new String[]{"bGxhdmU=", "Y29udGVu"}, 0);
        archivo.verifyStrings(new String[]{"aWRv", "ZmlybWE="}, puntos);
        File salida = carpeta.newFile();
        File contenido = carpeta.newFile();

        archivo.saveContenidoEncriptado(salida, ".");
        archivo.saveLlaveContenido(contenido);

        assertEquals("bGxhdmU=.Y29udGVuaWRv.ZmlybWE=", new String(Files.readAllBytes(salida.toPath())));
        assertEquals("Y29udGVuaWRv", new String(Files.readAllBytes(contenido.toPath())));
    }
}
