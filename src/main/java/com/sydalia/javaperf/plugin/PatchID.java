/*
 * Distribution ID of type PATCH; equality and hashing come from DistributionID, and COMPARE orders
 * patch IDs by version through Version.COMPARE.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;

public final class PatchID extends DistributionID {

	public PatchID(Version version) {
		super(version);
	}

	public DistributionType getDistributionType() {
		return DistributionType.PATCH;
	}

	public static Comparator COMPARE = new Comparator() {

		public int compare(Object lhs, Object rhs) {
			return compare((PatchID) lhs, (PatchID) rhs);
		}

		public int compare(PatchID lhs, PatchID rhs) {
			return Version.COMPARE.compare(lhs.getVersion(), rhs.getVersion());
		}
	};

	private static final long serialVersionUID = 1L;
}
