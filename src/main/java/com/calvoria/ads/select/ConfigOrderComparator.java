package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources back into the order they are configured in.
 */
final class ConfigOrderComparator implements Comparator<AdSlotConfig> {

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		// Positions are distinct within one placement, so ties never occur there.
		return Integer.compare(a.getPosition(), b.getPosition());
	}
}
