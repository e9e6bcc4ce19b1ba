/*
 * Supplies the combined encrypt/decrypt service as a bean. It takes no dependencies, so Spring can
 * build it without any other bean being present.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoDesencriptadoService;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EncriptadoDesencriptadoConfig {

    @Bean
    public EncriptadoDesencriptadoService encriptadoDesencriptadoService() {
        return new EncriptadoDesencriptadoServiceImpl();
    }
}
