package com.dorsatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;

/**
 * Vista para firmar con el dedo. Dibuja de fondo las líneas de texto del albarán
 * y encima el trazo de la firma.
 */
public class MySignature extends View {

	private static final String TAG = "MySignature";
	// Tamaño de la imagen si la vista aún no tiene medidas
	private static final int ANCHO_DEFECTO = 800, ALTO_DEFECTO = 400;

	private final String[] lineasFondo;
	private final Path path = new Path();
	private final Paint paintFirma = new Paint();
	private final Paint paintTexto = new Paint();

	public MySignature(Context context, String[] backgroundLines) {
		super(context);
		lineasFondo = (backgroundLines == null) ? new String[0] : backgroundLines;

		paintFirma.setAntiAlias(true);
		paintFirma.setColor(Color.BLACK);
		paintFirma.setStyle(Paint.Style.STROKE);
		paintFirma.setStrokeJoin(Paint.Join.ROUND);
		paintFirma.setStrokeCap(Paint.Cap.ROUND);
		paintFirma.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics()));

		paintTexto.setAntiAlias(true);
		paintTexto.setColor(Color.GRAY);
		paintTexto.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dibujar(canvas);
	}

	private void dibujar(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		float alto = paintTexto.getFontSpacing();
		float y = alto;
		for (String linea : lineasFondo) {
			canvas.drawText(linea, alto / 2, y, paintTexto);
			y += alto;
		}
		synchronized (path) {
			canvas.drawPath(path, paintFirma);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (path) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				// un toque sin movimiento deja un punto
				path.lineTo(event.getX() + 0.1f, event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				return false;
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Pasa la firma (texto de fondo y trazo) a una imagen PNG de iText.
	 * Se llama desde un hilo de fondo. Devuelve null si falla.
	 */
	public Image saveFirmaToImage() {
		try {
			int ancho = (getWidth() > 0) ? getWidth() : ANCHO_DEFECTO;
			int alto = (getHeight() > 0) ? getHeight() : ALTO_DEFECTO;
			Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
			dibujar(new Canvas(bitmap));

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bitmap.recycle();
			return Image.getInstance(stream.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "Error al guardar la firma: " + e.getMessage());
			return null;
		}
	}
}
