/*
 * Builds the whole card in code at construction: a padded RelativeLayout inside this FrameLayout
 * holds the ad views, which anchor to one another by ids looked up by name, while the close
 * TextView is added to the FrameLayout itself so it overlaps the card. The setters fill the card
 * afterwards, and the image setters load through an AQuery bound to this view. The icon and logo
 * stay invisible until their setters run. If an id name is missing, initView throws partway, the
 * exception is only printed, and the card keeps whatever views were added before that point.
 */
package com.calvoria.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ad.util.ResourceHelper;

import common.DensityUtil;

/**
 * Small-image native ad card: a 64dp icon on the left, the title and a two-line description beside
 * it, the "广告" flag level with the icon's bottom and the network's logo bottom-right. A close
 * control is pinned top-right over the whole card.
 */
public class AdNative1Image2Text extends FrameLayout {

	private ImageView iconView;
	private ImageView logoView;
	private TextView titleView;
	private TextView descView;
	/**
	 * Public, and no click listener is set on it here, so any closing action has to be attached
	 * from outside.
	 */
	public TextView closeButton;
	/**
	 * Bound to this view on the last line of initView; the image setters rely on it being set.
	 */
	private AQuery query;

	public AdNative1Image2Text(Context context) {
		super(context);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new ResourceHelper, and an unknown name throws, which aborts initView at
	 * that step.
	 */
	private int getResId(String name) throws Exception {
		return ResourceHelper.getInstance(getContext()).getId(name);
	}

	private void initView() throws Exception {
		// dp2px converts dp to pixels for this screen: 13dp of padding all round and a 10dp gap
		// between the icon and the text.
		int padding = DensityUtil.dp2px(getContext(), 13.0f);
		int margin = DensityUtil.dp2px(getContext(), 10.0f);
		RelativeLayout content = new RelativeLayout(getContext());
		content.setPadding(padding, padding, padding, padding);
		// Width fills the parent and height follows the content, so when the text is shorter than
		// the icon the card is 64 + 2 × 13 = 90dp tall.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		iconView = new ImageView(getContext());
		iconView.setId(getResId("n1_t2_img"));
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		int iconSize = DensityUtil.dp2px(getContext(), 64.0f);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		content.addView(iconView, iconParams);
		// INVISIBLE rather than GONE keeps the 64dp anchor for the text beside it.
		iconView.setVisibility(View.INVISIBLE);

		titleView = new TextView(getContext());
		titleView.setId(getResId("n1_t2_title"));
		titleView.setTextColor(Color.DKGRAY);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_TOP, getResId("n1_t2_img"));
		titleParams.addRule(RelativeLayout.RIGHT_OF, getResId("n1_t2_img"));
		// The right margin leaves room for the close control drawn over the corner.
		titleParams.setMargins(margin, 0, DensityUtil.dp2px(getContext(), 30.0f), 0);
		content.addView(titleView, titleParams);

		descView = new TextView(getContext());
		descView.setTextColor(Color.GRAY);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The description hangs below the title and starts at the title's left edge, so it keeps
		// the 10dp gap from the icon; it needs no id because nothing anchors to it.
		descParams.addRule(RelativeLayout.BELOW, getResId("n1_t2_title"));
		descParams.addRule(RelativeLayout.ALIGN_LEFT, getResId("n1_t2_title"));
		content.addView(descView, descParams);

		TextView flagView = new TextView(getContext());
		flagView.setTextColor(Color.WHITE);
		flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		flagView.setText("广告");
		flagView.setGravity(Gravity.CENTER);
		flagView.setPadding(DensityUtil.dp2px(getContext(), 6.0f), 0, DensityUtil.dp2px(getContext(), 6.0f), 0);
		flagView.setBackground(getDrawable("#80000000", GradientDrawable.RECTANGLE, 2.0f));
		RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The flag's bottom lines up with the icon's bottom and its left edge with the title's, so
		// it sits in the text column level with the icon's lower edge.
		flagParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n1_t2_img"));
		flagParams.addRule(RelativeLayout.ALIGN_LEFT, getResId("n1_t2_title"));
		content.addView(flagView, flagParams);

		logoView = new ImageView(getContext());
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n1_t2_img"));
		// WRAP_CONTENT lets the logo image's own size set its box, pinned to the right edge at the
		// icon's bottom.
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		content.addView(logoView, logoParams);
		// Hidden until one of the setLogoImage overloads runs.
		logoView.setVisibility(View.INVISIBLE);

		closeButton = new TextView(getContext());
		closeButton.setTextColor(Color.GRAY);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		closeButton.setText("x");
		closeButton.setGravity(Gravity.CENTER);
		// A fully transparent oval, so only the "x" glyph shows; the 20dp radius is half of the
		// 40dp box.
		closeButton.setBackground(getDrawable("#00000000", GradientDrawable.OVAL, 20.0f));
		int size = DensityUtil.dp2px(getContext(), 40.0f);
		LayoutParams closeParams = new LayoutParams(size, size);
		// Gravity applies because this is the FrameLayout's LayoutParams, so the control sits in
		// the card's top-right corner, outside content's padding.
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		addView(closeButton, closeParams);
		query = new AQuery(this);
	}

	/**
	 * Builds a filled shape. The radius is given in dp, and parseColor throws on a malformed
	 * colour string.
	 */
	private GradientDrawable getDrawable(String color, int shape, float radius) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(shape);
		gradientDrawable.setColor(Color.parseColor(color));
		gradientDrawable.setCornerRadius(DensityUtil.dp2px(getContext(), radius));
		return gradientDrawable;
	}

	/**
	 * Loads the card's one image, the ad's icon, into the 64dp slot.
	 */
	public void setBigImage(String url) {
		// AQuery's image(url, memCache, fileCache): false skips the memory cache and true uses the
		// file cache.
		query.id(iconView).image(url, false, true);
		// Made visible right after the load is started, not when the image arrives.
		iconView.setVisibility(View.VISIBLE);
	}

	public void setLogoImage(String url) {
		query.id(logoView).image(url, false, true);
		logoView.setVisibility(View.VISIBLE);
	}

	public void setLogoImage(Bitmap bitmap) {
		// The bitmap is set directly, so no download takes place.
		query.id(logoView).image(bitmap);
		logoView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setText(String text) {
		descView.setText(text);
	}
}
