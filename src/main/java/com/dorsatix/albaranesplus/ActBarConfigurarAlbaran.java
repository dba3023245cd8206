package com.dorsatix.albaranesplus;

import androidx.fragment.app.Fragment;

public class ActBarConfigurarAlbaran extends ActBarConfigurarBase {

	@Override
	protected Fragment crearFragmento() {
		return new TabsConf_ConfiguracionF();
	}
}
