/*
 * Clips a view's drawing to a rounded rectangle using two saved layers. A white rounded mask is
 * drawn into the first layer; the second layer composites with SRC_IN, so content survives only
 * where the mask is opaque. setBounds must receive the view size before clipCanvas runs, and the
 * caller must restore both layers after drawing.
 */
package com.calvoria.ij.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public final class RoundCornerHelper {

	private View view;
	private final RectF rect = new RectF();
	private float radius = 10;

	private final Paint contentPaint = new Paint();
	private final Paint maskPaint = new Paint();

	private Context context;

	public RoundCornerHelper(View view, Context context) {
		this.view = view;
		setupPaints();
	}

	private void setupPaints() {
		contentPaint.setAntiAlias(true);
		contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.WHITE);
	}

	private void setRadius(float radius) {
		this.radius = radius;
		if (view != null) {
			view.invalidate();
		}
	}

	public final void setBounds(int width, int height) {
		rect.set(0, 0, width, height);
	}

	public final void clipCanvas(Canvas canvas) {
		canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rect, radius, radius, maskPaint);
		canvas.saveLayer(rect, contentPaint, Canvas.ALL_SAVE_FLAG);
	}

}
