/*
 * RelativeLayout whose background and children are drawn inside rounded corners by
 * RoundCornerHelper. Each constructor creates the helper. onLayout passes the current size to it,
 * and draw wraps normal drawing between the helper's two layer saves and the two matching
 * restores.
 */
package com.calvoria.ij.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

	private RoundCornerHelper roundCornerHelper;

	public RoundRelativeLayout(Context context) {
		super(context);
		if (roundCornerHelper == null) {
			roundCornerHelper = new RoundCornerHelper(this, getContext());
		}
	}

	public RoundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (roundCornerHelper == null) {
			roundCornerHelper = new RoundCornerHelper(this, getContext());
		}
	}

	public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (roundCornerHelper == null) {
			roundCornerHelper = new RoundCornerHelper(this, getContext());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		roundCornerHelper.clipCanvas(canvas);
		super.draw(canvas);
		// clipCanvas saved two layers; restoring both composites the content onto the mask.
		canvas.restore();
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Uses width and height rather than l, t, r and b, so the rectangle is in the view's own
		// coordinates starting at 0,0.
		roundCornerHelper.setBounds(this.getWidth(), this.getHeight());
	}
}
