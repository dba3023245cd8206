package com.dorsatix.util;

/**
 * Representante de un objeto en una lista de seleccion: id, nombre devuelto al elegirlo y
 * texto que se muestra y sobre el que se filtra.
 */
public class AgentObject {

	/**
	 * Objetos que se pueden mostrar en una lista de seleccion.
	 */
	public interface RepresentedObject {
		AgentObject convertToAgent();
	}

	private long id;
	private String name;
	private String text;

	public AgentObject(long id, String name, String text) {
		this.id = id;
		this.name = name;
		this.text = text;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return text;
	}

	public static AgentObject[] translateArray(RepresentedObject[] objetos) {
		AgentObject[] agentes = new AgentObject[objetos.length];
		for (int i = 0; i < objetos.length; i++) {
			agentes[i] = objetos[i].convertToAgent();
		}
		return agentes;
	}
}
