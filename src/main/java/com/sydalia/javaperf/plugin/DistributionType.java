/*
 * Type-safe enumeration of the two distribution kinds, RELEASE and PATCH, whose equality and hash
 * use the name only. findByName scans the values array for an exact name match and returns null
 * when nothing matches.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

public final class DistributionType {

	public static DistributionType findByName(String name) {
		DistributionType value = null;
		for (int ivalue = 0, valueCount = values.length; value == null && ivalue < valueCount; ++ivalue) {
			DistributionType candidate = values[ivalue];
			if (candidate != null && ObjectUtilities.equals(name, candidate.name))
				value = candidate;
		}
		return value;
	}

	private DistributionType(String name, int tag) {
		this.name = name;
		this.tag = tag;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object that) {
		if (that instanceof DistributionType) {
			DistributionType thatType = (DistributionType) that;
			return equals(thatType);
		}
		return super.equals(that);
	}

	public boolean equals(DistributionType that) {
		if (that == this)
			return true;
		if (that == null)
			return false;
		return (name == that.name || (name != null && name.equals(that.name)));
	}

	public String toString() {
		return name;
	}

	private final String name;

	private final int tag;

	public static final DistributionType RELEASE = new DistributionType("RELEASE", 0);

	public static final DistributionType PATCH = new DistributionType("PATCH", 1);

	/**
	 * This must stay declared after the constants, because static fields initialise in textual
	 * order. Declared earlier, it would hold two nulls, which findByName's null check would skip.
	 */
	private static final DistributionType[] values = { RELEASE, PATCH };
}
