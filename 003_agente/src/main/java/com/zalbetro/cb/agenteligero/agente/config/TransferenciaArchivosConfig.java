/*
 * Exposes the file-transfer service bean, which combines the sending and receiving persistence
 * ports into one service. Unlike most configurations here, it takes neither the error-log nor the
 * traceability service.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.RecepcionArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosService;
import com.zalbetro.cb.agenteligero.comunesagente.services.TransferenciaArchivosServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TransferenciaArchivosConfig {
    @Bean
    public TransferenciaArchivosService transferenciaArchivosService(EnvioArchivosPersistence envioArchivosPersistence,
                                                                     RecepcionArchivosPersistence recepcionArchivosPersistence) {
        // The sending port goes first and the receiving port second, matching the method's
        // parameters.
        return new TransferenciaArchivosServiceImpl(envioArchivosPersistence, recepcionArchivosPersistence);
    }

}
