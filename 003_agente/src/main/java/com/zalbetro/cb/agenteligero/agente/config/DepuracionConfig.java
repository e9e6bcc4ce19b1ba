/*
 * Creates the cleanup service bean from the error-log service alone. It is declared by its port
 * interface, so consumers depend on DepuracionServicePort rather than on DepuracionServiceImpl.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.DepuracionServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.services.DepuracionServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DepuracionConfig {

    @Bean
    public DepuracionServicePort depuracionService(LogErroresService logErroresService) {
        return new DepuracionServiceImpl(logErroresService);
    }
}
