/*
 * Shows native ads from a FADNative loader in a view container, either one it creates and adds to
 * the activity's content or one the caller passes in. Construction stores the settings, checks
 * that activity and container exist, builds the loader with FADNativeCallback and posts
 * LoadNativeTask, which calls loadAd 100 ms later. When ads arrive, onADLoaded hands the list to
 * renderAds, which rebuilds the container with one AdNative2Image2Text item per ad and copies the
 * ads into dataRefs. Close buttons and destroy later remove item views and empty dataRefs.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.DensityUtil;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADNativeCustomListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ANativeCustom;
import com.calvoria.ad.view.AdNative2Image2Text;
import com.calvoria.ad.util.AdLogger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNative;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NativeCustomFAD extends ANativeCustom{
	private String codeId = "";
	private FADNative fadNative;
	/**
	 * Ads currently on screen: renderAds refills it, CloseClickListener removes closed ones and
	 * clearAds empties it.
	 */
	private List dataRefs = new ArrayList();
	/**
	 * Package-visible so LoadNativeTask can pass it to loadAd; both constructors store at least 1.
	 */
	int adCount = 1;
	public NativeCustomFAD(Activity activity, int width, int height,
			int leftMargin, int topMargin,
			boolean autoShow, boolean canClosed, int count, final String target,ADNativeCustomListener listener,
			AdSlotConfig slot)
					throws Exception{
		try{
			destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
		this.slot = slot;
		this.width = width;
		this.height = height;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.activity = activity;
		this.autoShow = autoShow;
		// Counts of zero or below fall back to one ad, e.g. 0 gives 1 while 3 stays 3.
		this.adCount = count<=0?1:count;
		this.canClosed = canClosed;
		this.listener = listener;
		this.target = target;
		this.isReport = ADShow.isRt(activity);
		if(this.activity!=null){
			// This variant builds its own white FrameLayout, centred in the activity content with
			// margins given in dp and converted to pixels; isWindow records that the class owns
			// it, so destroy detaches it and renderAds wraps several ads in a ScrollView.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = DensityUtil.dp2px(activity, topMargin);
			params.leftMargin = DensityUtil.dp2px(activity, leftMargin);
			params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			container = new FrameLayout(activity);
			container.setBackgroundColor(Color.parseColor("#ffffff"));
			activity.addContentView(container,params);
			isWindow = true;
		}
		// requestAd throws when activity or container is missing, so a null activity fails
		// construction here.
		requestAd();
	}
	/**
	 * Uses the caller's container as it is; this constructor sets neither isWindow nor the
	 * margins.
	 */
	public NativeCustomFAD(Activity activity, int width, int height,
			 ViewGroup container,
			boolean autoShow, boolean canClosed, int count, final String target,ADNativeCustomListener listener,
			AdSlotConfig slot)
					throws Exception{
		try{
    		destroy();
    	}catch(Exception e1){
    		AdLogger.logError("ad","initNativeCustomFAD.destory",e1);
    	}		
		this.slot = slot;
		this.width = width;
		this.height = height;
		this.activity = activity;
		this.autoShow = autoShow;
		this.container = container;
		this.adCount = count<=0?1:count;
		this.canClosed = canClosed;
		this.listener = listener;
		this.target = target;
		this.isReport = ADShow.isRt(activity);
		requestAd();
	}

	private TextView createCloseButton(ViewGroup view) {
		TextView closeButton = new TextView(activity);
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		closeButton.setText("╳");
		closeButton.setGravity(Gravity.CENTER);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(Color.parseColor("#4D000000"));
		gd.setCornerRadius(DensityUtil.dp2px(activity, 15.0f));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			closeButton.setBackground(gd);
		else{
			closeButton.setBackgroundDrawable(gd);
		}
		int size = DensityUtil.dp2px(activity, 30.0f);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				size, size);
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		closeParams.topMargin = DensityUtil.dp2px(activity, 2.0f);
		closeParams.rightMargin = DensityUtil.dp2px(activity, 2.0f);
		view.addView(closeButton, closeParams);
		return closeButton;
	}

	/**
	 * Preconditions come first, so a missing activity or container throws before codeId is read or
	 * a loader is built.
	 */
	private void requestAd() throws Exception {
		checkPrecondition();
		codeId = slot.getAdId();
		// A null or empty ad id is reported to the listener as error -1.
		if(codeId==null||codeId.length()==0){
			AdLogger.logDebug("ad","无原生自渲染广告ID");
			if(listener!=null){
				listener.onError(new ADError(-1,"无原生自渲染广告ID"));
				return;
			}
		}
		// The loader reports back through FADNativeCallback, so results reach renderAds or the
		// listener's onError.
		fadNative = new FADNative(this.activity, this.resolveAppId(), codeId,
				new FADNativeCallback());
		// Loading is deferred by 100 ms on this thread's looper; a Handler built without arguments
		// needs the calling thread to have a Looper, as the main thread does.
		new Handler().postDelayed(new LoadNativeTask(this),100);
	}
	
	/**
	 * Synchronized like clearAds, so a render and a clear of dataRefs do not interleave on one
	 * instance.
	 */
	private synchronized void renderAds(List refs) {
		clearAds();
		try{
			// Any exception from here on is logged by the final catch and not rethrown, so the
			// listener hears only what checkPrecondition reports.
			checkPrecondition();
			if(container!=null&&autoShow){
				container.setVisibility(View.VISIBLE);
			}
			// Earlier item views are removed so the container holds only the new batch.
			if (container!=null&&container.getChildCount() > 0) {
				container.removeAllViews();
			}
			if(dataRefs == null){
				dataRefs = refs;
			}else{
				dataRefs.clear();
				dataRefs.addAll(refs);
			}
			if(container!=null){
				LinearLayout lineView = null;
				// With more than one ad the items are stacked in a vertical LinearLayout, and in a
				// container this class created that column sits in a ScrollView so a long list can
				// scroll; a single ad goes straight into the container.
				if(dataRefs.size()>1){
					lineView = new LinearLayout(activity);
					lineView.setOrientation(LinearLayout.VERTICAL);
					lineView.setGravity(Gravity.CENTER_HORIZONTAL);
					android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					if(isWindow){
						ScrollView sv = new ScrollView(activity);
						container.addView(sv);
						sv.addView(lineView,params);
					}else{
						container.addView(lineView,params);
					}
				}
				Iterator it = dataRefs.iterator();
				while(it.hasNext()){
					FADNativeDataRef ref = (FADNativeDataRef)it.next();
					AdNative2Image2Text item = new AdNative2Image2Text(activity);
					item.setTitle(ref.getTitle());
					item.setText(ref.getDesc());
					item.setBigImage(ref.getImgUrl());
					//显示大图
					item.mediaView.setVisibility(View.GONE);
					// Each item shows only its big image and hides its built-in close button; a
					// separate close button is added below when canClosed is set.
					item.bigImageView.setVisibility(View.VISIBLE);
					item.closeButton.setVisibility(View.GONE);
					//是否显示关闭按钮
					if(canClosed){
						// A 30 dp oval with a 15 dp radius gives a round, half-transparent button
						// pinned 2 dp from the item's top right corner.
						TextView closeButton = new TextView(activity);
						closeButton.setTextColor(Color.WHITE);
						closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
						closeButton.setText("╳");
						closeButton.setGravity(Gravity.CENTER);
						GradientDrawable gd = new GradientDrawable();
						gd.setShape(GradientDrawable.OVAL);
						gd.setColor(Color.parseColor("#4D000000"));
						gd.setCornerRadius(DensityUtil.dp2px(activity, 15.0f));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							closeButton.setBackground(gd);
						else{
							closeButton.setBackgroundDrawable(gd);
						}
						int size = DensityUtil.dp2px(activity, 30.0f);
						FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
								size, size);
						closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
						closeParams.topMargin = DensityUtil.dp2px(activity, 2.0f);
						closeParams.rightMargin = DensityUtil.dp2px(activity, 2.0f);
						item.addView(closeButton, closeParams);
						// The listener gets the item view and its ad, so a click removes only that
						// item.
						closeButton.setOnClickListener(new CloseClickListener(item,ref));
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// width and height use -1 for match parent, -2 for wrap content and a positive
					// dp value converted to pixels; 0 or any other negative keeps the default
					// match-parent width and wrap-content height. For example, width 320 becomes
					// dp2px(320) pixels.
					if(width == -1){
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					}else if(width == -2){
						params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}else if(width>0){
						params.width = DensityUtil.dp2px(activity, width);
					}
					if(height == -1){
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					}else if(height == -2){
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}else if(height>0){
						params.height = DensityUtil.dp2px(activity, height);
					}
					// lineView is set only when several ads were loaded.
					if(lineView==null){
						container.addView(item,params);
					}else{
						lineView.addView(item,params);
					}
					item.setBackgroundResource(android.R.color.white);
					// The item is already in the view tree when it is passed to onExposured.
					ref.onExposured(item);
					item.setOnClickListener(new ItemClickListener(ref));
					// With autoShow each added item makes the container visible; otherwise it
					// stays hidden as loadAd left it.
					if(autoShow){
						setVisible(true);
					}
				}
				// Success is reported once, after every item has been added.
				if(listener!=null&&fadNative!=null){
					listener.onSuccess();
				}
			}else{
				// Without a container the listener gets error -1 and the instance is torn down.
				if(listener!=null&&fadNative!=null){
					listener.onError(new ADError(-1,"广告容器为null"));
				}
				try{
					destroy();
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		}catch(Exception e2){
			AdLogger.logError("ad","addAd",e2);
		}
	}
	
	/**
	 * Same size rules as the per-item layout in renderAds, starting from fill-parent width and
	 * wrap-content height.
	 */
	private ViewGroup.LayoutParams buildLayoutParams(){
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if(width == -1){
			params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		}else if(width == -2){
			params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}else if(width>0){
			params.width = DensityUtil.dp2px(activity, width);
		}
		if(height == -1){
			params.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		}else if(height == -2){
			params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}else if(height>0){
			params.height = DensityUtil.dp2px(activity, height);
		}
		return params;
	}
	
	/**
	 * Only empties dataRefs, and item views are removed by renderAds or destroy; errors are
	 * logged, not thrown.
	 */
	private synchronized void clearAds(){
		if(dataRefs!=null){
				try{
					Iterator it = dataRefs.iterator();
					while(it.hasNext()){
						it.next();
					}
					dataRefs.clear();
				}catch(Exception e){
					AdLogger.logError("ad","destroy",e);
				}
		}
	}
	
	/**
	 * Each failed check first reports error -1 to the listener, then logs and throws, so callers
	 * get both the callback and the exception.
	 */
	private void checkPrecondition() throws Exception{
		if (activity==null) {
			if(listener!=null){
				listener.onError(new ADError(-1,"Activity不能为null"));
			}
			Exception e = new Exception("Activity不能为null");
			AdLogger.logError("ad","adnativecustomFAD.precondition",e);
			throw e;
		}
		if(container==null){
			if(listener!=null){
				listener.onError(new ADError(-1,"广告位置容器不能为null"));
			}
			Exception e = new Exception("广告容器不能为null");
			AdLogger.logError("ad","adnativecustomFAD.precondition",e);
			throw e;
		}
	}
	
	private String resolveAppId() {
		// The slot's own app id wins; when it is empty the id is looked up through ADShow for this
		// target.
		return DensityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 5, target, 4):slot.getAppId();
	}
	
	/**
	 * Receives loader results: a loaded list goes to renderAds, while an error or a no-ad result
	 * is logged with its code and message and passed to the listener with the same code.
	 */
	final class FADNativeCallback implements FADNativeListener{
		@Override
		public final void onADError(FADNativeDataRef nativeAdDataRef, FADError error) {
			AdLogger.logError("ad","adNativeCustomFAD.onADError",new Exception(error.getErrorCode()+";"+error.getErrorMsg()));
			if (listener!=null) {
				listener.onError(new ADError(error.getErrorCode(),error.getErrorMsg()));
			}
		}

		@Override
		public final void onADLoaded(List nativeADDataRefs) {
			renderAds(nativeADDataRefs);
		}

		@Override
		public final void onNoAD(FADError error) {
			AdLogger.logError("ad","adNativeCustomFAD.onNoAD",new Exception(error.getErrorCode()+";"+error.getErrorMsg()));
			if (listener!=null) {
				listener.onError(new ADError(error.getErrorCode(),error.getErrorMsg()));
			}
		}
	}
	
	/**
	 * Handles one item's close button; its container field is that item's view, not the outer
	 * container.
	 */
	final class CloseClickListener implements View.OnClickListener{
		private boolean clicked;
		private FADNativeDataRef dataRef;
		private ViewGroup container;
		private CloseClickListener(ViewGroup container,FADNativeDataRef dataRef){
			this.container = container;
			this.dataRef = dataRef;
		}
		
		@Override
		public final void onClick(View view){
			try{
				if(container!=null&&dataRefs!=null&&dataRef!=null){
					if(listener!=null){
						// The index is taken before removal, so it is the item's position when
						// clicked; closing the second of three ads reports 1.
						listener.onClose(dataRefs.indexOf(dataRef),container);
					}
					// Acts only when the ad was still listed: closing the last one destroys the
					// whole ad, otherwise just this item view leaves its parent.
					if(dataRefs.remove(dataRef)){
						if(dataRefs.size()==0){
							destroy();
						}else{
							ViewGroup pv = (ViewGroup)container.getParent();
							if(pv.getChildCount()>0){
								pv.removeView(container);
							}else{
								destroy();
							}
						}
					}
				}
			}catch(Exception e){
				// Any failure while closing falls back to tearing down the whole ad.
				AdLogger.logError("ad","adnativecustomFAD.closedClick",e);
				try {
					destroy();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Passes a tap on an item to its ad through onClicked.
	 */
	final class ItemClickListener implements View.OnClickListener{
		private FADNativeDataRef dataRef;
		private NativeCustomFAD owner;
		private ItemClickListener(FADNativeDataRef dataRef){
			this.dataRef = dataRef;
		}

		@Override
		public final void onClick(View view){
			if(dataRef!=null){
				dataRef.onClicked(view);
			}
		}
		
	}

	@Override
	public final void destroy(){
		try{
			if(container!=null){
				container.removeAllViews();
				if(isWindow){
					ViewGroup parent = (ViewGroup) container.getParent();
					if(parent!=null){
						parent.removeView(container);
					}
				}
			}
		}catch(Exception e){
			AdLogger.logError("ad","destory",e);
		}finally{
			clearAds();
		}
	}

	@Override
	public final void loadAd(int count){
		// Without autoShow the container is hidden before loading, so rendered ads stay invisible
		// until setVisible(true).
		if(!autoShow){
			setVisible(false);
		}
		if(fadNative!=null){
			// Nothing is requested when no loader was built; counts of zero or below request one
			// ad.
			fadNative.loadAd(count<=0?1:count);
		}
	}

	@Override
	public final void setVisible(boolean visible){
		if(container!=null){
			container.setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}

}
