/*
 * Builds the parameter service bean from the parameter persistence port, the authentication
 * service and the error-log service.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaService;
import com.zalbetro.cb.agenteligero.comunesagente.services.ParametriaServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ParametriaConfig {

    @Bean
    public ParametriaService parametriaService(ParametriaPersistence parametriaPersistence,
                                               AutenticacionService autenticacionService, LogErroresService logErroresService) {
        // Arguments go in the same order as the method parameters: persistence, then
        // authentication, then log. Each must be available as a bean of that type, otherwise
        // Spring cannot create this one.
        return new ParametriaServiceImpl(parametriaPersistence, autenticacionService, logErroresService);
    }
}
