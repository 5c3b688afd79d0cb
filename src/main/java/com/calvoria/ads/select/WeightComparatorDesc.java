package com.calvoria.ads.select;

import java.util.Comparator;

/**
 * Sorts sources by weight, heaviest first.
 */
final class WeightComparatorDesc implements Comparator<AdSlotConfig> {

	@Override
	public int compare(AdSlotConfig a, AdSlotConfig b) {
		// The arguments are swapped for heaviest first; equal weights keep their order under a
		// stable sort.
		return Integer.compare(b.getWeight(), a.getWeight());
	}
}
