/*
 * Checks how ConfiguracionGlobal builds service URLs from the test server parameters that
 * ParametriaPrueba provides. With the default transmission, authentication goes to port 8443,
 * other services to port 9443, and an unknown service name gives an empty string. With the
 * transmission key set to VPN, the host and both ports switch to the VPN values.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models;

import static org.junit.Assert.assertEquals;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.services.ParametriaPrueba;

import org.junit.Test;

public class ConfiguracionGlobalTest {

    @Test
    public void autenticacionUsaSuPuertoYLosDemasServiciosElDeServicios() throws Exception {
        // Configuration built from ParametriaPrueba's server parameters, with no network call.
        ConfiguracionGlobal configuracion = ParametriaPrueba.configuracion(ParametriaPrueba.parametriaDelServidor());

        assertEquals("https://servidor.internet:8443/api/endpointAutenticacion",
                configuracion.obtenerURLServicio(EndpointEnum.ENDPOINT_AUTENTICACION.getNombreServicio()));
        assertEquals("https://servidor.internet:9443/api/endpointUUID",
                configuracion.obtenerURLServicio(EndpointEnum.ENDPOINT_OBTENER_UUID.getNombreServicio()));
        // An unknown name yields "", not an exception.
        assertEquals("", configuracion.obtenerURLServicio("endpointDesconocido"));
    }

    @Test
    public void transmisionPorVpnUsaElServidorYLosPuertosVpn() throws Exception {
        ParametriaEmpresa parametriaEmpresa = ParametriaPrueba.parametriaDelServidor();
        // Only the transmission key changes, so any difference in host or port comes from it
        // alone.
        parametriaEmpresa.setClaveTransmision("VPN");
        ConfiguracionGlobal configuracion = ParametriaPrueba.configuracion(parametriaEmpresa);

        assertEquals("https://servidor.vpn:7443/api/endpointAutenticacion",
                configuracion.obtenerURLServicio(EndpointEnum.ENDPOINT_AUTENTICACION.getNombreServicio()));
        assertEquals("https://servidor.vpn:6443/api/endpointParametria",
                configuracion.obtenerURLServicio(EndpointEnum.ENDPOINT_PARAMETRIA.getNombreServicio()));
    }
}
