package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources back into the order they are configured in. The selector passed in is not needed
 * for the order.
 */
final class ConfigOrderComparator implements Comparator<AdSlotConfig> {

	ConfigOrderComparator(AdSelector owner) {
	}

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		return Integer.compare(a.getPosition(), b.getPosition());
	}
}
