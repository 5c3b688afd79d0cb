/*
 * Contract for a native ad view: callers supply title, text, logo, big, media or list images, then
 * render, reset or release it.
 */
package com.calvoria.ad.view;

import android.graphics.Bitmap;

import java.util.List;

public interface AdNativeContent {

	public void render();

	public void reset();

	public void release();

	public void setBigImage(String url);

	public void setImages(List<String> imgs);

	public void setLogoImage(Bitmap bmp);

	public void setLogoImage(String url);

	public void setMediaImage(String url);

	public void setText(String text);

	public void setTitle(String title);
}
