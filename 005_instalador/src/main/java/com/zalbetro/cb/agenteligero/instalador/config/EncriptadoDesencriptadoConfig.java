/*
 * Registers the EncriptadoDesencriptadoService bean, which Spring injects into Main's constructor
 * for decrypting the stored configuration.
 */
package com.zalbetro.cb.agenteligero.instalador.config;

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
