/*
 * Persistent object bound to one distribution directory; concrete subclasses expose it as the
 * Distribution they hold.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject;

import java.io.File;

abstract class DistributionDir extends DirBasedPersistentObject {

	protected DistributionDir(File dir) {
		this.dir = dir;
	}

	protected File getDir() {
		return dir;
	}

	private final File dir;

	abstract Distribution getDistribution();
}
