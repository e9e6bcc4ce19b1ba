/*
 * Registers the LogErroresService bean as a LogServiceImpl. It needs both the persistence bean and
 * the AutenticacionService bean, so Spring creates the authentication service first.
 */
package com.zalbetro.cb.agenteligero.instalador.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.services.LogServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LogErroresConfig {

    @Bean
    public LogErroresService logErroresService(LogErroresPersistence logErroresPersistence, AutenticacionService autenticacionService) {
        return new LogServiceImpl(autenticacionService, logErroresPersistence);
    }
}
