/*
 * Checks that a failed decryption leaves nothing behind on the service. An unencrypted file named
 * as a statement ZIP is placed in a temporary recepcion folder, and decrypting it must throw. A
 * following call with no file on the same instance must then return null.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DesencriptadoServiceImplTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /** A call without a statement file returns nothing, not the file of the call before it. */
    @Test
    public void sinArchivoEdcNoSeDevuelveElDeLaLlamadaAnterior() throws Exception {
        ConfiguracionGlobal con = ParametriaPrueba.configuracion(ParametriaPrueba.parametriaDelServidor());
        // The parent directory is the temporary root, which also holds the recepcion folder
        // created below.
        con.setDirectorioPadre(carpeta.getRoot().getPath());
        DesencriptadoServiceImpl servicio = new DesencriptadoServiceImpl(ParametriaPrueba.SIN_LOG, null);
        File recibido = new File(carpeta.newFolder("recepcion"), "EDC_123.ZIP");
        // The content is plain text rather than ciphertext, so the call is expected to end in
        // DesencriptadoException.
        Files.writeString(recibido.toPath(), "contenido sin cifrar");
        assertThrows(DesencriptadoException.class, () -> servicio.descifrarArchivoEdc(
                new Archivo(recibido, "EDC_123.ZIP", "123.EDC.PDF.0001", "EDC", "PDF"), con));

        // This uses the same service object as the failed call, and a null file must yield null.
        assertNull(servicio.descifrarArchivoEdc(null, con));
    }
}
