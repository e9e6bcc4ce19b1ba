/*
 * Defines the error-log service bean, which most other configurations here receive as a parameter;
 * it needs only its persistence port and the authentication bean.
 */
package com.zalbetro.cb.agenteligero.agente.config;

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
        // The implementation takes the authentication service first and the persistence port
        // second, the reverse of this method's parameter order.
        return new LogServiceImpl(autenticacionService, logErroresPersistence);
    }
}
