/*
 * Builds a native ad card as a vertical column: a description, a row of up to three images with a
 * logo pinned to the row's bottom-right, and a line holding a fixed label and a title. A close
 * glyph is laid over the card's bottom-right corner. Every constructor runs initViews, which
 * creates all views and the AQuery helper. The setters then fill these views, finding image views
 * by the resource ids set in initViews. Images and the logo start hidden and appear only as
 * content is supplied.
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

import java.util.List;

public class AdNative3Image extends FrameLayout implements AdNativeContent {
    /**
     * Public field; this class attaches no click handler to it.
     */
    public TextView closeButton;

    /**
     * Rooted at this view, so its id lookups find the children created in initViews.
     */
    private AQuery query;
    private TextView descView, titleView, flagView;
    private ImageView imageOne, imageTwo, imageThree, logoView;

    public AdNative3Image(Context context) {
        super(context);
        // A failed id lookup is printed rather than thrown, so the view may be left partly built;
        // the setters therefore guard against null fields.
        try {
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AdNative3Image(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative3Image(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative3Image(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 13 dp is 19.5 +
     * 0.5 = 20 px. At density 2 it is 26.5, truncated to 26.
     */
    private static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Resolves an id name through ResourceHelper; a failure surfaces as Exception, which every
     * caller catches.
     */
    private int getResourceId(String idName) throws Exception {
        return ResourceHelper.getInstance(getContext()).getId(idName);
    }

    private void initViews() throws Exception {
        int padding = dpToPx(getContext(), 13);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descView = new TextView(getContext());
        descView.setId(getResourceId("n3_desc"));
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Long descriptions are cut to two lines with an ellipsis at the end.
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        root.addView(descView, descParams);

        RelativeLayout imageContainer = new RelativeLayout(getContext());
        root.addView(imageContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout imageRow = new LinearLayout(getContext());
        // The logo's ALIGN_BOTTOM rule below refers to this same id name, so the two must stay
        // identical or the logo loses its anchor.
        imageRow.setId(getResourceId("n1_t2_flg"));
        RelativeLayout.LayoutParams imageRowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageRowParams.topMargin = dpToPx(getContext(), 6);
        imageContainer.addView(imageRow, imageRowParams);
        imageRow.setWeightSum(3f);
        imageRow.setOrientation(LinearLayout.HORIZONTAL);
        // Each image gets fresh params with weight 1 against the row's weightSum of 3, and starts
        // GONE until setImages supplies its URL.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        imageOne = new ImageView(getContext());
        imageOne.setId(getResourceId("n3_img1"));
        imageOne.setAdjustViewBounds(true);
        imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRow.addView(imageOne, imageParams);
        imageOne.setVisibility(View.GONE);
        imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        imageTwo = new ImageView(getContext());
        imageTwo.setId(getResourceId("n3_img2"));
        imageTwo.setAdjustViewBounds(true);
        imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRow.addView(imageTwo, imageParams);
        imageTwo.setVisibility(View.GONE);
        imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        imageThree = new ImageView(getContext());
        imageThree.setId(getResourceId("n3_img3"));
        imageThree.setAdjustViewBounds(true);
        imageThree.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRow.addView(imageThree, imageParams);
        imageThree.setVisibility(View.GONE);

        logoView = new ImageView(getContext());
        logoView.setId(getResourceId("n2_t2_img"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceId("n1_t2_flg"));
        logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageContainer.addView(logoView, logoViewParams);
        // INVISIBLE rather than GONE, so the logo keeps its place in the layout until setLogoImage
        // shows it.
        logoView.setVisibility(View.INVISIBLE);

        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = dpToPx(getContext(), 5);
        bottomParams.gravity = Gravity.TOP;
        root.addView(line, bottomParams);

        flagView = new TextView(getContext());
        flagView.setId(getResourceId("n3_flg"));
        flagView.setTextColor(Color.WHITE);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The label text is fixed here and no setter changes it.
        flagView.setText("广告");
        flagView.setGravity(Gravity.CENTER);
        flagView.setPadding(dpToPx(getContext(), 6), 0, dpToPx(getContext(), 6), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flagView.setBackground(getFlagDrawable());
        } else {
            flagView.setBackgroundDrawable(getFlagDrawable());
        }
        LinearLayout.LayoutParams flagViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        line.addView(flagView, flagViewParams);

        titleView = new TextView(getContext());
        titleView.setId(getResourceId("n3_title"));
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setText("");
        titleView.setPadding(dpToPx(getContext(), 10), 0, dpToPx(getContext(), 10), 0);
        // Weight 1 lets the title take the width left over after the label.
        LinearLayout.LayoutParams titleViewWeight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        line.addView(titleView, titleViewWeight);

        closeButton = new TextView(getContext());
        closeButton.setId(getResourceId("n3_btn"));
        closeButton.setTextColor(Color.GRAY);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        closeButton.setText("x");
        closeButton.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(getDrawable());
        } else {
            closeButton.setBackgroundDrawable(getDrawable());
        }
        // A 40 dp square added directly to this FrameLayout after root, so it draws above the card
        // at its bottom-right corner rather than inside the bottom line.
        LayoutParams closeButtonParams = new LayoutParams(dpToPx(getContext(), 40), dpToPx(getContext(), 40));
        closeButtonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(closeButton, closeButtonParams);

        query = new AQuery(this);
    }

    /**
     * A fully transparent oval fill, so the close glyph has no visible background.
     */
    private GradientDrawable getDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor("#00000000"));
        shape.setCornerRadius(dpToPx(getContext(), 20));
        return shape;
    }

    /**
     * A rectangle filled with black at alpha 0x80 and 2 dp rounded corners, drawn behind the white
     * label text.
     */
    private GradientDrawable getFlagDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.parseColor("#80000000"));
        shape.setCornerRadius(dpToPx(getContext(), 2));
        return shape;
    }

    @Override
    public void setLogoImage(String url) {
        try {
            query.id(getResourceId("n2_t2_img")).image(url, false, true);
            if (logoView != null) {
                logoView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(Bitmap bm) {
        try {
            query.id(getResourceId("n2_t2_img")).image(bm);
            if (logoView != null) {
                logoView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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

    @Override
    public void setImages(List<String> urls) {
        try {
            query.id(getResourceId("n3_img1")).image(urls.get(0), false, true);
            imageOne.setVisibility(VISIBLE);
            if (urls.size() > 1) {
                query.id(getResourceId("n3_img2")).image(urls.get(1), false, true);
                imageTwo.setVisibility(VISIBLE);
            }
            if (urls.size() > 2) {
                query.id(getResourceId("n3_img3")).image(urls.get(2), false, true);
                imageThree.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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

    @Override
    public void setMediaImage(String url) {

    }

    @Override
    public void setBigImage(String url) {

    }
}
