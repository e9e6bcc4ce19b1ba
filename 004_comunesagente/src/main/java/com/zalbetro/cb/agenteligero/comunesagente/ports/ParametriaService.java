package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSistema;

public interface ParametriaService  {

	public ParametriaSistema obtenerParametriaSistema() throws BusinessException;
	public ParametriaEmpresa obtenerParametriaEnCliente() throws BusinessException;
	public ParametriaEmpresa guardarParametriaEnCliente(String directorioPadre) throws BusinessException;
	/**
	 * Returns a boolean instead of throwing, unlike the other queries here.
	 */
	public boolean validarConexionServidor();
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);
	/**
	 * Only the company key is passed, unlike the persistence port's version, so the URL and the
	 * token come from the configuration given to setConfiguracion.
	 */
	public ParametriaEmpresa obtenerParametriaEnPersistence(String claveEmpresa) throws BusinessException;
	
}
