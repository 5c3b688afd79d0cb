/*
 * Picks the ad source (AdSlotConfig) to serve for one of six ad kinds at a given location, using a
 * JSON config array that the constructor parses once into one AdTypeConfig per ad type. Each kind
 * has two public selectors. The Platform selector maps a rising request counter onto a slot table
 * built from source weights, so sources come up in a repeating cycle in proportion to their
 * weights. The ByKey selector takes the source just used and returns the one after it in a
 * circular order. Both kinds of table are built lazily per location on first use and cached in
 * per-kind HashMaps. Every selector is synchronized on the instance, which serializes access to
 * those caches.
 */
package com.calvoria.ads.select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.calvoria.ad.util.AdLogger;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AdSelector {
	
	/**
	 * Maps an ad type number to its parsed AdTypeConfig. Only the constructor writes it, and an
	 * entry whose AdType repeats an earlier one replaces it; reads go through getAdConfig.
	 */
	private Map configs = new HashMap();
	
	// weight tables per loc
	private Map bannerWeights = new HashMap();
	/**
	 * Like bannerWeights, each weight table maps a loc to a slot map. Its Integer keys run from 1
	 * to the sum of positive source weights, and each key points at the AdSlotConfig that owns
	 * that slot.
	 */
	private Map interstitialWeights = new HashMap();
	private Map rewardWeights = new HashMap();
  /**
   * Built from ad type 3, the same group the reward tables read, but cached separately, so the
   * reward and rewardNative selectors never share a slot map.
   */
  private Map rewardNativeWeights = new HashMap();
	private Map splashWeights = new HashMap();
    private Map nativeCustomWeights = new HashMap();
    private Map videoWeights = new HashMap();
	// order tables per loc
	private Map bannerOrders = new HashMap();
	/**
	 * Like bannerOrders, each order table maps a loc to a map from a "platform&adId" key to the
	 * source that follows it in the circular order. The value stored for a loc is null when that
	 * loc had no sources.
	 */
	private Map interstitialOrders = new HashMap();
	private Map rewardOrders = new HashMap();
  private Map rewardNativeOrders = new HashMap();
	private Map splashOrders = new HashMap();
  private Map nativeCustomOrders = new HashMap();
  private Map videoOrders = new HashMap();

	/**
	 * Entries are read in array order. An empty array leaves configs empty, which isConfigEmpty
	 * then reports.
	 */
	public AdSelector(JSONArray jsonarr) {
		if (jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject entry = jsonarr.optJSONObject(i);
                
                // Elements that are not JSON objects, or that lack either key, are skipped rather
                // than failing the whole parse.
                if(entry == null || !entry.has("AdType") || !entry.has("Data")) continue;
				
				// optInt falls back to -1 when AdType is not numeric, and optJSONObject gives null
				// when Data is not an object, so either case drops the entry.
				int adType = entry.optInt("AdType", -1);
				JSONObject data = entry.optJSONObject("Data");
				if (adType == -1 || data == null)
					continue;

				AdTypeConfig c = new AdTypeConfig(data);
				// Only non-empty configs are stored, so getAdConfig returns null for a type whose
				// Data parsed to nothing.
				if (!c.isEmpty()) {
					configs.put(adType, c);
				}

			}
		}
	}

	
	private static int pickWeightedIndex(int[] weights) {
		int[][] localSections = new int[weights.length][2];
		int maxValue = 0;
		// 区间范围（同时将权重值由普通数组转为区间数组）
		for (int i = 0; i < weights.length; i++) {
			maxValue += weights[i];
			localSections[i][0] = i; // [i][0]用于存储返回的索引
			localSections[i][1] = maxValue; // [i][1]用于存储权重所在区间（最大值）
		}

		Random random = new Random();
        int v = random.nextInt(maxValue) + 1;
		// 根据随机变量的值返回索引
		int index = 0;
		for (int i = 0; i < localSections.length; i++) {
			if (v <= localSections[i][1]) {
				index = localSections[i][0];
				break;
			}
		}
		return index;
	}
	
	private AdSlotConfig pickWeightedSource(List sources) {
		if(sources==null)return null;
		int[] weights = new int[sources.size()];
		for (int pos = 0; pos < sources.size(); pos++) {
			if (((AdSlotConfig) sources.get(pos)).getWeight() > 0)
				weights[pos] = ((AdSlotConfig) sources.get(pos)).getWeight();
		}
		if (weights.length == 0)
			return null;

		return (AdSlotConfig) sources.get(pickWeightedIndex(weights));
	}

	// adType: 0 banner, 1 splash, 2 interstitial, 3 reward, 4 native custom, 5 video
	private AdTypeConfig getAdConfig(int adType) {
		// The int is autoboxed to an Integer, matching the keys the constructor put. A type that
		// was never configured yields null, which each caller treats as having no sources.
		return (AdTypeConfig) this.configs.get(adType);

	}

    
    /**
     * Builds the successor table for banner sources at loc. After sorting with
     * ConfigOrderComparator, each source's "platform&adId" key maps to the source after it, and
     * the last one maps back to the first. For sorted keys [A, B, C] the result is A->B, B->C,
     * C->A, and a single source maps to itself.
     */
    private Map buildBannerOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(0);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        // Returns null rather than an empty map when type 0 is missing or loc has no group; the
        // caller caches that null.
        if (sources == null || sources.size() == 0)
            return order;
        
        // Collections.sort reorders the list that getGroup returned, in place.
        Collections.sort(sources, new ConfigOrderComparator());
        
        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            // pos is advanced before the comparison, so reaching size means source was the last
            // element. Its successor then wraps to index 0 without a duplicate check.
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                // Adjacent sources with the same key collapse into one: [A, A, B] gives A->B and
                // B->A, because the first A is skipped and only the last A in the run is recorded.
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            // A key that appears again later in the list overwrites its earlier entry, so [A, B,
            // A] ends as A->A and B->A.
            order.put(key, nextSource);
        }
        return order;
    }

    
    /**
     * Builds the same circular successor table as buildBannerOrders, from ad type 2 and also
     * sorted with ConfigOrderComparator.
     */
    private Map buildInterstitialOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(2);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        if (sources == null || sources.size() == 0)
            return order;
        
        Collections. sort(sources, new ConfigOrderComparator());
        
        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            order.put(key, nextSource);
        }
        return order;
    }
    /**
     * Builds the successor table for ad type 3, sorted with ConfigOrderComparator; getRewardByKey
     * caches it in rewardOrders.
     */
    private Map buildRewardOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(3);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        if (sources == null || sources.size() == 0)
            return order;
        
        Collections. sort(sources, new ConfigOrderComparator());
        
        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            order.put(key, nextSource);
        }
        return order;
    }

  /**
   * Reads the same ad type 3 group as buildRewardOrders but sorts it with WeightComparatorDesc.
   * The successor chain therefore follows that comparator's order instead of
   * ConfigOrderComparator's.
   */
  private Map buildRewardNativeOrders(String loc){
    Map order = null;

    AdTypeConfig c = getAdConfig(3);
    List sources = null;
    if (c != null) {
      sources = c.getGroup(loc);
    }
    if (sources == null || sources.size() == 0)
      return order;

    Collections.sort(sources, new WeightComparatorDesc());

    int size = sources.size();
    order = new HashMap();

    int pos = 0;
    while (pos < size) {
      AdSlotConfig source = (AdSlotConfig) sources.get(pos);
      String key = source.getPlatform() + "&" + source.getAdId();

      AdSlotConfig nextSource;
      if (++pos == size) {
        nextSource = (AdSlotConfig) sources.get(0);
      } else {
        nextSource = (AdSlotConfig) sources.get(pos);
        String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
        if (key.equals(nextkey)) {
          continue;
        }
      }
      order.put(key, nextSource);
    }
    return order;
  }
    
    /**
     * Builds the successor table for ad type 1, used by getSplashByKey.
     */
    private Map buildSplashOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(1);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        if (sources == null || sources.size() == 0)
            return order;
        
        Collections. sort(sources, new ConfigOrderComparator());
        
        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            order.put(key, nextSource);
        }
        return order;
    }

    /**
     * Builds the successor table for ad type 4, used by getNativeCustomByKey.
     */
    private Map buildNativeCustomOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(4);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        if (sources == null || sources.size() == 0)
            return order;
        
        Collections. sort(sources, new ConfigOrderComparator());

        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            order.put(key, nextSource);
        }
        return order;
    }

    /**
     * Builds the successor table for ad type 5. As in the other builders, an empty or missing
     * group yields null.
     */
    private Map buildVideoOrders(String loc){
        Map order = null;
        
        AdTypeConfig c = getAdConfig(5);
        List sources = null;
        if (c != null) {
            sources = c.getGroup(loc);
        }
        if (sources == null || sources.size() == 0)
            return order;
        
        Collections. sort(sources, new ConfigOrderComparator());
        
        int size = sources.size();
        order = new HashMap();
        
        int pos = 0;
        while (pos < size) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            String key = source.getPlatform() + "&" + source.getAdId();
            
            AdSlotConfig nextSource;
            if (++pos == size) {
                nextSource = (AdSlotConfig) sources.get(0);
            } else {
                nextSource = (AdSlotConfig) sources.get(pos);
                String nextkey = nextSource.getPlatform() + "&" + nextSource.getAdId();
                if (key.equals(nextkey)) {
                    continue;
                }
            }
            order.put(key, nextSource);
        }
        return order;
    }
	/**
	 * 广告指定来源，权重随机
	 * 
	 * @param requestIndex
	 *            请求索引
	 * @param loc
	 *            广告位置
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getBannerPlatform(int requestIndex,
			String loc) {

		// Starts as an empty list so that a missing type 0 config leads straight to the
		// zero-weight exit. getGroup may still replace it with null, which the summing loop guards
		// against.
		List sources = new ArrayList();
		AdTypeConfig c = getAdConfig(0);
		if (c != null) {
			sources = c.getGroup(loc);
		}
		// The total adds every source's raw weight and sets the cycle length for requestIndex.
		int totalWeight = 0;
		if (sources != null) {
			for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
				totalWeight += source.getWeight();
			}
		}

		// A zero total covers three cases: no config, no group, or all weights zero. The error is
		// logged with a stack trace and no source is chosen.
		if (totalWeight == 0) {
			AdLogger.logError("ad", "banner未找到任何配置[" + loc
					+ "]",new Exception(""));
			return null;
		}
		// Maps a non-negative requestIndex onto 1..totalWeight. With a total of 5, index 7 gives
		// 2, and index 10 gives 0, which becomes 5. Successive indexes therefore walk the slots in
		// order, giving each source as many turns per cycle as its weight.
		int v = requestIndex % totalWeight;
		if (v == 0) {
			v = totalWeight;
		}

		// A cached slot map is used only when it already holds v. Otherwise the table is rebuilt
		// from the current group and replaces the cached one.
		Map weightsMap = (Map) bannerWeights.get(loc);

		if (weightsMap != null && !weightsMap.isEmpty()) {
			if (weightsMap.containsKey(v)) {
				return (AdSlotConfig) weightsMap.get(v);
			}
		}

		// Sorting decides which source owns the low slot numbers, so the slot layout follows
		// WeightComparatorDesc's order.
		Collections.sort(sources, new WeightComparatorDesc());

		weightsMap = new HashMap();
		// Slots are numbered contiguously from 1, and offset is the number of slots already given
		// out. If A (weight 3) sorts before B (weight 2), A gets 1-3 and B gets 4-5, so v=2 picks
		// A and v=5 picks B.
		for (int pos = 0; pos < sources.size(); pos++) {
			AdSlotConfig source = (AdSlotConfig) sources.get(pos);
			// Null sources and sources with weight zero or less get no slots, so this method never
			// returns such a source.
			if (source != null && source.getWeight() > 0) {
				int offset = weightsMap.size();
				for (int i = 1; i <= source.getWeight(); i++) {
					weightsMap.put(i + offset, source);
				}
			}
		}

		bannerWeights.put(loc, weightsMap);
		AdLogger.logDebug("ad", "banner platform " + loc + " weight:"
				+ weightsMap);

		// Reached when v has no slot even after rebuilding. A negative requestIndex is one such
		// case, since its remainder is negative.
		if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		AdLogger.logError("ad", "banner未找到任何配置[" + loc + "]",
				new Exception(loc));

		return null;
	}

	/**
	 * 广告指定来源，配置顺序
	 * 
	 * @param loc
	 *            广告位置
	 * @param adSlotConfig
	 *            上次广告来源
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getBannerByKey(String loc,
			AdSlotConfig adSlotConfig) {

		// The table is built once per loc. Because put also records a null result, a loc with no
		// banner sources keeps returning null without rebuilding.
		if (bannerOrders.size() == 0 || !bannerOrders.containsKey(loc)) {
            bannerOrders.put(loc, buildBannerOrders(loc));
        }
		Map order = (Map) bannerOrders.get(loc);

		AdLogger.logDebug("ad", "banner platform orders:" + order);
		if (order == null || order.isEmpty())
			return null;

		// adSlotConfig is dereferenced, so it must not be null. A source whose key is not in the
		// table gives null.
		String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

		return (AdSlotConfig) order.get(lastKey);
	}

	/**
	 * True when the constructor stored no ad type, because every entry was skipped or parsed to an
	 * empty config. It is not synchronized; configs is written only during construction.
	 */
	public boolean isConfigEmpty() {
		return configs.isEmpty();
	}

	/**
	 * 广告指定来源，权重随机
	 * 
	 * @param requestIndex
	 *            请求索引
	 * @param loc
	 *            广告位置
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getInterstitialPlatform(int requestIndex,
			String loc) {

		List sources = new ArrayList();
		AdTypeConfig c = getAdConfig(2);
		if (c != null) {
			sources = c.getGroup(loc);
		}
		int totalWeight = 0;
		if (sources != null) {
			for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
				totalWeight += source.getWeight();
			}
		}

		if (totalWeight == 0) {
			AdLogger.logError("ad", "interstitial未找到任何配置[" + loc
					+ "]",new Exception(""));
			return null;
		}
		int v = requestIndex % totalWeight;
		if (v == 0) {
			v = totalWeight;
		}

		Map weightsMap = (Map) interstitialWeights.get(loc);

		// The empty branch falls through to the rebuild below when nothing is cached. A cache hit
		// requires v to be a key that is already present.
		if (weightsMap == null || weightsMap.isEmpty()) {
		} else if (weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		// Uses the same contiguous slot layout as the banner selector, ordered by
		// WeightComparatorDesc.
		Collections.sort(sources, new WeightComparatorDesc());

		weightsMap = new HashMap();
		for (int pos = 0; pos < sources.size(); pos++) {
			AdSlotConfig source = (AdSlotConfig) sources.get(pos);
			if (source != null && source.getWeight() > 0) {
				int offset = weightsMap.size();
				for (int i = 1; i <= source.getWeight(); i++) {
					weightsMap.put(i + offset, source);
				}
			}
		}

		interstitialWeights.put(loc, weightsMap);
		AdLogger.logDebug("ad", "interstitial platform " + loc
				+ " weight:" + weightsMap);

		if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		AdLogger.logError("ad",
				"interstitial未找到任何配置[" + loc + "]", new Exception(loc));

		return null;
	}

	/**
	 * 广告指定来源，配置顺序
	 * 
	 * @param loc
	 *            广告位置
	 * @param adSlotConfig
	 *            上次广告来源
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getInterstitialByKey(String loc,
			AdSlotConfig adSlotConfig) {

		// The table is built on the first request for loc and cached even when it is null.
		if (interstitialOrders.size() == 0 || !interstitialOrders.containsKey(loc)) {
            interstitialOrders.put(loc, buildInterstitialOrders(loc));
        }
		Map order = (Map) interstitialOrders.get(loc);

		AdLogger.logDebug("ad", "interstital platform orders:"
				+ order);
		if (order == null || order.isEmpty())
			return null;

		String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

		return (AdSlotConfig) order.get(lastKey);
	}

	/**
	 * 广告指定来源，权重随机
	 * 
	 * @param requestIndex
	 *            请求索引
	 * @param loc
	 *            广告位置
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getRewardPlatform(int requestIndex, String loc) {

		List sources = new ArrayList();
		AdTypeConfig c = getAdConfig(3);
		if (c != null) {
			sources = c.getGroup(loc);
		}
		int totalWeight = 0;
		if (sources != null) {
			for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
				totalWeight += source.getWeight();
			}
		}

		if (totalWeight == 0) {
			AdLogger.logError("ad", "reward未找到任何配置[" + loc
					+ "]",new Exception(""));
			return null;
		}
		// Uses the same 1..totalWeight mapping as the banner selector. With weights 4 and 1,
		// indexes 1 to 4 hit the first source's slots and index 5 (remainder 0, becoming 5) hits
		// the second source's slot.
		int v = requestIndex % totalWeight;
		if (v == 0) {
			v = totalWeight;
		}

		Map weightsMap = (Map) rewardWeights.get(loc);

		if (weightsMap == null || weightsMap.size() <= 0) {
		} else if (weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		Collections.sort(sources, new WeightComparatorDesc());

		weightsMap = new HashMap();
		for (int pos = 0; pos < sources.size(); pos++) {
			AdSlotConfig source = (AdSlotConfig) sources.get(pos);
			if (source != null && source.getWeight() > 0) {
				int offset = weightsMap.size();
				for (int i = 1; i <= source.getWeight(); i++) {
					weightsMap.put(i + offset, source);
				}
			}
		}

		rewardWeights.put(loc, weightsMap);
		AdLogger.logDebug("ad", "reward platform " + loc + " weight:"
				+ weightsMap);

		if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		AdLogger.logError("ad", "reward未找到任何配置[" + loc + "]",
				new Exception(loc));

		return null;
	}

	/**
	 * 广告指定来源，配置顺序
	 * 
	 * @param loc
	 *            广告位置
	 * @param adSlotConfig
	 *            上次广告来源
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getRewardByKey(String loc,
			AdSlotConfig adSlotConfig) {

		if (rewardOrders.size() == 0 || !rewardOrders.containsKey(loc)) {
            rewardOrders.put(loc, buildRewardOrders(loc));
        }
		Map order = (Map) rewardOrders.get(loc);

		AdLogger.logDebug("ad", "reward platform orders:" + order);

		if (order == null || order.isEmpty())
			return null;

		// The key mirrors the builder's format, so the lookup finds the successor in the type 3
		// chain sorted by ConfigOrderComparator.
		String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

		return (AdSlotConfig) order.get(lastKey);
	}

  /**
   * 广告指定来源，权重随机
   *
   * @param requestIndex
   *            请求索引
   * @param loc
   *            广告位置
   * @return 广告来源
   */
  public synchronized AdSlotConfig getRewardNativePlatform(int requestIndex, String loc) {

    List sources = new ArrayList();
    // Reads ad type 3 like getRewardPlatform, so both selectors draw from the same sources, but
    // slot tables are cached in rewardNativeWeights.
    AdTypeConfig c = getAdConfig(3);
    if (c != null) {
      sources = c.getGroup(loc);
    }
    int totalWeight = 0;
    if (sources != null) {
      for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
        totalWeight += source.getWeight();
      }
    }

    if (totalWeight == 0) {
      AdLogger.logError("ad", "rewardNative未找到任何配置[" + loc
              + "]",new Exception(""));
      return null;
    }
    int v = requestIndex % totalWeight;
    if (v == 0) {
      v = totalWeight;
    }

    Map weightsMap = (Map) rewardNativeWeights.get(loc);

    if (weightsMap == null || weightsMap.size() <= 0) {
    } else if (weightsMap.containsKey(v)) {
      return (AdSlotConfig) weightsMap.get(v);
    }

    Collections.sort(sources, new WeightComparatorDesc());

    weightsMap = new HashMap();
    for (int pos = 0; pos < sources.size(); pos++) {
      AdSlotConfig source = (AdSlotConfig) sources.get(pos);
      if (source != null && source.getWeight() > 0) {
        int offset = weightsMap.size();
        for (int i = 1; i <= source.getWeight(); i++) {
          weightsMap.put(i + offset, source);
        }
      }
    }

    rewardNativeWeights.put(loc, weightsMap);
    AdLogger.logDebug("ad", "rewardnative platform " + loc + " weight:"
            + weightsMap);

    if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
      return (AdSlotConfig) weightsMap.get(v);
    }

    AdLogger.logError("ad", "rewardNative未找到任何配置[" + loc + "]",
            new Exception(loc));

    return null;
  }

  /**
   * 广告指定来源，配置顺序
   *
   * @param loc
   *            广告位置
   * @param adSlotConfig
   *            上次广告来源
   * @return 广告来源
   */
  public synchronized AdSlotConfig getRewardNativeByKey(String loc,
                                                        AdSlotConfig adSlotConfig) {

    if (rewardNativeOrders.size() == 0 || !rewardNativeOrders.containsKey(loc)) {
      // Uses the chain ordered by WeightComparatorDesc, so the source after a given one can differ
      // from what getRewardByKey returns for the same loc.
      rewardNativeOrders.put(loc, buildRewardNativeOrders(loc));
    }
    Map order = (Map) rewardNativeOrders.get(loc);

    AdLogger.logDebug("ad", "rewardnative platform orders:" + order);

    if (order == null || order.isEmpty())
      return null;

    String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

    return (AdSlotConfig) order.get(lastKey);
  }

	/**
	 * 开屏广告指定一个来源，权重随机
	 * 
	 * @param requestIndex
	 *            请求索引
	 * @param loc
	 *            广告位置
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getSplashPlatform(int requestIndex,
			String loc) {

		List sources = new ArrayList();
		AdTypeConfig c = getAdConfig(1);
		if (c != null) {
			sources = c.getGroup(loc);
		}
		int totalWeight = 0;
		if (sources != null) {
			for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
				totalWeight += source.getWeight();
			}
		}

		if (totalWeight == 0) {
			AdLogger.logError("ad", "splash未找到任何配置[" + loc
					+ "]",new Exception(""));
			return null;
		}
		int v = requestIndex % totalWeight;
		if (v == 0) {
			v = totalWeight;
		}

		Map weightsMap = (Map) splashWeights.get(loc);

		if (weightsMap == null || weightsMap.size() <= 0) {
		} else if (weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		// Unlike the other selectors, splash slots are laid out after sorting with
		// WeightComparatorAsc. A given v can therefore map to a different source than the same
		// weights would under the descending comparator.
		Collections.sort(sources, new WeightComparatorAsc());

		weightsMap = new HashMap();
		for (int pos = 0; pos < sources.size(); pos++) {
			AdSlotConfig source = (AdSlotConfig) sources.get(pos);
			if (source != null && source.getWeight() > 0) {
				int offset = weightsMap.size();
				for (int i = 1; i <= source.getWeight(); i++) {
					weightsMap.put(i + offset, source);
				}
			}
		}

		splashWeights.put(loc, weightsMap);
		AdLogger.logDebug("ad", "splash platform " + loc
				+ " weight:" + weightsMap);

		if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
			return (AdSlotConfig) weightsMap.get(v);
		}

		AdLogger.logError("ad", "splash未找到任何配置[" + loc + "]",
				new Exception(loc));

		return null;
	}

	/**
	 * 广告指定来源，配置顺序
	 * 
	 * @param loc
	 *            广告位置
	 * @param adSlotConfig
	 *            上次广告来源
	 * @return 广告来源
	 */
	public synchronized AdSlotConfig getSplashByKey(String loc,
			AdSlotConfig adSlotConfig) {

		if (splashOrders.size() == 0 || !splashOrders.containsKey(loc)) {
            // The table is built lazily like the other order tables; a null build result is stored
            // and returned as null on later calls too.
            splashOrders.put(loc, buildSplashOrders(loc));
        }
		Map order = (Map) splashOrders.get(loc);

		AdLogger.logDebug("ad", "splash platform orders:" + order);

		if (order == null || order.isEmpty())
			return null;

		String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

		return (AdSlotConfig) order.get(lastKey);
	}

  /**
   * 原生自定义广告指定一个来源，权重随机
   *
   * @param requestIndex
   *            请求索引
   * @param loc
   *            广告位置
   * @return 广告来源
   */
  public synchronized AdSlotConfig getNativeCustomPlatform(int requestIndex, String loc) {

    List sources = new ArrayList();
    AdTypeConfig c = getAdConfig(4);
    if (c != null) {
      sources = c.getGroup(loc);
    }
    int totalWeight = 0;
    if (sources != null) {
      for (AdSlotConfig source : (List<AdSlotConfig>) sources) {
        totalWeight += source.getWeight();
      }
    }

    if (totalWeight == 0) {
      AdLogger.logError("ad", "nativeCustom未找到任何配置[" + loc
              + "]",new Exception(""));
      return null;
    }
    // With a single source of weight 1, every requestIndex gives v=1, including negative ones,
    // since any int modulo 1 is 0, so that source is always returned.
    int v = requestIndex % totalWeight;
    if (v == 0) {
      v = totalWeight;
    }

    Map weightsMap = (Map) nativeCustomWeights.get(loc);

    if (weightsMap == null || weightsMap.size() <= 0) {
    } else if (weightsMap.containsKey(v)) {
      return (AdSlotConfig) weightsMap.get(v);
    }

    Collections.sort(sources, new WeightComparatorDesc());

    weightsMap = new HashMap();
    for (int pos = 0; pos < sources.size(); pos++) {
      AdSlotConfig source = (AdSlotConfig) sources.get(pos);
      if (source != null && source.getWeight() > 0) {
        int offset = weightsMap.size();
        for (int i = 1; i <= source.getWeight(); i++) {
          weightsMap.put(i + offset, source);
        }
      }
    }

    nativeCustomWeights.put(loc, weightsMap);
    AdLogger.logDebug("ad", "native custom platform " + loc + " weight:"
            + weightsMap);

    if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
      return (AdSlotConfig) weightsMap.get(v);
    }

    AdLogger.logError("ad", "nativeCustom未找到任何配置[" + loc + "]",
            new Exception(loc));

    return null;
  }

  /**
   * 广告指定来源，配置顺序
   *
   * @param loc
   *            广告位置
   * @param adSlotConfig
   *            上次广告来源
   * @return 广告来源
   */
  public synchronized AdSlotConfig getNativeCustomByKey(String loc,
                                                        AdSlotConfig adSlotConfig) {

    if (nativeCustomOrders.size() == 0 || !nativeCustomOrders.containsKey(loc)) {
      // Builds on the first call for loc, then reuses the cached table on every later call.
      nativeCustomOrders.put(loc, buildNativeCustomOrders(loc));
    }
    Map order = (Map) nativeCustomOrders.get(loc);

    AdLogger.logDebug("ad", "native custom platform orders:" + order);

    if (order == null || order.isEmpty())
      return null;

    String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

    return (AdSlotConfig) order.get(lastKey);
  }

    /**
     * 视频广告指定一个来源，权重随机
     *
     * @param requestIndex
     *            请求索引
     * @param loc
     *            广告位置
     * @return 广告来源
     */
    public synchronized AdSlotConfig getVideoPlatform(int requestIndex, String loc) {
        
        List sources = new ArrayList();
        AdTypeConfig c = getAdConfig(5);
        if (c != null) {
            sources = c.getGroup(loc);
        }
        int totalWeight = 0;
        if (sources != null) {
            // Iterates as Object and casts each element, the same work the typed loops in the
            // other selectors do. An element that is not an AdSlotConfig throws ClassCastException
            // here.
            for (Object o : sources) {
                AdSlotConfig source = (AdSlotConfig) o;
                totalWeight += source.getWeight();
            }
        }
        
        if (totalWeight == 0) {
            AdLogger.logError("ad", "video未找到任何配置[" + loc
                              + "]",new Exception(""));
            return null;
        }
        int v = requestIndex % totalWeight;
        if (v == 0) {
            v = totalWeight;
        }
        
        Map weightsMap = (Map) videoWeights.get(loc);
        
        if (weightsMap == null || weightsMap.size() <= 0) {
        } else if (weightsMap.containsKey(v)) {
            return (AdSlotConfig) weightsMap.get(v);
        }
        
        // The slot layout here also follows WeightComparatorDesc, matching banner, interstitial,
        // reward, rewardNative and nativeCustom.
        Collections.sort(sources, new WeightComparatorDesc());
        
        weightsMap = new HashMap();
        for (int pos = 0; pos < sources.size(); pos++) {
            AdSlotConfig source = (AdSlotConfig) sources.get(pos);
            if (source != null && source.getWeight() > 0) {
                int offset = weightsMap.size();
                for (int i = 1; i <= source.getWeight(); i++) {
                    weightsMap.put(i + offset, source);
                }
            }
        }
        
        videoWeights.put(loc, weightsMap);
        AdLogger.logDebug("ad", "video platform " + loc + " weight:"
                          + weightsMap);
        
        if (!weightsMap.isEmpty() && weightsMap.containsKey(v)) {
            return (AdSlotConfig) weightsMap.get(v);
        }
        
        AdLogger.logError("ad", "video未找到任何配置[" + loc + "]",
                          new Exception(loc));
        
        return null;
    }

    /**
     * 广告指定来源，配置顺序
     *
     * @param loc
     *            广告位置
     * @param adSlotConfig
     *            上次广告来源
     * @return 广告来源
     */
    public synchronized AdSlotConfig getVideoByKey(String loc,
                                                        AdSlotConfig adSlotConfig) {
        
        if (videoOrders.size() == 0 || !videoOrders.containsKey(loc)) {
            // Like the other successor caches, it is never cleared: once a table exists for loc,
            // every later call reuses it.
            videoOrders.put(loc, buildVideoOrders(loc));
        }
        Map order = (Map) videoOrders.get(loc);
        
        AdLogger.logDebug("ad", "video platform orders:" + order);
        
        if (order == null || order.isEmpty())
            return null;
        
        String lastKey = adSlotConfig.getPlatform() + "&" + adSlotConfig.getAdId();

        // Returns null when the given source's key has no entry, so callers must handle a missing
        // successor.
        return (AdSlotConfig) order.get(lastKey);
    }
}
