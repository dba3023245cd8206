// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): no ad network,
// after loadAd it draws a plain placeholder banner 50dp high; before loadAd (or after destroy) it takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private static final int ALTO_BANNER_DP = 50;
	private static final String TEXTO = "Publicidad";

	private boolean cargado = false;
	private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request is ignored and nothing is fetched, whereas the real AdView loads an ad from the
	 * network.
	 */
	public void loadAd(AdRequest adRequest) {
		cargado = true;
		requestLayout();
		invalidate();
	}

	public void destroy() {
		cargado = false;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ancho = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int alto = cargado ? Math.round(ALTO_BANNER_DP * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(ancho, alto);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!cargado) return;
		canvas.drawColor(Color.rgb(0x3F, 0x51, 0xB5));
		pincel.setColor(Color.WHITE);
		pincel.setTextAlign(Paint.Align.CENTER);
		pincel.setTextSize(getHeight() * 0.45f);
		float y = getHeight() / 2f - (pincel.descent() + pincel.ascent()) / 2f;
		canvas.drawText(TEXTO, getWidth() / 2f, y, pincel);
	}
}
