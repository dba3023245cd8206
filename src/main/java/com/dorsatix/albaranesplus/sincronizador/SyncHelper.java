package com.dorsatix.albaranesplus.sincronizador;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class SyncHelper {
	/**
	 * Random identifier fixed at creation, so the record can be recognised before it has a server
	 * id.
	 */
	private Long _hashCreation = null; // cuando se crea el registro. Un hash
	// tomado de un random de Java
	private String _lastChange = null; // la ultima vez que se hizo un cambio en
	// el registro
	private Long _idServer = null; // el id que el registro tiene en el servidor
	// remoto.

	private static Random rGen = null;

	public SyncHelper() {
		_hashCreation = getRandomLong();
		_lastChange = null;
	}

	/**
	 * @return the _idServer
	 */
	public Long getIdServer() {
		return _idServer;
	}

	/**
	 * @param _idServer the _idServer to set
	 */
	public void setIdServer(long _idServer) {
		// The parameter is a primitive, so this cannot reset the id to null; setSyncData can.
		this._idServer = _idServer;
	}

	/**
	 * @return the _hashCreation
	 */
	public Long getHashCreation() {
		return _hashCreation;
	}

	/**
	 * @return the _lastChange
	 */
	public String getLastChange() {
		return _lastChange;
	}

	public void setSyncData(Long idServer, Long hashCreation, String lastChange) {
		this._idServer = idServer;
		this._hashCreation = hashCreation;
		this._lastChange = lastChange;
	}

	public void setSyncData(Long idServer, Long hashCreation) {
		this._idServer = idServer;
		this._hashCreation = hashCreation;
		this._lastChange = null;
	}

	/**
	 * Stamps local time as zero-padded "yyyy-MM-dd HH:mm:ss", so the strings sort in time order. A
	 * non-null value marks the record as pending sync.
	 */
	public String updateLastChange() {
		Date ahora = new GregorianCalendar().getTime();
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this._lastChange = form.format(ahora);
		return this._lastChange;
	}

	public void cleanLastChange() {
		this._lastChange = null;
	}

	/**
	 * One generator shared by all instances, created on first use.
	 */
	private static long getRandomLong() {
		if (rGen == null)
			rGen = new Random();
		return rGen.nextLong();
	}

	public boolean needsSync() {
		return !(_lastChange == null);
	}

	/**
	 * Pending and not yet on the server. Whenever needsSync is true, exactly one of this and
	 * needsUpdateSync is true.
	 */
	public boolean needsInsertSync() {
		boolean needs = !(_lastChange == null);
		if (needs)
			needs = (_idServer == null);
		return needs;
	}

	public boolean needsUpdateSync() {
		boolean needs = !(_lastChange == null);
		if (needs)
			needs = (_idServer != null);
		return needs;
	}
}
