/*
 * Creates the SFTP transfer service bean, whose only dependency is the error-log service. It is a
 * separate bean from the persistence-based transfer service in TransferenciaArchivosConfig, and
 * each is injected by its own port type.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosSFTPService;
import com.zalbetro.cb.agenteligero.comunesagente.services.TransferenciaArchivosSFTPServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TransferenciaArchivosSFTPConfig {

    @Bean
    public TransferenciaArchivosSFTPService transferenciaArchivosSFTPService(LogErroresService logErroresService) {
        return new TransferenciaArchivosSFTPServiceImpl(logErroresService);
    }
}
