/*
 * Identifies a distribution by type and version, with subclasses supplying only the type. Two IDs
 * are equal when both their type and their version are equal, so a patch and a release with the
 * same version differ.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

import java.io.Serializable;
import java.util.Objects;

public abstract class DistributionID implements Serializable {

	protected DistributionID(Version version) {
		this.version = version;
	}

	public boolean equals(Object that) {
		if (that instanceof DistributionID)
			return equals((DistributionID) that);
		// hashCode below is consistent with this, so hash-based collections see equal IDs as one.
		return super.equals(that);
	}

	public int hashCode() {
		return Objects.hash(getDistributionType(), getVersion());
	}

	/**
	 * Reached only from equals(Object), after the instanceof check.
	 */
	private boolean equals(DistributionID that) {
		if (that == this)
			return true;
		if (that == null)
			return false;
		return ObjectUtilities.equals(getDistributionType(), that.getDistributionType())
				&& ObjectUtilities.equals(getVersion(), that.getVersion());
	}

	public abstract DistributionType getDistributionType();

	public Version getVersion() {
		return version;
	}

	private final Version version;

	/**
	 * Prints the type name followed by the version in brackets.
	 */
	public String toString() {
		return getDistributionType() + "[version=" + version + "]";
	}

	private static final long serialVersionUID = 1L;
}
