/*
 * Loads and shows an interstitial ad through the ad SDK's TTAdNative. The constructor checks a
 * stored app id and the activity, creates the loader and posts LoadInterstitialTask for 100 ms
 * later. loadAd sends a request sized by buildAdSlot; InteractionAdLoadListener stores the result
 * in interactionAd, attaches InteractionEvents and, for download ads, DownloadEvents, and shows
 * the ad when autoShow is set. Showing runs ShowInterstitialTask on the UI thread. codeId,
 * interactionAd, downloading and clearContainer are package-visible because those helper classes
 * use them.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import common.DensityUtil;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AInterstitial;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

public final class TTInterstitialAd extends AInterstitial{
	private TTAdNative adNative;
	String codeId = "";
	/**
	 * Set when a load succeeds; ShowInterstitialTask shows the ad only when this is not null.
	 */
	TTInteractionAd interactionAd;
	private int adCount = 1;
	/**
	 * True from the first active download callback until a failure, pause or idle callback clears
	 * it.
	 */
	boolean downloading=false;
	public TTInterstitialAd( Activity activity, boolean autoShow, final String target,
			ADListener listener, AdSlotConfig slot) throws Exception{
		try{
			clearContainer();
		}catch(Exception e1){
			AdLogger.logError("ad","initInterstitialTT.destory",e1);
		}
		this.slot = slot;
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		// When the stored APPID1 preference is empty and a listener exists, construction stops
		// after reporting error -1, and adNative stays unset, so a later loadAd sends no request.
		if(activity!=null&&DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", ""))&&this.listener!=null){
			this.listener.onError(new ADError(-1,"网盟AppId空"));
			return;
		}
		this.isReport = ADShow.isRt(activity);
		adNative = TTAdSdk.getAdManager().createAdNative(activity);
		codeId = slot.getAdId();
		// checkActivity throws when the activity is not running, so construction fails before any
		// load is scheduled.
		clearContainer();
		checkActivity();
		// LoadInterstitialTask is posted to this thread's looper with a 100 ms delay.
		new Handler().postDelayed(new LoadInterstitialTask(this),100);
	}
	
	/**
	 * Repeats the constructor's final steps to schedule another load.
	 */
	private void reload() throws Exception {
		clearContainer();
		checkActivity();
		new Handler().postDelayed(new LoadInterstitialTask(this),100);
}
	
	private AdSlot buildAdSlot() {
		// The 600 by 600 defaults stay when there is no activity or the orientation is neither
		// landscape nor portrait.
		int expressViewWidth = 600;
		int expressViewHeight = 600;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = this.activity.getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth =metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            Configuration mConfiguration = this.activity.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // The requested image is square: its width is the screen height in landscape or the
            // screen width in portrait, minus 100 pixels, and the height copies it; a 1080 by 2340
            // portrait screen gives 980 by 980.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            	expressViewWidth = screenHeight;
            	expressViewWidth = expressViewWidth-100;
            	expressViewHeight = expressViewWidth;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            	expressViewWidth = screenWidth;
            	expressViewWidth = expressViewWidth-100;
            	expressViewHeight = expressViewWidth;
            }
        }

        AdSlot.Builder builder =new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(adCount);
        builder.setCodeId(codeId);
		return builder.build();
	}
	
	/**
	 * Removes the views and drops the reference, so a second call does nothing.
	 */
	final void clearContainer() throws Exception{
		if(container!=null){
			container.removeAllViews();
			container = null;
		}
	}
	
	private void checkActivity() throws Exception{
		if(!DensityUtil.isActivityRunning(activity)){
			if(listener!=null){
				listener.onError(new ADError(-1,"Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad","adinterstitialTT.precondition",e);
			throw e;
		}
	}
	
	final class InteractionAdLoadListener implements TTAdNative.InteractionAdListener{
		/**
		 * Lets InteractionEvents and DownloadEvents, which live outside this class, reach the
		 * outer instance.
		 */
		final TTInterstitialAd owner = TTInterstitialAd.this;
		@Override
		public final void onInteractionAdLoad(TTInteractionAd ad) {
			// Stored before anything else, because the show below and InteractionEvents read this
			// field.
			interactionAd = ad;
			if(isReport){
				AdReporter.reportLoaded(activity,2, 7, codeId);
			}
            //设置插屏广告与用户交互的回调
			ad.setAdInteractionListener(new InteractionEvents(this));
			if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
				//仅在广告为App下载类型下，添加下载监听器
				ad.setDownloadListener(new DownloadEvents(this));
			}
			if(listener!=null){
				listener.onSuccess();
			}
			// The listener's onSuccess comes before an automatic show.
			if(autoShow){
				show();
			}
		}
		@Override
		public final void onError(int code, String message) {
			AdLogger.logError("ad","adinterstitialTT.onNoAD",new Exception(code+","+message));
			if(isReport){
				AdReporter.reportError(activity,2, 7, codeId,message);
			}
			if(listener!=null){
				listener.onError(new ADError(code,message));
			}
		}
	}
	
	/**
	 * Download listener that toasts only when a download starts and also clears the flag when a
	 * download finishes.
	 */
	final class DownloadToastListener implements TTAppDownloadListener{
		private TTInterstitialAd owner = TTInterstitialAd.this;
		private DownloadToastListener(){
		}

		@Override
		public final void onDownloadActive(long totalBytes, long currBytes,
				String fileName, String appName) {
			if(!owner.downloading){
				owner.downloading = true;
				DensityUtil.showToast(owner.activity, "下载中...");
			}
		}

		@Override
		public final void onDownloadFailed(long totalBytes, long currBytes,
				String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载失败");
			owner.downloading = false;
		}

		@Override
		public final void onDownloadFinished(long totalBytes,
				String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载完成");
			owner.downloading = false;
		}

		@Override
		public final void onDownloadPaused(long totalBytes, long currBytes,
				String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载暂停");
			owner.downloading = false;
		}

		@Override
		public final void onIdle() {
			owner.downloading = false;
		}

		@Override
		public final void onInstalled(String fileName, String appName) {

		}
	}
	
	@Override
	public final void closeAd() {
		try {
			clearContainer();
		} catch (Exception e) {
			AdLogger.logError("ad","closeAd",e);
		}
	}
	
	@Override
	public final void loadAd() {
		// A failed activity check is logged here and not rethrown; checkActivity has already told
		// the listener.
		try {
			clearContainer();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
			checkActivity();
			if(adNative!=null){
				if(isReport){
					AdReporter.reportRequest(activity,2, 7, codeId);
				}
				//创建插屏广告请求参数AdSlot
				adNative.loadInteractionAd(buildAdSlot(), new InteractionAdLoadListener());
			}
		}catch(Exception e){
			AdLogger.logError("ad","AInterstitialTT.loadAd",e);
		}
	}

	@Override
	public final void show() {
		showAsPopupWindow();
	}

	@Override
	public final void showAsPopupWindow() {
		// Nothing is shown while the activity is not running; the ad itself is displayed on the UI
		// thread.
		if(DensityUtil.isActivityRunning(activity)){
			activity.runOnUiThread(new ShowInterstitialTask(this));
		}
	}
}
