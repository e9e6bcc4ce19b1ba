/*
 * Registers the decryption service bean under its port interface, built from the error-log and
 * traceability services. Spring names the bean desencriptadoServicePort after the method, which
 * matters only where it is looked up by name.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.DesencriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.services.DesencriptadoServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesencriptadoConfig {

    @Bean
    public DesencriptadoServicePort desencriptadoServicePort(LogErroresService logErroresService, TrazabilidadService trazabilidadService) {
        return new DesencriptadoServiceImpl(logErroresService, trazabilidadService);
    }

}
