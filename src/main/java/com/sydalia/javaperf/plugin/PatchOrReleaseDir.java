package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.PersistenceException;

import java.io.File;

/**
 * Distribution directories are loaded as a whole rather than entry by entry.
 */
abstract class PatchOrReleaseDir extends DistributionDir {

	protected PatchOrReleaseDir(File dir) {
		super(dir);
	}

	protected void load(File dir) throws PersistenceException {
		super.load(dir);
	}

	protected void load(File dir, String file) throws PersistenceException {
		// Entries of a distribution directory are not loaded individually.
	}
}
