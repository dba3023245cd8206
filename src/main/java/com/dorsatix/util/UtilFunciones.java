package com.dorsatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dorsatix.albaranesplus.AlbaranesSQLiteHelper;

import java.io.File;

public class UtilFunciones {

	// Página de ayuda de la aplicación
	public static final String URL_AYUDA = "https://portal.example/albaranes/ayuda";

	// Debe coincidir con el provider declarado en el manifest (ver IntentAction)
	private static final String FILE_PROVIDER = "com.dorsatix.albaranes.file_provider";

	private UtilFunciones() {
		// no se deberia instanciar la clase, llamar usando Clase.metodo.
	}

	/**
	 * Nombre del fichero PDF del albarán dentro de la carpeta de trabajo.
	 * El firmado es "num.pdf" (como en versiones anteriores) y el no firmado "num_sin_firmar.pdf".
	 */
	public static String getFilename4PDF(Context ctx, String num, boolean firmado) {
		return AlbaranesSQLiteHelper.getFullWorkingFolder(ctx) + "/" + nombrePDF(num, firmado);
	}

	/**
	 * Busca el PDF del albarán: el de la carpeta de trabajo y, si no está, el de la carpeta
	 * de versiones anteriores. Si no existe ninguno devuelve el de la carpeta de trabajo.
	 */
	public static String findPDFFilename(Context ctx, String num, boolean firmado) {
		String filename = getFilename4PDF(ctx, num, firmado);
		if (!new File(filename).exists()) {
			String filenameOld = AlbaranesSQLiteHelper.getFullWorkingFolderOLD(ctx) + "/" + nombrePDF(num, firmado);
			if (new File(filenameOld).exists())
				return filenameOld;
		}
		return filename;
	}

	private static String nombrePDF(String num, boolean firmado) {
		// El número puede llevar la serie ("A-12"); se quitan los caracteres no válidos en un fichero
		String nombre = String.valueOf(num).replaceAll("[^A-Za-z0-9._-]", "_");
		return firmado ? nombre + ".pdf" : nombre + "_sin_firmar.pdf";
	}

	/**
	 * Abre el PDF con el visor del sistema a través del FileProvider.
	 */
	public static void CallIntent_ViewPDF(Context ctx, File file) {
		Uri uri = FileProvider.getUriForFile(ctx, FILE_PROVIDER, file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Abre una dirección web en el navegador.
	 */
	public static void CallIntent_OpenWebLink(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Intent para abrir la página de ayuda.
	 */
	public static Intent OpenUrlAyuda() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(URL_AYUDA));
	}
}
