package com.zalbetro.utilidades;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream que solo deserializa la clase esperada.
 */
public class SecureInputObject extends ObjectInputStream {

	private final Class<?> clazz;

	public SecureInputObject(Class<?> clazz, InputStream in) throws IOException {
		super(in);
		this.clazz = clazz;
	}

	/**
	 * Lanza {@link InvalidClassException} si la clase leída no es la esperada.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!desc.getName().equals(clazz.getName())) {
			throw new InvalidClassException("Clase no permitida para deserializar", desc.getName());
		}
		return super.resolveClass(desc);
	}
}
