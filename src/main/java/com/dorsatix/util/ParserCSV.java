package com.dorsatix.util;

import android.content.Context;

import com.dorsatix.albaranes.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lee un fichero CSV (separador ';', campos con o sin comillas, fin de linea CRLF o LF) y lo
 * pasa a la BD fila a fila. Las subclases convierten la fila actual (readInt/readStr/readFloat)
 * en un objeto e insertan o actualizan ese objeto.
 * Las filas con menos campos que los obligatorios, o que no se pueden convertir, son errores:
 * no se insertan y se anotan con su numero de linea; el resto de filas se importa.
 */
public abstract class ParserCSV<T> {

	private static final char SEPARADOR = ';';
	private static final char COMILLAS = '"';

	private int numMandatory;
	private int numOptional;
	private String encoding;
	private boolean hasHeader = false;

	private String[] fila = new String[0];
	private ArrayList<Integer> lineasLeidas = new ArrayList<Integer>();
	private ArrayList<String> errores = new ArrayList<String>();

	private String msgFichero = "";
	private String msgCampos = "";
	private String msgFormato = "";
	private String msgGuardar = "";
	private String msgLinea = "";

	private int numRegTotal = 0;
	private int numRegTratados = 0;
	private int numRegErroneous = 0;
	protected int numRegInsertados = 0;
	protected int numRegEditados = 0;

	public ParserCSV(int nMandatory, int nOptional, String enc) {
		numMandatory = nMandatory;
		numOptional = nOptional;
		encoding = enc;
	}

	/**
	 * Convierte la fila actual en un objeto. Una RuntimeException (p.ej. un numero mal escrito)
	 * cuenta como fila erronea.
	 */
	protected abstract T convertRowFromCSV2Object();

	/**
	 * Guarda el objeto en la BD; false cuenta como fila erronea.
	 */
	protected abstract boolean insertObject2DB(T object, Context ctx);

	protected void setHasHeader(boolean header) {
		hasHeader = header;
	}

	/**
	 * Toma los textos de error de los recursos de la aplicacion.
	 */
	public void fixErrorMessages(Context ctx) {
		msgFichero = ctx.getString(R.string.csv_error_fichero);
		msgCampos = ctx.getString(R.string.csv_error_campos);
		msgFormato = ctx.getString(R.string.csv_error_formato);
		msgGuardar = ctx.getString(R.string.csv_error_guardar);
		msgLinea = ctx.getString(R.string.csv_linea);
	}

	/*
	 * Lectura de la fila actual
	 */

	protected int readLength() {
		return fila.length;
	}

	/**
	 * null si la fila no tiene ese campo.
	 */
	protected String readStr(int index) {
		return (index < fila.length) ? fila[index] : null;
	}

	protected int readInt(int index) {
		return Integer.parseInt(fila[index].trim());
	}

	protected float readFloat(int index) {
		return Float.parseFloat(fila[index].trim().replace(',', '.'));
	}

	/*
	 * Importacion
	 */

	/**
	 * Lee el fichero folder/file. Devuelve los objetos de las filas correctas, o null si el
	 * fichero no se puede leer.
	 */
	public ArrayList<T> importCSV(String folder, String file) {
		ArrayList<T> lista = new ArrayList<T>();
		File fichero = new File(folder, file);
		int numLinea = 0;
		String linea;

		errores.clear();
		lineasLeidas.clear();
		numRegTotal = numRegTratados = numRegErroneous = numRegInsertados = numRegEditados = 0;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fichero), encoding));
			try {
				while ((linea = reader.readLine()) != null) {
					numLinea++;
					if (hasHeader && numLinea == 1) continue;
					if (linea.trim().length() == 0) continue;

					numRegTotal++;
					fila = dividirLinea(linea);
					if (fila.length < numMandatory) {
						addErrorLinea(numLinea, msgCampos + " (" + fila.length + "/" + numMandatory + ")");
						continue;
					}
					try {
						lista.add(convertRowFromCSV2Object());
						lineasLeidas.add(numLinea);
					} catch (RuntimeException e) {
						addErrorLinea(numLinea, msgFormato + " (" + e.getMessage() + ")");
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			errores.add(msgFichero + ": " + fichero.getPath());
			return null;
		}
		return lista;
	}

	/**
	 * Guarda en la BD los objetos leidos por importCSV.
	 */
	public void insertToDB(ArrayList<T> lista, Context ctx) throws IOException {
		for (int i = 0; i < lista.size(); i++) {
			int numLinea = (lista.size() == lineasLeidas.size()) ? lineasLeidas.get(i) : i + 1;
			boolean ok;
			try {
				ok = insertObject2DB(lista.get(i), ctx);
			} catch (RuntimeException e) {
				ok = false;
			}
			if (ok) {
				numRegTratados++;
			} else {
				addErrorLinea(numLinea, msgGuardar);
			}
		}
	}

	/**
	 * Separa una linea en campos. Un campo entre comillas puede contener ';' y comillas escritas
	 * como \" (como las escribe CSVGenerator) o como "". Un campo sin comillas con el texto null
	 * (un valor nulo exportado por CSVGenerator) se lee como null.
	 */
	private static String[] dividirLinea(String linea) {
		ArrayList<String> campos = new ArrayList<String>();
		StringBuilder campo = new StringBuilder();
		boolean entreComillas = false;
		boolean conComillas = false;
		int i = 0;

		while (i <= linea.length()) {
			char c = (i < linea.length()) ? linea.charAt(i) : SEPARADOR;
			if (entreComillas) {
				if (c == '\\' && i + 1 < linea.length() && linea.charAt(i + 1) == COMILLAS) {
					campo.append(COMILLAS);
					i++;
				} else if (c == COMILLAS && i + 1 < linea.length() && linea.charAt(i + 1) == COMILLAS) {
					campo.append(COMILLAS);
					i++;
				} else if (c == COMILLAS || i == linea.length()) {
					entreComillas = false;
					if (i == linea.length()) continue;
				} else {
					campo.append(c);
				}
			} else if (c == SEPARADOR) {
				String valor = campo.toString();
				campos.add((!conComillas && valor.equals("null")) ? null : valor);
				campo.setLength(0);
				conComillas = false;
			} else if (c == COMILLAS && campo.toString().trim().length() == 0) {
				campo.setLength(0);
				entreComillas = true;
				conComillas = true;
			} else {
				campo.append(c);
			}
			i++;
		}
		return campos.toArray(new String[campos.size()]);
	}

	private void addErrorLinea(int numLinea, String mensaje) {
		numRegErroneous++;
		errores.add(msgLinea + " " + numLinea + ": " + mensaje);
	}

	/*
	 * Resultados
	 */

	public boolean hasErrors() {
		return !errores.isEmpty();
	}

	public int getNumErrors() {
		return errores.size();
	}

	public String getAllErrors() {
		StringBuilder todos = new StringBuilder();
		for (String error : errores) {
			todos.append(error).append("\r\n");
		}
		return todos.toString();
	}

	public int getNumRegTotal() {
		return numRegTotal;
	}

	public int getNumRegTratados() {
		return numRegTratados;
	}

	public int getNumRegEditados() {
		return numRegEditados;
	}

	public int getNumRegInsertados() {
		return numRegInsertados;
	}

	public int getNumRegErroneous() {
		return numRegErroneous;
	}
}
