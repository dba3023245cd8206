/*
 * Static helpers to write text to files and to build ACTION_SEND intents for mail. saveToFile
 * writes into a folder on external storage, and only when it is mounted writable. saveToTempFile
 * writes into a temp file in the app's external cache and returns its file Uri. The sendIntent
 * variants layer subject, body and recipients. The sendIntentWithAttached variants turn a file Uri
 * into a FileProvider content Uri before attaching it, so a Uri from saveToTempFile can be passed
 * straight in.
 */
package com.dorsatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class IntentAction {

	private IntentAction() {
		// no se deberia instanciar la clase, llamar usando Clase.metodo.
	}

	public static boolean saveToFile(Context context, String filePath,
									 String fileName, String fileContents) {
		// Defaults to the cp1252 encoding.
		return saveToFile(context, filePath, fileName, fileContents, "cp1252");
	}

	public static boolean saveToFile(Context context, String filePath,
									 String fileName, String fileContents, String encoding) {
		boolean sdAvail = false;
		boolean sdAccess = false;

		// Only MEDIA_MOUNTED allows writing; read-only or any other state makes the method return
		// false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			sdAvail = true;
			sdAccess = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			sdAvail = true;
			sdAccess = false;
		} else {
			sdAvail = false;
			sdAccess = false;
		}

		if (sdAccess) {
			File carpeta = new File(filePath);
			// mkdirs returns false when the folder already exists, so the isDirectory check lets
			// an existing folder through.
			boolean success = carpeta.mkdirs();
			if (success || carpeta.isDirectory()) {
				// Adds a separator only when missing: "/sdcard/out" with "a.csv" gives
				// "/sdcard/out/a.csv", and "/sdcard/out/" gives the same path.
				String salida = filePath + (filePath.endsWith(File.separator) ? "" : File.separator) + fileName;

				try {
					// The false flag truncates any existing file instead of appending to it.
					FileOutputStream fos = new FileOutputStream(salida, false);
					OutputStreamWriter out = new OutputStreamWriter(fos,
							encoding);
					BufferedWriter bw = new BufferedWriter(out);

					bw.write(fileContents);

					// Closing the BufferedWriter flushes the buffered text through the encoder to
					// the file.
					bw.close();
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					Log.e("IntentAction",
							"Could not write file: " + ex.getMessage());
					ex.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the temp file can't be created or written.
	 */
	public static Uri saveToTempFile(Context context, String prefix,
									 String suffix, String fileContents) {
		File outputFile = null;
		try {
			outputFile = getTempFile(context, prefix, suffix);
			if (outputFile == null) {
				return null;
			}
			if (outputFile.canWrite()) {
				FileOutputStream fos = new FileOutputStream(outputFile, false);
				OutputStreamWriter out = new OutputStreamWriter(fos, "cp1252");
				BufferedWriter bw = new BufferedWriter(out);

				bw.write(fileContents);

				bw.close();
			}
		} catch (Exception ex) {
			Log.e("IntentAction", "Could not write file: " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		return Uri.fromFile(outputFile);
	}

	private static File getTempFile(Context context, String prefix,
									String suffix) {
		File tempFile = null;
		try {
			// A prefix shorter than three characters throws IllegalArgumentException; this catch
			// doesn't handle it, but the caller's catch of Exception does, returning null.
			tempFile = File.createTempFile(prefix, suffix,
					context.getExternalCacheDir());
			// The file is removed only when the JVM exits normally.
			tempFile.deleteOnExit();
		} catch (IOException ex) {
			Log.e("IntentAction",
					"Could not create temp file: " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		return tempFile;
	}

	public static Intent sendIntent(Context context, String subject,
									String body) {
		// No MIME type is set here; the callers decide it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static Intent sendIntentCC(Context context, String subject,
									  String body, String toEmail, String ccEmail) {
		Intent intent = sendIntent(context, subject, body);
		if (toEmail != null) {
			// A single address is wrapped in an array because EXTRA_EMAIL expects String[].
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
		}
		if (ccEmail != null) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { ccEmail });
		}
		return intent;
	}

	public static Intent sendIntentCCForContact(Context context, String subject,
												String body, String toEmail) {
		Intent intent = sendIntent(context, subject, body);
		if (toEmail != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
		}
		// This is the only builder that sets a type without an attachment.
		intent.setType("plain/text");
		return intent;
	}

	public static Intent sendIntent(Context context, String subject,
									String body, String[] toEmail, String[] bccEmail) {
		Intent intent = sendIntent(context, subject, body);
		if (toEmail != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, toEmail);
		}
		if (bccEmail != null) {
			intent.putExtra(Intent.EXTRA_BCC, bccEmail);
		}
		return intent;
	}

	private static void adjuntarFichero(Context context, Intent intent,
										Uri fileUri, String mimeType) {
		// The authority string must match the provider declared for the app, or no content Uri is
		// produced.
		Uri adjuntoUri = FileProvider.getUriForFile(
				context,
				"com.dorsatix.albaranes.file_provider",
				new File(fileUri.getPath()));

		// El problema en Android Nougat que genera la excepción
		// FileUriExposedException.
		// No se puede compartir un FileUri.
		// La solución sería cambiarlo a ContentUri. Para la versión antigua
		// aparecía como raw y en la nueva se debe colocar como un ContentUri
		intent.putExtra(Intent.EXTRA_STREAM, adjuntoUri);

		// The attachment's MIME type replaces any type set earlier.
		intent.setType(mimeType);
	}

	public static Intent sendIntentWithAttached(Context context,
												String subject, String mainText, Uri attachedUri, String type,
												String[] toEmail) {
		Intent intent = IntentAction.sendIntent(context, subject, mainText,
				toEmail, null);
		adjuntarFichero(context, intent, attachedUri, type);
		return intent;
	}

	public static Intent sendIntentWithAttached(Context context,
												String subject, String mainText, Uri attachedUri, String type,
												String[] toEmail, String[] toCCO) {
		Intent intent = IntentAction.sendIntent(context, subject, mainText,
				toEmail, toCCO);
		adjuntarFichero(context, intent, attachedUri, type);
		return intent;
	}

	public static Intent sendIntentWithAttached(Context context,
												String subject, String mainText, Uri attachedUri, String type,
												String toEmail) {
		// A null address stays null, so no EXTRA_EMAIL is added.
		return sendIntentWithAttached(context, subject, mainText, attachedUri,
				type, (toEmail == null) ? null : new String[] { toEmail });
	}

	public static Intent sendIntentWithAttachedAndCCO(Context context,
													  String subject, String mainText, Uri attachedUri, String type,
													  String toEmail, String toCCOEmail) {
		// The CCO address is placed in EXTRA_BCC.
		return sendIntentWithAttached(
				context,
				subject,
				mainText,
				attachedUri,
				type,
				(toEmail == null) ? null : new String[] { toEmail },
				(toCCOEmail == null) ? null : new String[] { toCCOEmail });
	}
}
