/*
 * Lays out a native ad card in code on a RelativeLayout. A 64dp logo sits at top left and a 30dp
 * close control at top right, with a one-line title and a two-line description between them. Below
 * the logo is a 180dp image slot that the media view also occupies. The relative rules point at
 * the ids set in initView, and the image setters reach their targets through one AQuery rooted at
 * this view using those same ids. The big image starts GONE, so until something shows it the media
 * view sits directly under the logo.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ad.util.ResourceHelper;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

public class AdNative2Image2Text2 extends RelativeLayout implements AdNativeContent {
	private boolean clickable;
	private ImageView logoView;
	private ImageView bigImageView;
	private TextView titleView;
	private TextView descView;
	private TextView closeButton;
	private boolean closed;
	private boolean loaded;
	private String adUrl;
	private AQuery query;
	private NativeUnifiedADData adData;
	private MediaView mediaView;

	/**
	 * Each constructor runs initView after super. An exception is printed and swallowed, which can
	 * leave later children and query unset.
	 */
	public AdNative2Image2Text2(Context context) {
		super(context);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text2(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2Image2Text2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multiplies dp by density, adds 0.5 and truncates. For example, 10dp at density 3 gives 30.5,
	 * so 30 px.
	 */
	private static int dp2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Resolves a named id through ResourceHelper. Both the layout rules and the AQuery lookups
	 * depend on these names resolving to the ids set on the views.
	 */
	private int getResId (String name) throws Exception {
		return ResourceHelper.getInstance(getContext()).getId(name);
	}
	
	private void initView() throws Exception {
		this.logoView = new ImageView(this.getContext());
		this.logoView.setId(getResId("n2_t2_img"));
		// This 10dp margin is used on every side of the logo, and on the sides and bottom of the
		// image and media views.
		int margin = dp2px(getContext(), 10.0f);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dp2px(getContext(), 64.0f), dp2px(getContext(), 64.0f));
		param.setMargins(margin, margin, margin, margin);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(this.logoView, param);

		this.closeButton = new TextView(getContext());
		this.closeButton.setId(getResId("n2_t2_btn"));
		this.closeButton.setTextColor(Color.GRAY);
		this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		this.closeButton.setText("x");
		this.closeButton.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.closeButton.setBackground(getDrawable());
		} else {
			this.closeButton.setBackgroundDrawable(getDrawable());
		}
		// A 30dp square pinned top-right with no margin, so the title and description stop at its
		// left edge.
		int size = dp2px(getContext(), 30.0f);
		param = new RelativeLayout.LayoutParams(size, size);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(this.closeButton, param);

		this.titleView = new TextView(getContext());
		this.titleView.setId(getResId("n2_t2_title"));
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.titleView.setMaxLines(1);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title spans from the logo to the close control, level with the logo's top. Both ids
		// must already be set on those views.
		param.addRule(RelativeLayout.ALIGN_TOP, getResId("n2_t2_img"));
		param.addRule(RelativeLayout.RIGHT_OF, getResId("n2_t2_img"));
		param.addRule(RelativeLayout.LEFT_OF, getResId("n2_t2_btn"));
		param.setMargins(0, dp2px(getContext(), 5.0f), 0, 0);
		addView(this.titleView, param);

		this.descView = new TextView(getContext());
		this.descView.setId(getResId("n2_t2_desc"));
		this.descView.setTextColor(Color.GRAY);
		this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		this.descView.setMaxLines(2);
		this.descView.setEllipsize(TextUtils.TruncateAt.END);
		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The description starts where the title starts and sits on the logo's bottom edge.
		param.addRule(RelativeLayout.ALIGN_LEFT, getResId("n2_t2_title"));
		param.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n2_t2_img"));
		param.addRule(RelativeLayout.LEFT_OF, getResId("n2_t2_btn"));
		// The 5dp bottom margin mirrors the title's 5dp top margin, keeping both texts inside the
		// logo's height.
		param.setMargins(0, 0, 0, dp2px(getContext(), 5.0f));
		addView(this.descView, param);

		this.bigImageView = new ImageView(this.getContext());
		this.bigImageView.setId(getResId("n2_t2_img2"));
		this.bigImageView.setMinimumHeight(dp2px(getContext(), 180.0f));
		this.bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed under the logo with the same 10dp side and bottom margins as the media view. The
		// two therefore share one slot.
		param.addRule(RelativeLayout.BELOW, getResId("n2_t2_img"));
		param.setMargins(margin, 0, margin, margin);
		param.height = dp2px(getContext(), 180.0f);
		addView(this.bigImageView, param);
		// GONE removes the image from layout, so nothing reserves its 180dp height.
		bigImageView.setVisibility(View.GONE);


		this.mediaView = new MediaView(this.getContext());
		this.mediaView.setId(getResId("n2_t2_gdt_media"));
		param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.BELOW, getResId("n2_t2_img"));
		param.setMargins(margin, 0, margin, margin);
		// No fixed height is set here: the media view wraps its content, unlike the 180dp image.
		addView(this.mediaView, param);

		// Created last, once every child id is set, so query.id finds the views under this root.
		this.query = new AQuery(this);
	}

	/**
	 * A transparent oval behind the close glyph. Each call returns a new drawable.
	 */
	private GradientDrawable getDrawable() {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setColor(Color.parseColor("#00000000"));
		gradientDrawable.setCornerRadius(dp2px(getContext(), 15.0f));
		return gradientDrawable;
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
	 * Loads the logo URL with memory caching off and file caching on. The logo is visible from
	 * initView, so no visibility change is needed.
	 */
	@Override
	public void setLogoImage(String url) {
		try {
			query.id(getResId("n2_t2_img")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setLogoImage(Bitmap bitmap) {
		try {
			query.id(getResId("n2_t2_img")).image(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check covers an initView that failed before creating the description view.
	 */
	@Override
	public void setText(String text) {
		if (descView != null) {
			descView.setText(text);
		}
	}

	@Override
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Loads into the big image view without making it visible, so it stays GONE unless another
	 * caller shows it.
	 */
	@Override
	public void setBigImage(String url) {
		try {
			query.id(getResId("n2_t2_img2")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImages(List imageUrls) {
	}

	/**
	 * Targets the same image view as setBigImage, but passes an AdImageCallback built around this
	 * view to receive the load result.
	 */
	@Override
	public void setMediaImage(String url) {
		try {
			query.id(getResId("n2_t2_img2")).image(url, false, true, 0, 0, new AdImageCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
