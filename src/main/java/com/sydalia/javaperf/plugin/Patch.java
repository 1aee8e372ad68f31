/*
 * A patch distribution backed by its PatchDir, whose patch.properties lists required, optional and
 * obsolete patch versions and target release versions. The package-private methods that return IDs
 * parse those lists. The matching add methods let other code attach the resolved Patch objects,
 * which the public getters return.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;
import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

public final class Patch extends Distribution {

	/**
	 * Orders patches by PatchID through PatchID.COMPARE, which compares versions; the Object
	 * overload throws ClassCastException for arguments that are not Patch.
	 */
	public static Comparator COMPARE_BY_RELEASEID = new Comparator() {

		public int compare(Object lhs, Object rhs) {
			return compare((Patch) lhs, (Patch) rhs);
		}

		public int compare(Patch lhs, Patch rhs) {
			return PatchID.COMPARE.compare(lhs.getPatchID(), rhs.getPatchID());
		}
	};

	Patch(PatchDir patchDir, PatchID patchID) {
		this.patchDir = patchDir;
		this.patchID = patchID;
	}

	public DistributionType getDistributionType() {
		return DistributionType.PATCH;
	}

	public DistributionID getDistributionID() {
		return patchID;
	}

	public PatchID getPatchID() {
		return patchID;
	}

	public boolean matchesByPatchID(PatchID patchID) {
		return ObjectUtilities.equals(this.patchID, patchID);
	}

	private final PatchID patchID;

	PatchDir getPatchDir() {
		return patchDir;
	}

	private final PatchDir patchDir;

	/**
	 * Each comma-separated entry of patch.required.patches becomes a PatchID; a null array from
	 * toArray yields an empty list.
	 */
	List getRequiredPatchIDs() {
		List patchIDs = new List(PatchID.class);
		String versionsProperty = patchDir.getPatchPropertiesFile().getProperty("patch.required.patches");
		String[] versions = StringUtilities.toArray(versionsProperty, ',', true);
		for (int i = 0, versionCount = (versions != null ? versions.length : 0); i < versionCount; ++i) {
			patchIDs.add(new PatchID(new Version(versions[i])));
		}
		return patchIDs;
	}

	/**
	 * Only fills the list that getRequiredPatches returns; matching IDs to Patch objects is left
	 * to the caller.
	 */
	void addRequiredPatch(Patch patch) {
		requiredPatches.add(patch);
	}

	public List getRequiredPatches() {
		return new List(requiredPatches);
	}

	private final List requiredPatches = new List(Patch.class);

	/**
	 * Same parsing as getRequiredPatchIDs, reading patch.optional.patches.
	 */
	List getOptionalPatchIDs() {
		List patchIDs = new List(PatchID.class);
		String versionsProperty = patchDir.getPatchPropertiesFile().getProperty("patch.optional.patches");
		String[] versions = StringUtilities.toArray(versionsProperty, ',', true);
		for (int i = 0, versionCount = (versions != null ? versions.length : 0); i < versionCount; ++i) {
			patchIDs.add(new PatchID(new Version(versions[i])));
		}
		return patchIDs;
	}

	void addOptionalPatch(Patch patch) {
		optionalPatches.add(patch);
	}

	public List getOptionalPatches() {
		return new List(optionalPatches);
	}

	private final List optionalPatches = new List(Patch.class);

	/**
	 * Same parsing, reading patch.obsolete.patches.
	 */
	List getObsoletePatchIDs() {
		List patchIDs = new List(PatchID.class);
		String versionsProperty = patchDir.getPatchPropertiesFile().getProperty("patch.obsolete.patches");
		String[] versions = StringUtilities.toArray(versionsProperty, ',', true);
		for (int i = 0, versionCount = (versions != null ? versions.length : 0); i < versionCount; ++i) {
			patchIDs.add(new PatchID(new Version(versions[i])));
		}
		return patchIDs;
	}

	void addObsoletePatch(Patch patch) {
		obsoletePatches.add(patch);
	}

	public List getObsoletePatches() {
		return new List(obsoletePatches);
	}

	private final List obsoletePatches = new List(Patch.class);

	/**
	 * Same parsing of patch.target.releases, but it builds ReleaseID objects instead of PatchIDs.
	 */
	List getTargetReleaseIDs() {
		List releaseIDs = new List(ReleaseID.class);
		String versionsProperty = patchDir.getPatchPropertiesFile().getProperty("patch.target.releases");
		String[] versions = StringUtilities.toArray(versionsProperty, ',', true);
		for (int i = 0, versionCount = (versions != null ? versions.length : 0); i < versionCount; ++i) {
			releaseIDs.add(new ReleaseID(new Version(versions[i])));
		}
		return releaseIDs;
	}

	/**
	 * Reaches the plug-in directories of the patch's plugins subdirectory through PatchDir.
	 */
	List getPlugInDirs() {
		return patchDir.getPlugInDirs().getPlugInDirs();
	}
}
