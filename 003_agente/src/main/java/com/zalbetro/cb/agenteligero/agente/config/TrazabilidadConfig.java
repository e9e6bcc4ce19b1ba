/*
 * Builds the traceability service bean from its persistence port, the authentication service and
 * the error-log service.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.services.TrazabilidadServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TrazabilidadConfig {

    @Bean
    public TrazabilidadService trazabilidadService(TrazabilidadPersistence trazabilidadPersistence, AutenticacionService autenticacionService,
                                                   LogErroresService logErroresService) {
        // The log bean it receives does not depend on traceability, so there is no cycle, even
        // though the compression, encryption and validation beans need both.
        return new TrazabilidadServiceImpl(trazabilidadPersistence, autenticacionService, logErroresService);
    }
}
