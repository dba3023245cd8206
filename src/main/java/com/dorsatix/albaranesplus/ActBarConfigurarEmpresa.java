package com.dorsatix.albaranesplus;

import androidx.fragment.app.Fragment;

public class ActBarConfigurarEmpresa extends ActBarConfigurarBase {

	@Override
	protected Fragment crearFragmento() {
		return new TabsConf_EmpresaF();
	}
}
