package com.calvoria.ads.select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sources of one ad type, from its "Data" object: {"<placement>": [source, ...], ...}.
 * Each placement's list is built once and handed out as the same list, which AdSelector sorts in
 * place.
 */
final class AdTypeConfig {

	private final Map<String, List<AdSlotConfig>> groups = new HashMap<String, List<AdSlotConfig>>();

	AdTypeConfig(JSONObject data) {
		for (Iterator<String> locs = data.keys(); locs.hasNext();) {
			String loc = locs.next();
			JSONArray entries = data.optJSONArray(loc);
			// Empty or non-array placements are dropped, so getGroup returns null for them, not an
			// empty list.
			if (entries == null || entries.length() == 0)
				continue;
			List<AdSlotConfig> sources = new ArrayList<AdSlotConfig>();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i);
				// Non-object entries are skipped, but i still counts them, so positions can have
				// gaps, e.g. 0 and 2.
				if (entry != null)
					sources.add(new AdSlotConfig(entry, i));
			}
			groups.put(loc, sources);
		}
	}

	/**
	 * A placement whose array held only non-objects still counts, as an empty list.
	 */
	boolean isEmpty() {
		return groups.isEmpty();
	}

	// null for a placement that is not configured
	List<AdSlotConfig> getGroup(String loc) {
		return groups.get(loc);
	}
}
