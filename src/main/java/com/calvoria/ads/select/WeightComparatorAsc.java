package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources by weight, lightest first. The selector passed in is not needed for the order.
 */
final class WeightComparatorAsc implements Comparator<AdSlotConfig> {

	WeightComparatorAsc(AdSelector owner) {
	}

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		return Integer.compare(a.getWeight(), b.getWeight());
	}
}
