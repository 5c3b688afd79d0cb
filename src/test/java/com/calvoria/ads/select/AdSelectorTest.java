/*
 * Checks how AdSelector reads a JSON array of ad-type entries, each mapping placements to weighted
 * sources, and how it picks a source for each request. Weighted picks are traced request by
 * request over the summed weights. A later entry of the same ad type is shown to drop the earlier
 * entry's placements. getBannerByKey is shown to step through a placement's sources in their
 * configured order.
 */
package com.calvoria.ads.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSelectorTest {

	/**
	 * Builds one source object in which only the platform, ad id and weight vary; AppId, ShowClose
	 * and Orientation are fixed.
	 */
	private static String source(int platform, String adId, int weight) {
		return "{\"Platform\": " + platform + ", \"AdId\": \"" + adId + "\", \"AppId\": \"app\", \"Weight\": "
				+ weight + ", \"ShowClose\": 1, \"Orientation\": -1}";
	}

	/**
	 * Requests are numbered from 1 and the picked ad ids are joined, so each placement's pick
	 * order reads as one string.
	 */
	private static String ids(AdSelector selector, String loc, int requests) {
		StringBuilder picked = new StringBuilder();
		for (int i = 1; i <= requests; i++) {
			picked.append(selector.getBannerPlatform(i, loc).getAdId());
		}
		return picked.toString();
	}

	@Test
	public void weightedChoiceFollowsEachPlacementsSlotTable() throws Exception {
		AdSelector selector = new AdSelector(new JSONArray("[{\"AdType\": 0, \"Data\": {"
				+ "\"home\": [" + source(2, "A", 3) + ", " + source(5, "Z", 0) + ", " + source(1, "B", 2) + "],"
				+ "\"game\": [" + source(1, "C", 1) + ", " + source(2, "D", 4) + "]}}]"));

		// The weights sum to 5 and Z, at weight 0, is never picked: requests 1-3 give A (weight
		// 3), 4-5 give B (weight 2), and 6-10 repeat that cycle.
		assertEquals("AAABBAAABB", ids(selector, "home", 10));
		// C is listed first, but the higher weight comes first: requests 1-4 give D, request 5
		// gives C, and then the cycle repeats.
		assertEquals("DDDDCDDDDC", ids(selector, "game", 10));
		// An unknown placement gives null, and so does an ad type that is absent from the config.
		assertNull(selector.getBannerPlatform(1, "nowhere"));
		assertNull(selector.getSplashPlatform(1, "home"));
	}

	@Test
	public void laterEntryOfTheSameAdTypeReplacesTheEarlier() throws Exception {
		AdSelector selector = new AdSelector(new JSONArray("["
				+ "{\"AdType\": 0, \"Data\": {\"home\": [" + source(2, "old", 1) + "], \"menu\": [" + source(2, "M", 1) + "]}},"
				+ "{\"AdType\": 0, \"Data\": {\"home\": [" + source(1, "new", 1) + "]}}]"));

		// The second AdType 0 entry replaces the whole placement map, so home holds only new and
		// menu is gone.
		assertEquals("newnew", ids(selector, "home", 2));
		assertNull(selector.getBannerPlatform(1, "menu"));
	}

	@Test
	public void byKeyGivesTheNextConfiguredSourceAndWrapsToTheFirst() throws Exception {
		AdSelector selector = new AdSelector(new JSONArray("[{\"AdType\": 0, \"Data\": {"
				+ "\"home\": [" + source(2, "A", 3) + ", " + source(1, "B", 1) + ", " + source(5, "C", 2) + "],"
				+ "\"solo\": [" + source(1, "S", 1) + "]}}]"));
		// the weighted choice sorts the shared list by weight first; the ring still follows the config
		AdSlotConfig a = selector.getBannerPlatform(1, "home");
		// A has the highest weight, so request 1 picks it.
		assertEquals("A", a.getAdId());

		AdSlotConfig b = selector.getBannerByKey("home", a);
		AdSlotConfig c = selector.getBannerByKey("home", b);
		assertEquals("BCA", b.getAdId() + c.getAdId() + selector.getBannerByKey("home", c).getAdId());

		AdSlotConfig solo = selector.getBannerPlatform(1, "solo");
		// With only one source, the ring wraps straight back to that source.
		assertEquals(solo, selector.getBannerByKey("solo", solo));
	}
}
