/*
 * Publishes the compression service bean and hands it the error-log and traceability services.
 * Those come from the beans built in LogErroresConfig and TrazabilidadConfig, which in turn depend
 * on the authentication bean.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.CompactadoDescompactadoService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.services.CompactadoDescompactadoServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CompactadoDescompactadoConfig {

    @Bean
    public CompactadoDescompactadoService compactadoDescompactadoService(LogErroresService logErroresService,
                                                                         TrazabilidadService trazabilidadService) {
        // The constructor order matches the parameter order: log service, then traceability.
        return new CompactadoDescompactadoServiceImpl(logErroresService, trazabilidadService);
    }
}
