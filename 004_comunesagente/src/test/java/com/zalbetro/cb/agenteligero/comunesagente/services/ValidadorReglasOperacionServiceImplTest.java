/*
 * Tests the validator's name and schedule rules for service NOM. Each test calls validar, which
 * builds the configuration from the server parametría but replaces its schedule with a single NOM
 * entry whose hours and days the test chooses. The persistence stub records the operation key and
 * consecutive number of every identifier request and always answers success with UID-1. The
 * authentication and traceability stubs also always succeed. An accepted name therefore returns an
 * Archivo carrying UID-1, and a rejected one returns null. In both cases claveOperacionSolicitada
 * shows which request was made: NOM.ALT|007 for the accepted name, and SER.NID|000 for the
 * rejections.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.HorarioServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The name rules of the server's nomenclature for service NOM, pattern
 * CLAVE_EMPRESA;3,NOMBRE_ARCHIVO;6,[000], checked for company 123 against the service schedule.
 */
public class ValidadorReglasOperacionServiceImplTest {

    /** Operation key of the last identifier request. */
    private String claveOperacionSolicitada;

    /**
     * A fresh parametría is read on each call, so the schedule set here never carries over into
     * another test.
     */
    private Archivo validar(String nombreArchivo, String horarioInicio, String horarioFin, String diasOperacion) throws Exception {
        ParametriaEmpresa parametriaEmpresa = ParametriaPrueba.parametriaDelServidor();
        // The list holds exactly one entry, so NOM is the only service with a schedule.
        parametriaEmpresa.setHorarioServicios(List.of(new HorarioServicio("NOM", horarioInicio, horarioFin, diasOperacion)));
        ConfiguracionGlobal configuracion = ParametriaPrueba.configuracion(parametriaEmpresa);
        EnvioArchivosPersistence envioArchivosPersistence = new EnvioArchivosPersistence() {
            public Respuesta obtenerIdentificadorUnicoMovimiento(String url, String claveEmpresa, String nombre,
                    String claveOperacion, String claveEmisora, String consecutivo, String token) {
                // Only the last request is kept, joined with a bar. For example, claveOperacion
                // NOM.ALT with consecutive 007 gives NOM.ALT|007.
                claveOperacionSolicitada = claveOperacion + "|" + consecutivo;
                // The reply is always success with UID-1, so a null result in a test comes from
                // the validator's own rules, not from this stub.
                return new Respuesta(new JSONObject().put("respuesta", "Exito").put("identificador_unico", "UID-1"));
            }

            public boolean envioArchivo(Archivo archivo, String url, String token) {
                // Sending reports failure; the assertions look only at the identifier request.
                return false;
            }
        };
        AutenticacionService autenticacionService = new AutenticacionService() {
            public String obtenerToken() {
                return "token";
            }

            public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) { }
        };
        TrazabilidadService trazabilidadService = new TrazabilidadService() {
            public void setConfiguracionGlobal(ConfiguracionGlobal configuracionGlobal) { }

            public boolean envioTrazabilidad(Archivo archivo, String tipoProceso, int numeroIntentos, int claveEstatus) {
                // Traceability always reports success, so it cannot be the cause of a rejection.
                return true;
            }
        };
        ValidadorReglasOperacionServiceImpl validador = new ValidadorReglasOperacionServiceImpl(envioArchivosPersistence,
                autenticacionService, ParametriaPrueba.SIN_LOG, trazabilidadService);
        // The configuration is set before validating, since validarArchivo receives only the file.
        validador.setConfiguracion(configuracion);
        // Only a bare name is given, relative to the working directory.
        return validador.validarArchivo(new File(nombreArchivo));
    }

    /** A time of day this many hours from now, on the GMT-6 clock the validator reads. */
    private static String hora(int horasDesdeAhora) {
        // The result is formatted as HH:mm. For example, at 10:15 on that clock, hora(-2) gives
        // 08:15 and hora(2) gives 12:15, so the current time falls inside that window.
        return LocalTime.now(ZoneId.of("GMT-6")).plusHours(horasDesdeAhora).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /**
     * Days are numbered 1 for Monday through 7 for Sunday, the same numbering
     * getDayOfWeek().getValue() uses in the last test.
     */
    private static final String TODOS_LOS_DIAS = "1,2,3,4,5,6,7";

    @Test
    public void nombreQueCumpleLaNomenclaturaEnHorarioObtieneSuIdentificador() throws Exception {
        // The name is given in lower case, and the result below shows it upper-cased. 123 is the
        // three-character company key, NOMINA fills the six-character name, and 007 is the
        // consecutive number sent with the request.
        Archivo archivo = validar("123nomina007.txt", hora(-2), hora(2), TODOS_LOS_DIAS);

        assertEquals("UID-1", archivo.getUUID());
        assertEquals("123NOMINA007.TXT", archivo.getNombreArchivo());
        assertEquals("NOM", archivo.getClaveServicio());
        assertEquals("NOM.ALT|007", claveOperacionSolicitada);
    }

    @Test
    public void nombreDeOtraEmpresaSeRechazaComoNoIdentificado() throws Exception {
        // The first three characters, 999, are not company 123's key, so the name matches no rule
        // of the nomenclature.
        assertNull(validar("999NOMINA007.TXT", hora(-2), hora(2), TODOS_LOS_DIAS));
        assertEquals("SER.NID|000", claveOperacionSolicitada);
    }

    @Test
    public void servicioFueraDeSuHorarioRechazaElArchivo() throws Exception {
        // The window opens one hour from now, so the current time is still before its start.
        assertNull(validar("123NOMINA007.TXT", hora(1), hora(2), TODOS_LOS_DIAS));
        assertEquals("SER.NID|000", claveOperacionSolicitada);
    }

    @Test
    public void servicioQueNoOperaHoyRechazaElArchivo() throws Exception {
        // Today's digit is removed from the list. For example, on a Wednesday it becomes
        // 1,2,,4,5,6,7, leaving every day except 3.
        String otrosDias = TODOS_LOS_DIAS.replace(String.valueOf(LocalDate.now().getDayOfWeek().getValue()), "");
        assertNull(validar("123NOMINA007.TXT", hora(-2), hora(2), otrosDias));
        assertEquals("SER.NID|000", claveOperacionSolicitada);
    }
}
