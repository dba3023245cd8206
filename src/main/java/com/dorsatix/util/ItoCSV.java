package com.dorsatix.util;

/**
 * Objetos que se pueden exportar como una linea CSV (sin el salto de linea final).
 */
public interface ItoCSV {
	String toCSV();
}
