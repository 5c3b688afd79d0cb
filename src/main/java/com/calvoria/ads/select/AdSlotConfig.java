package com.calvoria.ads.select;

import org.json.JSONObject;

/**
 * One ad source of a placement, as configured: {"Platform": 2, "AdId": "...", "AppId": "...",
 * "Weight": 3, "ShowClose": 1, "Orientation": -1}. Platform: 1 GDT, 2 TT, 4 FAD, 5 KS.
 */
public final class AdSlotConfig {

	private final int platform;
	private final String adId;
	private final String appId;
	private final int weight;
	private final int showClose;
	private final int orientation;
	// index of this entry in its placement's list, the configured order
	private final int position;

	AdSlotConfig(JSONObject json, int position) {
		// The opt getters never throw: a missing or mistyped field reads as 0, or as "" for
		// strings.
		this.platform = json.optInt("Platform");
		this.adId = json.optString("AdId");
		this.appId = json.optString("AppId");
		this.weight = json.optInt("Weight");
		this.showClose = json.optInt("ShowClose");
		// -1 follows the activity, 1 portrait, anything else landscape
		this.orientation = json.optInt("Orientation", -1);
		// Kept so that ConfigOrderComparator can restore the configured order after a weight sort.
		// It is the JSON index, so it may have gaps.
		this.position = position;
	}

	public int getPlatform() {
		return platform;
	}

	public String getAdId() {
		return adId;
	}

	public String getAppId() {
		return appId;
	}

	public int getWeight() {
		return weight;
	}

	public int getShowClose() {
		return showClose;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getPosition() {
		return position;
	}
}
