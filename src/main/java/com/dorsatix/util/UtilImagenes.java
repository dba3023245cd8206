package com.dorsatix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilImagenes {

	private static final String TAG = "UtilImagenes";

	// Debe coincidir con el provider declarado en el manifest (ver IntentAction)
	private static final String FILE_PROVIDER = "com.dorsatix.albaranes.file_provider";

	private UtilImagenes() {
		// no se deberia instanciar la clase, llamar usando Clase.metodo.
	}

	/**
	 * Como BasicPDF.getPreview, para una uri (content:// o file://): la imagen reducida a un lado
	 * máximo aproximado de size. Lanza FileNotFoundException si no se puede abrir; devuelve null si
	 * no es una imagen.
	 */
	public static Bitmap getPreview2(ContentResolver cr, Uri uri, int size, boolean shouldScaleToScreen)
			throws FileNotFoundException {
		// Primero solo las dimensiones
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(cr, uri, options);

		int scale = 1;
		if (options.outWidth > size || options.outHeight > size) {
			scale = (int) Math.max((float) options.outWidth / size, (float) options.outHeight / size);
		}
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		return decode(cr, uri, options);
	}

	private static Bitmap decode(ContentResolver cr, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		InputStream is = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			cerrar(is);
		}
	}

	/**
	 * Orientación (en grados: 0, 90, 180 o 270) que indica el EXIF del fichero.
	 */
	public static int getOrientationFromExif(String path) {
		try {
			return gradosExif(new ExifInterface(path));
		} catch (Exception e) {
			Log.w(TAG, "No se puede leer el EXIF de " + path);
			return 0;
		}
	}

	private static int gradosExif(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90: return 90;
		case ExifInterface.ORIENTATION_ROTATE_180: return 180;
		case ExifInterface.ORIENTATION_ROTATE_270: return 270;
		default: return 0;
		}
	}

	/**
	 * Crea un fichero vacío para una foto del albarán num en la carpeta de imágenes de la aplicación
	 * (dentro de las rutas del FileProvider).
	 */
	public static File createImageFile(String num, Context ctx) throws IOException {
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			throw new IOException("No hay almacenamiento para las fotos");
		dir.mkdirs();
		return File.createTempFile("ALB_" + String.valueOf(num).replaceAll("[^A-Za-z0-9_-]", "_") + "_", ".jpg", dir);
	}

	/**
	 * Crea un fichero para una foto del albarán num con una copia de la imagen de origen.
	 */
	public static File createImageFile(String num, Context ctx, Uri origen) throws IOException {
		File file = createImageFile(num, ctx);
		InputStream is = ctx.getContentResolver().openInputStream(origen);
		if (is == null)
			throw new IOException("No se puede leer " + origen);
		OutputStream os = new FileOutputStream(file);
		try {
			copiar(is, os);
		} finally {
			cerrar(is);
			cerrar(os);
		}
		return file;
	}

	/**
	 * Lanza la cámara para que guarde la foto en path; el resultado llega a onActivityResult con requestCode.
	 */
	public static void takePhoto(String path, int requestCode, Activity activity) {
		Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Guarda una copia de la foto en la galería (MediaStore) y devuelve su uri.
	 * Si la galería no la acepta, devuelve la uri del fichero local (que sigue en la carpeta
	 * de la aplicación); null si no hay fichero.
	 */
	public static Uri saveToMediaProvider(Context ctx, String path, String num, String origen,
										  long fecha, int orientacion) {
		if (path == null || !new File(path).exists())
			return null;
		ContentResolver cr = ctx.getContentResolver();
		ContentValues values = valoresImagen(path, num, origen, fecha, orientacion);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Albaranes");
		Uri uri = null;
		try {
			uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				throw new IOException("MediaStore no ha creado la imagen");
			OutputStream os = cr.openOutputStream(uri);
			if (os == null)
				throw new IOException("No se puede escribir en " + uri);
			InputStream is = new FileInputStream(path);
			try {
				copiar(is, os);
			} finally {
				cerrar(is);
				cerrar(os);
			}
			return uri;
		} catch (Exception e) {
			Log.w(TAG, "No se ha guardado en la galería: " + e.getMessage());
			if (uri != null) {
				try {
					cr.delete(uri, null, null);
				} catch (Exception e2) {
					Log.w(TAG, "No se ha podido borrar " + uri);
				}
			}
			return Uri.fromFile(new File(path));
		}
	}

	/**
	 * Como saveToMediaProvider, para Android anterior a 10: registra el propio fichero en la
	 * galería (columna DATA) en lugar de copiarlo.
	 */
	public static Uri saveToMediaProviderOLD(Context ctx, String path, String num, String origen,
											 long fecha, int orientacion) {
		if (path == null || !new File(path).exists())
			return null;
		ContentValues values = valoresImagen(path, num, origen, fecha, orientacion);
		values.put(MediaStore.Images.Media.DATA, path);
		Uri uri = null;
		try {
			uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.w(TAG, "No se ha guardado en la galería: " + e.getMessage());
		}
		return (uri != null) ? uri : Uri.fromFile(new File(path));
	}

	private static ContentValues valoresImagen(String path, String num, String origen, long fecha, int orientacion) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
		values.put(MediaStore.Images.Media.TITLE, num);
		values.put(MediaStore.Images.Media.DESCRIPTION, origen);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, fecha);
		values.put(MediaStore.Images.Media.ORIENTATION, orientacion);
		return values;
	}

	/**
	 * Guarda en la galería la copia local (path) de una imagen elegida de la galería.
	 */
	public static Uri saveFromGallery(Context ctx, String path, String num, String origen, long fecha) {
		return saveToMediaProvider(ctx, path, num, origen, fecha, getOrientationFromExif(path));
	}

	/**
	 * Uri de la imagen elegida: se copia a la carpeta de la aplicación para que siga legible
	 * (al generar el PDF) después de que caduque el permiso de la galería. Si no se puede
	 * copiar se devuelve la uri elegida.
	 */
	public static Uri getImageUriFromIntent(Intent intent, Context ctx) {
		Uri uri = intent.getData();
		if (uri == null)
			return null;
		try {
			return Uri.fromFile(createImageFile("Imagen", ctx, uri));
		} catch (IOException e) {
			Log.w(TAG, "No se ha copiado la imagen " + uri + ": " + e.getMessage());
			return uri;
		}
	}

	/**
	 * Guarda en la galería la imagen que llega en base64 y devuelve su uri como texto,
	 * o "" si no hay imagen o no se ha podido guardar.
	 */
	public static String insertImageOnMedia(ContentResolver cr, String base64, String titulo, String descripcion) {
		if (base64 == null || base64.length() == 0)
			return "";
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null)
				return "";
			String uri = MediaStore.Images.Media.insertImage(cr, bitmap, titulo, descripcion);
			return (uri == null) ? "" : uri;
		} catch (Exception e) {
			Log.w(TAG, "No se ha guardado la imagen " + titulo + ": " + e.getMessage());
			return "";
		}
	}

	private static void copiar(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) > 0) {
			os.write(buffer, 0, n);
		}
	}

	private static void cerrar(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			// nada que hacer
		}
	}
}
