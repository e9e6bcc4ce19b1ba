/*
 * Builds the authentication service bean from the authentication persistence port. The logging,
 * parameter, update, traceability and validator configurations here take this bean as a parameter,
 * so it sits near the bottom of the wiring chain.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.services.AutenticacionServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AutenticacionConfig {

    @Bean
    public AutenticacionService autenticacionService(AutenticacionPersistence autenticacionPersistence) {
        return new AutenticacionServiceImpl(autenticacionPersistence);
    }
}
