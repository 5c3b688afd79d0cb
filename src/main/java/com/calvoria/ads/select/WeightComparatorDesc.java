package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources by weight, heaviest first. The selector passed in is not needed for the order.
 */
final class WeightComparatorDesc implements Comparator<AdSlotConfig> {

	WeightComparatorDesc(AdSelector owner) {
	}

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		return Integer.compare(b.getWeight(), a.getWeight());
	}
}
