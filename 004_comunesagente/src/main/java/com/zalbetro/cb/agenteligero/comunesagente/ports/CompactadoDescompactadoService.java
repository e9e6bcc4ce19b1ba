package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;

import java.util.List;

public interface CompactadoDescompactadoService {
	
	public Archivo compactarArchivoAEnviar(Archivo archivoEncriptado, String directorioPadre) throws BusinessException;
	
	/**
	 * One received archive maps to a list of paths, so it may yield several files. enviarTrazabilidad
	 * decides whether the outcome is reported to traceability.
	 */
	public List<RutasArchivo> descompactarArchivoRecibido(RutasArchivo rutasArchivo, String tipoArchivoRespuesta, String[] listaTiposArchivos, String directorioPadre, boolean enviarTrazabilidad) throws BusinessException;

	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) ;
}
