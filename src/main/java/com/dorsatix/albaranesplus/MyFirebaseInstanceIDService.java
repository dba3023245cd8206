package com.dorsatix.albaranesplus;

import android.content.Context;

import com.dorsatix.albaranesplus.sincronizador.Sincronizador;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Envia al servidor de sincronizacion el token de mensajes del dispositivo.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

	public MyFirebaseInstanceIDService() {
	}

	// Para usarlo fuera del sistema (tras vincular el dispositivo), con el contexto de quien lo crea.
	MyFirebaseInstanceIDService(Context base) {
		attachBaseContext(base);
	}

	@Override
	public void onNewToken(String token) {
		Sincronizador sincronizador = new Sincronizador();
		sincronizador.sincronizarToken(this, token);
		sincronizador.execute();
	}
}
