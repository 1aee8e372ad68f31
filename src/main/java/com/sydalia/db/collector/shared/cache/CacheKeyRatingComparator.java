/*
 * Orders cache keys by rating, lowest first, and falls back to the keys' natural ordering when
 * ratings match.
 */
package com.sydalia.db.collector.shared.cache;

import java.io.Serializable;
import java.util.Comparator;

public class CacheKeyRatingComparator implements Comparator<CacheKey>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(CacheKey t1, CacheKey t2) {

		// For example, ratings 3 and 1 give 2, so the key rated 1 sorts first. The tie-break by
		// value keeps a TreeSet from treating distinct keys with equal ratings as duplicates.
		int usageComparizon = (int) (t1.getRating() - t2.getRating());
		if (usageComparizon == 0)
				return (t1.compareTo(t2));
		return (usageComparizon);
	
	}
}
