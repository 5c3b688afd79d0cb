/*
 * Builds a native ad banner in code as a RelativeLayout: a full-size big image, a left thumbnail
 * with title and subtitle beside it, a small round close button at the top right and a logo at the
 * bottom right. Each child gets an id looked up by name through ResourceHelper, and AQuery, bound
 * to this view, later finds the children by those same ids to load images into them. Content views
 * start gone or invisible, and each setter shows its view once it has data. setHeight rescales the
 * thumbnail and text against a 50 dp reference height.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ad.util.ResourceHelper;
import common.DensityUtil;

import java.util.List;

public class AdNativeBanner extends RelativeLayout implements AdNativeContent {
    /**
     * Public, like bigImage; the banner itself sets no click listener on it.
     */
    public TextView closeButton;
    private TextView title, subtitle;
    private ImageView thumbnail, logo;

    /**
     * Pixels, as passed to setHeight; 0 until that is called.
     */
    private int height;
    public ImageView bigImage;

    /**
     * Created last in initViews; if an earlier lookup throws it stays null, and the setters' try
     * blocks catch the resulting exception.
     */
    private AQuery query;

    public AdNativeBanner(Context context) {
        super(context);
        // A failure in initViews, such as a name ResourceHelper cannot resolve, is only printed:
        // views built before it stay, later fields stay null.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, cast to 15; 40 dp at density
     * 2.625 gives 105.5, cast to 105.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The same name must be used when a child's id is set and when AQuery or a layout rule looks
     * that child up.
     */
    private int getResourceId(String name) throws Exception {
        return ResourceHelper.getInstance(getContext()).getId(name);
    }

    private void initViews() throws Exception {
        // Added first so later children draw over it; with FIT_START it fills from the top-left
        // and stays GONE until setBigImage.
        bigImage = new ImageView(getContext());
        bigImage.setId(getResourceId("n3_img1"));
        bigImage.setScaleType(ImageView.ScaleType.FIT_START);
        LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bigImage, imgLp);
        bigImage.setVisibility(GONE);

        thumbnail = new ImageView(getContext());
        thumbnail.setId(getResourceId("n1_t2_img"));
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        // 10 dp, shared by the thumbnail's left margin and both text views' side margins.
        int margin = dpToPx(getContext(), 10);
        LayoutParams thumbLp = new LayoutParams(dpToPx(getContext(), 40), dpToPx(getContext(), 40));
        thumbLp.leftMargin = margin;
        thumbLp.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(thumbnail, thumbLp);
        // INVISIBLE rather than GONE keeps its space, so title and subtitle anchored to it lay out
        // before setImages shows it.
        thumbnail.setVisibility(INVISIBLE);

        closeButton = new TextView(getContext());
        closeButton.setId(getResourceId("n1_t2_btn"));
        closeButton.setTextColor(Color.parseColor("#99ffffff"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        closeButton.setText("✕");
        closeButton.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(getDrawable());
        } else {
            closeButton.setBackgroundDrawable(getDrawable());
        }
        // 18 dp square, inset 4 dp from top and right; getDrawable's 9 dp radius is half of it.
        int size = dpToPx(getContext(), 18);
        int marginTop = dpToPx(getContext(), 4);
        LayoutParams closeBtnLp = new LayoutParams(size, size);
        closeBtnLp.setMargins(0, marginTop, marginTop, 0);
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeButton, closeBtnLp);

        title = new TextView(getContext());
        title.setId(getResourceId("n1_t2_title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely; it scrolls only while selected, which setTitle and
        // setText arrange.
        title.setMarqueeRepeatLimit(-1);
        title.setHorizontallyScrolling(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Title aligns to the thumbnail's top and subtitle to its bottom, stacking both texts
        // beside the image; the thumbnail id must already be set.
        titleLp.addRule(RelativeLayout.ALIGN_TOP, getResourceId("n1_t2_img"));
        titleLp.addRule(RelativeLayout.RIGHT_OF, getResourceId("n1_t2_img"));
        titleLp.setMargins(margin, 0, margin, 0);
        addView(title, titleLp);
        title.setVisibility(INVISIBLE);

        subtitle = new TextView(getContext());
        subtitle.setId(getResourceId("n1_t2_desc"));
        subtitle.setTextColor(Color.WHITE);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle.setMarqueeRepeatLimit(-1);
        subtitle.setHorizontallyScrolling(true);
        LayoutParams subtitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleLp.addRule(RelativeLayout.RIGHT_OF, getResourceId("n1_t2_img"));
        subtitleLp.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceId("n1_t2_img"));
        subtitleLp.setMargins(margin, 0, margin, 0);
        addView(subtitle, subtitleLp);
        subtitle.setVisibility(INVISIBLE);

        logo = new ImageView(getContext());
        logo.setId(getResourceId("n2_t2_img"));
        LayoutParams logoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No size here: the Bitmap overload of setLogoImage fixes one, the URL overload keeps
        // WRAP_CONTENT.
        logoLp.addRule(ALIGN_PARENT_BOTTOM);
        logoLp.addRule(ALIGN_PARENT_RIGHT);
        addView(logo, logoLp);
        logo.setVisibility(INVISIBLE);

        query = new AQuery(this);
    }

    private GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(dpToPx(getContext(), 9));
        return drawable;
    }

    /**
     * These AdNativeContent hooks do nothing here, and final stops subclasses from overriding
     * them.
     */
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
     * Finds bigImage by its looked-up id; if the lookup throws, the error is printed and the image
     * stays GONE.
     */
    public void setBigImage(int resourceId) {
        try {
            query.id(getResourceId("n3_img1")).image(resourceId);
            if (bigImage != null) {
                bigImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBigImage(String url) {
        try {
            // AQuery's image(url, false, true) skips the memory cache and uses the file cache; the
            // view is shown right away, before the download ends.
            query.id(getResourceId("n3_img1")).image(url, false, true);
            if (bigImage != null) {
                bigImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height is in pixels. At density 2 with height 100: thumbnail side 100 − 20 = 80 px, pro =
     * 100 / 100 = 1, so 15 sp and 13 sp; height 150 gives pro 1.5, 22.5 sp and 19.5 sp. thumbnail,
     * title and subtitle are used without null checks, so initViews must have built them.
     */
    public void setHeight(int height) {
        this.height = height;
        LayoutParams lp = (LayoutParams) thumbnail.getLayoutParams();
        lp.width = this.height - dpToPx(getContext(), 10);
        lp.height = lp.width;
        thumbnail.setLayoutParams(lp);
        float pro = this.height / (float) dpToPx(getContext(), 50);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 * pro);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * pro);
    }

    @Override
    public void setImages(List images) {
        try {
            // Only the first entry is used and must be a String URL; an empty list throws inside
            // the try, is printed, and the thumbnail stays invisible.
            query.id(getResourceId("n1_t2_img")).image((String) images.get(0), false, true);
            if (thumbnail != null) {
                thumbnail.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(Bitmap bitmap) {
        try {
            query.id(getResourceId("n2_t2_img")).image(bitmap);
            if (logo != null) {
                logo.setVisibility(VISIBLE);
                LayoutParams lp = (LayoutParams) logo.getLayoutParams();
                // Width and height both take DensityUtil.dp2px(context, 20), so a bitmap logo gets
                // a fixed square box.
                lp.width = DensityUtil.dp2px(getContext(), 20);
                lp.height = lp.width;
                logo.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(String url) {
        try {
            query.id(getResourceId("n2_t2_img")).image(url, false, true);
            if (logo != null) {
                logo.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * No media image is shown in this banner.
     */
    @Override
    public void setMediaImage(String url) {

    }

    public void setSubtitleColor(String color) {
        if (subtitle != null) {
            try {
                // Color.parseColor throws on a string it cannot parse; that is swallowed and the
                // current color stays.
                subtitle.setTextColor(Color.parseColor(color));
            } catch (Exception e) {}
        }
    }

    /**
     * Replaces the size setHeight derived; a later setHeight replaces this in turn.
     */
    public void setSubtitleFontSize(float sp) {
        if (subtitle != null) {
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    @Override
    public void setText(String text) {
        if (subtitle != null) {
            // Fills the subtitle line, not the title.
            subtitle.setText(text);
            subtitle.setVisibility(VISIBLE);
            subtitle.setSelected(true); // Necessary for marquee to work
        }
    }

    @Override
    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
            title.setVisibility(VISIBLE);
            title.setSelected(true); // Necessary for marquee to work
        }
    }

    public void setTitleColor(String color) {
        if (title != null) {
            try {
                title.setTextColor(Color.parseColor(color));
            } catch (Exception e) {}
        }
    }

    public void setTitleFontSize(float sp) {
        if (title != null) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }
}
