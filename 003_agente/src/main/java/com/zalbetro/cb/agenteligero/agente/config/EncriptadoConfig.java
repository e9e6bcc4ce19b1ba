/*
 * Registers the encryption service bean, the mirror of DesencriptadoConfig. It takes the same two
 * dependencies, error log and traceability, passes them in the same order, and is exposed through
 * the EncriptadoServicePort interface.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EncriptadoConfig {

    @Bean
    public EncriptadoServicePort encriptadoServicePort(LogErroresService logErroresService, TrazabilidadService trazabilidadService) {
        return new EncriptadoServiceImpl(logErroresService, trazabilidadService);
    }
}
