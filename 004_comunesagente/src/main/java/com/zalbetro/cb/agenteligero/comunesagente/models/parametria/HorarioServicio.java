package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Horario en el que opera un servicio: hora de inicio y fin ("HH:mm") y los días de la semana en
 * que opera, como números ISO (1 lunes a 7 domingo), por ejemplo "1,2,3,4,5".
 */
public final class HorarioServicio {

	private String claveServicio;
	private String horarioInicio;
	private String horarioFin;
	private String diasOperacion;

	public HorarioServicio(String claveServicio, String horarioInicio, String horarioFin, String diasOperacion) {
		this.claveServicio = claveServicio;
		this.horarioInicio = horarioInicio;
		this.horarioFin = horarioFin;
		this.diasOperacion = diasOperacion;
	}

	/**
	 * Lee un elemento del arreglo "horario_servicios" de la parametría del servidor.
	 */
	public HorarioServicio(JSONObject json) {
		this(json.getString("clave_servicio"), json.getString("horario_inicio"), json.getString("horario_fin"),
				json.getString("dias_operacion"));
	}

	public String getClaveServicio() {
		return claveServicio;
	}

	public String getHorarioInicio() {
		return horarioInicio;
	}

	public String getHorarioFin() {
		return horarioFin;
	}

	public String getDiasOperacion() {
		return diasOperacion;
	}

	/**
	 * @param dia día ISO de la semana, 1 lunes a 7 domingo
	 * @return si el servicio opera ese día
	 */
	public boolean operaEnDia(int dia) {
		return diasOperacion.contains(String.valueOf(dia));
	}

	/**
	 * Lee la lista guardada en las propiedades, con las llaves camelCase de los getters. Un texto
	 * nulo o vacío regresa null.
	 */
	public static List<HorarioServicio> getListFromJson(String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		JSONArray arrayHorarioServicios = new JSONArray(json);
		List<HorarioServicio> horarioServicios = new ArrayList<>();
		for (int i = 0; i < arrayHorarioServicios.length(); i++) {
			JSONObject jsonObject = arrayHorarioServicios.getJSONObject(i);
			horarioServicios.add(new HorarioServicio(jsonObject.getString("claveServicio"),
					jsonObject.getString("horarioInicio"), jsonObject.getString("horarioFin"),
					jsonObject.getString("diasOperacion")));
		}
		return horarioServicios;
	}
}
