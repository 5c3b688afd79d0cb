package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources by weight, lightest first.
 */
final class WeightComparatorAsc implements Comparator<AdSlotConfig> {

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		// Integer.compare avoids the overflow that subtracting the two weights could cause.
		return Integer.compare(a.getWeight(), b.getWeight());
	}
}
