/*
 * Lays out a vertical native ad card entirely in code. From top to bottom it holds a two-line
 * description, then an area where a 180dp image with a corner logo overlaps a media view, then a
 * row with a fixed label and a title. A close control is laid over the card's bottom-right corner.
 * Text setters write straight to their views, while image setters go through one AQuery rooted at
 * this view, which finds its targets by the ids set in initView. The image and logo start
 * INVISIBLE but keep their space, and only the logo setters make a view visible again.
 */
package com.calvoria.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ad.util.ResourceHelper;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

public class AdNative2Image2Text extends FrameLayout implements AdNativeContent {

	private boolean clickable;
	private String imageUrl;
	private boolean closed;

	private TextView descView;
	private ImageView logoView;
	private TextView flagView;
	private TextView titleView;
	private boolean loaded;
	public ImageView bigImageView;
	public TextView closeButton;
	private AQuery query;
	private NativeUnifiedADData adData;
	public MediaView mediaView;

	/**
	 * Each constructor runs initView after super. An exception is printed and swallowed, leaving
	 * only the children built before it.
	 */
	public AdNative2Image2Text(Context context) {
		super(context);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds dp to pixels by adding 0.5 before truncating. For example, 13dp at density 2.75 gives
	 * 35.75 + 0.5 = 36.25, so 36 px.
	 */
	private static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Resolves a named id through ResourceHelper. initView and the image setters pass the same
	 * names, so a view given an id here is found again by query.id.
	 */
	private int getResId (String name) throws Exception {
		return ResourceHelper.getInstance(getContext()).getId(name);
	}

	private void initView() throws Exception {
		// The 13dp padding applies on every side of the column that holds the description, the
		// media area and the label row.
		int padding = dp2px(getContext(), 13.0f);
		LinearLayout contentParentLayout = new LinearLayout(getContext());
		contentParentLayout.setOrientation(LinearLayout.VERTICAL);
		contentParentLayout.setPadding(padding, padding, padding, padding);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentParentLayout, param);

		descView = new TextView(getContext());
		descView.setId(getResId("n2_t2_desc"));
		descView.setTextColor(Color.BLACK);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		contentParentLayout.addView(descView, descParams);

		FrameLayout frameLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frameParams.topMargin = dp2px(getContext(), 6.0f);
		contentParentLayout.addView(frameLayout, frameParams);

		LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The RelativeLayout lets the logo align to the big image's edges. The media view is added
		// after it into the same frame, so it is drawn over the image.
		RelativeLayout imageLayout = new RelativeLayout(getContext());
		frameLayout.addView(imageLayout, imageLayoutParams);
		bigImageView = new ImageView(getContext());
		bigImageView.setId(getResId("n2_t2_img2"));
		bigImageView.setMinimumHeight(dp2px(getContext(), 180.0f));
		bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams bigImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bigImageParams.height = dp2px(getContext(), 180.0f);
		imageLayout.addView(bigImageView, bigImageParams);
		// INVISIBLE rather than GONE keeps the 180dp slot reserved before any image arrives.
		// setBigImage does not change this visibility.
		bigImageView.setVisibility(View.INVISIBLE);
		logoView = new ImageView(getContext());
		logoView.setId(getResId("n2_t2_img"));
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These rules put the logo in the image's bottom-right corner.
		logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n2_t2_img2"));
		logoParams.addRule(RelativeLayout.ALIGN_RIGHT, getResId("n2_t2_img2"));
		imageLayout.addView(logoView, logoParams);
		logoView.setVisibility(View.INVISIBLE);

		mediaView = new MediaView(getContext());
		mediaView.setId(getResId("n2_t2_gdt_media"));
		FrameLayout.LayoutParams mediaViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frameLayout.addView(mediaView, mediaViewLayoutParams);

		LinearLayout linearLayout = new LinearLayout(getContext());
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = dp2px(getContext(), 5.0f);
		rowParams.gravity = Gravity.TOP;
		contentParentLayout.addView(linearLayout, rowParams);
		// A label with fixed text on a translucent rounded background. It wraps its text, while
		// the title beside it takes the remaining row width through weight 1.
		flagView = new TextView(getContext());
		flagView.setId(getResId("n2_t2_flg"));
		flagView.setTextColor(Color.WHITE);
		flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		flagView.setText("广告");
		flagView.setGravity(Gravity.CENTER);
		flagView.setPadding(dp2px(getContext(), 6.0f), 0, dp2px(getContext(), 6.0f), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flagView.setBackground(getFlagDrawable());
		} else {
			flagView.setBackgroundDrawable(getFlagDrawable());
		}
		LayoutParams flagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.addView(flagView, flagParams);
		titleView = new TextView(getContext());
		titleView.setId(getResId("n2_t2_title"));
		titleView.setTextColor(Color.DKGRAY);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setText("");
		titleView.setPadding(dp2px(getContext(), 10.0f), 0, dp2px(getContext(), 10.0f), 0);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		linearLayout.addView(titleView, titleParams);


		// Added to this FrameLayout rather than to the column, so the 40dp square floats over the
		// card's bottom-right corner whatever content sits above it.
		closeButton = new TextView(getContext());
		closeButton.setId(getResId("n2_t2_btn"));
		closeButton.setTextColor(Color.GRAY);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		closeButton.setText("x");
		closeButton.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			closeButton.setBackground(getDrawable());
		} else {
			closeButton.setBackgroundDrawable(getDrawable());
		}
		int size = dp2px(getContext(), 40.0f);
		LayoutParams rightButtonLayoutParams = new LayoutParams(size, size);
		rightButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		addView(closeButton, rightButtonLayoutParams);
		// Created after all ids are set, so lookups by id under this root find the child views.
		query = new AQuery(this);
	}

	/**
	 * A transparent oval behind the close glyph. Each call returns a new drawable, so the close
	 * control gets its own instance.
	 */
	private GradientDrawable getDrawable() {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setColor(Color.parseColor("#00000000"));
		gradientDrawable.setCornerRadius(dp2px(getContext(), 20.0f));
		return gradientDrawable;
	}

	/**
	 * A rectangle filled with black at alpha 0x80, about half opacity, with 2dp rounded corners.
	 */
	private GradientDrawable getFlagDrawable() {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(Color.parseColor("#80000000"));
		gradientDrawable.setCornerRadius(dp2px(getContext(), 2.0f));
		return gradientDrawable;
	}

	@Override
	public void setImages(List imageUrls) {
	}

	/**
	 * Loads into the big image view, the same id as setBigImage, and hands the result to an
	 * AdImageCallback built around this view.
	 */
	@Override
	public void setMediaImage(String url) {
		try {
			query.id(getResId("n2_t2_img2")).image(url, false, true, 0, 0, new AdImageCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void render() {
	}

	@Override
	public final void release() {
	}

	@Override
	public final void reset() {
	}

	/**
	 * Starts an AQuery load of the logo with memory caching off and file caching on, then shows
	 * the logo view immediately, before the image arrives. If the id lookup throws, the visibility
	 * change is skipped.
	 */
	@Override
	public void setLogoImage(String url) {
		try {
			query.id(getResId("n2_t2_img")).image(url, false, true);
			if (logoView != null) {
				logoView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bitmap variant: sets the bitmap on the logo view, then shows it under the same rule as the
	 * URL version.
	 */
	@Override
	public void setLogoImage(Bitmap bitmap) {
		try {
			query.id(getResId("n2_t2_img")).image(bitmap);
			if (logoView != null) {
				logoView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check covers an initView that failed before creating the title view; setText guards
	 * the description the same way.
	 */
	@Override
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setText(String text) {
		if (descView != null) {
			descView.setText(text);
		}
	}

	/**
	 * Loads into the big image view without touching its visibility, so it stays INVISIBLE unless
	 * something else shows it.
	 */
	@Override
	public void setBigImage(String url) {
		try {
			query.id(getResId("n2_t2_img2")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
