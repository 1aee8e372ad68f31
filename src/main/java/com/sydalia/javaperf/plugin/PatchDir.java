/*
 * Patch directory laid out as a patch.properties file and a plugins subdirectory; the constructor
 * binds both before creating the Patch that refers back to it.
 */
package com.sydalia.javaperf.plugin;

import java.io.File;

class PatchDir extends PatchOrReleaseDir {

	PatchDir(File dir, PatchID patchID) {
		super(dir);
		patchPropertiesFile = new PatchPropertiesFile(new File(dir, "patch.properties"));
		plugInDirs = new PlugInDirs(new File(dir, "plugins"));
		// Created last, so the patch never sees this directory with its properties file or plug-in
		// directories unset.
		patch = new Patch(this, patchID);
	}

	Distribution getDistribution() {
		return patch;
	}

	public Patch getPatch() {
		return patch;
	}

	PatchPropertiesFile getPatchPropertiesFile() {
		return patchPropertiesFile;
	}

	PlugInDirs getPlugInDirs() {
		return plugInDirs;
	}

	private final PatchPropertiesFile patchPropertiesFile;

	private final PlugInDirs plugInDirs;

	private final Patch patch;
}
