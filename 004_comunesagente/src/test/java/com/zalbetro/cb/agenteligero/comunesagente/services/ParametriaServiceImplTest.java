/*
 * Round trip of the parametría through the client's encrypted properties. A service configured
 * with the server parametría saves it under a temporary parent directory. The service is then
 * given a new ConfiguracionGlobal built only from what was decrypted back from disk. The
 * parametría read from that configuration must keep its service schedule, file-name rule, system
 * parameters, transmission key and install flag.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.HorarioServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametriaServiceImplTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The parametría read from the server is saved in the encrypted properties and read back from
     * them, as the agent does on its next start.
     */
    @Test
    public void laParametriaGuardadaSeLeeDeNuevoConSusHorarios() throws Exception {
        String directorioPadre = carpeta.getRoot().getPath();
        // The conf subfolder is created before saving; the service is only told the parent path.
        new File(directorioPadre, "conf").mkdir();
        ParametriaServiceImpl parametriaService = new ParametriaServiceImpl(null, null, ParametriaPrueba.SIN_LOG);
        parametriaService.setConfiguracion(ParametriaPrueba.configuracion(ParametriaPrueba.parametriaDelServidor()));
        parametriaService.guardarParametriaEnCliente(directorioPadre);

        // The configuration is replaced with one rebuilt from the saved file, so the values
        // checked below cannot come from the in-memory parametría set earlier.
        parametriaService.setConfiguracion(new ConfiguracionGlobal(
                new EncriptadoDesencriptadoServiceImpl().descifradoIdentidadProperties(directorioPadre)));
        ParametriaEmpresa leida = parametriaService.obtenerParametriaEnCliente();

        assertEquals(1, leida.getHorarioServicios().size());
        HorarioServicio horario = leida.getHorarioServicios().get(0);
        assertEquals("NOM", horario.getClaveServicio());
        assertEquals("08:00", horario.getHorarioInicio());
        assertEquals("18:30", horario.getHorarioFin());
        // Day 5 must count as an operating day of the saved NOM schedule and day 6 must not.
        assertTrue(horario.operaEnDia(5));
        assertFalse(horario.operaEnDia(6));
        // The first nomenclature rule is read back as a regular expression that matches the
        // company-123 name used by the validator tests.
        assertTrue("123NOMINA007.TXT".matches(leida.getNomenclaturaNombreArchivos().get(0).getExpresionRegular()));
        assertEquals("servidor.internet", leida.getParametrosSistemaMap().get("nombre_servidor_internet").getValor());
        assertEquals("INTERNET", leida.getClaveTransmision());
        assertTrue(leida.isInstalaAgente());
    }
}
