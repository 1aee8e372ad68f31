/*
 * Gathers the distributions under a list of installation directories and sorts them into releases
 * and patches. The constructor does all the work once: it resolves each path, collects every
 * directory's distribution directories into one set, then splits their distributions by class. The
 * lookup methods later only search these sets.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.collection.Set;

import java.io.File;

class InstalledDirs {

	InstalledDirs(File home, String[] installedDirs) {
		for (int i = 0, installedDirCount = (installedDirs != null ? installedDirs.length : 0); i < installedDirCount; ++i) {
			File dir = new File(installedDirs[i]);
			// Relative entries are resolved against home and made absolute.
			if (!dir.isAbsolute())
				dir = new File(home, installedDirs[i]).getAbsoluteFile();
			this.installedDirs.add(new InstalledDir(dir));
		}
		// This second pass reads elements[i] by position, relying on the first loop having added
		// exactly one InstalledDir per entry, in the same order.
		for (int i = 0, installedDirCount = (installedDirs != null ? installedDirs.length : 0); i < installedDirCount; ++i) {
			// getDistributionDirs declares PersistenceException while this constructor declares
			// nothing, so that exception must be unchecked and escapes construction.
			distributionDirs.addAll(((InstalledDir) this.installedDirs.elements[i]).getDistributionDirs());
		}
		Iterator distributionDirIterator = distributionDirs.iterator();
		while (distributionDirIterator.next()) {
			DistributionDir distributionDir = (DistributionDir) distributionDirIterator.get();
			Distribution distribution = distributionDir.getDistribution();
			if (distribution instanceof Release) {
				releases.add(distribution);
			} else if (distribution instanceof Patch) {
				patches.add(distribution);
			}
		}
	}

	public List getDistributionDirs() {
		return new List(distributionDirs);
	}

	public List getReleases() {
		return new List(releases);
	}

	/**
	 * Linear search returning the first release the iterator meets whose ID matches, or null if
	 * none does; getPatch works the same way.
	 */
	public Release getRelease(ReleaseID releaseID) {
		Release release = null;
		Iterator releaseIterator = releases.iterator();
		while (release == null && releaseIterator.next()) {
			Release candidate = (Release) releaseIterator.get();
			if (candidate != null && candidate.matchesByReleaseID(releaseID))
				release = candidate;
		}
		return release;
	}

	public List getPatches() {
		return new List(patches);
	}

	public Patch getPatch(PatchID patchID) {
		Patch patch = null;
		Iterator patchIterator = patches.iterator();
		while (patch == null && patchIterator.next()) {
			Patch candidate = (Patch) patchIterator.get();
			if (candidate != null && candidate.matchesByPatchID(patchID))
				patch = candidate;
		}
		return patch;
	}

	private final List installedDirs = new List(InstalledDir.class);

	private final Set distributionDirs = new Set(DistributionDir.class);

	private final Set releases = new Set(Release.class);

	private final Set patches = new Set(Patch.class);

	public String toString() {
		StringBuffer buffer = new StringBuffer("InstalledDirs[");
		buffer.append("installedDirs=");
		buffer.append(installedDirs);
		buffer.append(";");
		return buffer.append("]").toString();
	}
}
