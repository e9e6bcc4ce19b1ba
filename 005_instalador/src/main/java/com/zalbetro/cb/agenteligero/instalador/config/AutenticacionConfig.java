/*
 * Registers the AutenticacionService bean as an AutenticacionServiceImpl built over the
 * AutenticacionPersistence bean, which Spring takes from the scanned packages.
 */
package com.zalbetro.cb.agenteligero.instalador.config;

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
