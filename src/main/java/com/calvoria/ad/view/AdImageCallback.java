package com.calvoria.ad.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Sets a loaded bitmap only if the target is still visible, so hidden image slots stay empty.
 */
final class AdImageCallback extends BitmapAjaxCallback {
    private AdNative2Image2Text2 adView;

    /**
     * The view argument is ignored; the field stays null.
     */
    AdImageCallback(View adNativeView) {
    }

    @Override // com.androidquery.callback.BitmapAjaxCallback
    protected final void callback(String str, ImageView imageView, Bitmap bitmap, AjaxStatus ajaxStatus) {
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
