/*
 * Builds one delimited text line field by field. Each add call puts the separator before every
 * field but the first, then appends the value, so calls chain. With the defaults (quote " and
 * separator ;), add(true).add(5).add("a\"b", true) yields 1;5;"a\"b". clear resets the text and
 * the count for reuse.
 */
package com.dorsatix.util;

public class CSVGenerator {
	private String comillas = null;
	private String separadorCampos = null;
	private StringBuilder builder = new StringBuilder();
	/**
	 * Counts the fields added since the last clear; zero means no separator yet.
	 */
	private int numCampos = 0;

	public CSVGenerator(String comillas, String separadorCampos) {
		super();
		this.comillas = comillas;
		this.separadorCampos = separadorCampos;
	}

	public CSVGenerator() {
		this("\"", ";");
	}

	public void clear() {
		builder.delete(0, builder.length());
		numCampos = 0;
	}

	@Override
	public String toString() {
		return builder.toString();
	}

	/**
	 * A separator goes before every field except the first, even when the first is empty.
	 */
	public CSVGenerator tryToAddSeparator() {
		if (numCampos++ != 0) {
			builder.append(separadorCampos);
		}
		return this;
	}

	public CSVGenerator add(boolean value) {
		tryToAddSeparator();
		builder.append((value) ? "1" : "0");
		return this;
	}

	public CSVGenerator add(int value) {
		tryToAddSeparator();
		builder.append(value);
		return this;
	}

	public CSVGenerator add(long value) {
		tryToAddSeparator();
		builder.append(value);
		return this;
	}

	public CSVGenerator add(float value) {
		tryToAddSeparator();
		builder.append(value);
		return this;
	}

	public CSVGenerator add(String value, boolean withQuotes) {
		tryToAddSeparator();
		if (withQuotes) {
			builder.append(comillas);
			// Quote characters inside the value are prefixed with a backslash, so the quoted field
			// stays closed.
			builder.append(value.replace(comillas, "\\" + comillas));
			builder.append(comillas);
		} else {
			builder.append(value);
		}
		return this;
	}
}
