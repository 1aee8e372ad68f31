/*
 * Models one installation directory whose subdirectories become release or patch directory
 * objects. load(File) empties the collected list before delegating to the inherited loading.
 * load(File, String) handles one named entry and keeps it only if it is a directory that
 * createDistributionDir recognises. getDistributionDirs loads again before returning the list, and
 * each step logs enter and leave trace records.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.persistence.DirBasedPersistentObject;
import com.sydalia.javaperf.plugin.lib.persistence.PersistenceException;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;
import com.sydalia.javaperf.util.StringUtilities;

import java.io.File;

class InstalledDir extends DirBasedPersistentObject {

	InstalledDir(File dir) {
		this.dir = dir;
	}

	public boolean equals(Object that) {
		if (that instanceof InstalledDir) {
			InstalledDir thatDir = (InstalledDir) that;
			return equals(thatDir);
		}
		return super.equals(that);
	}

	public boolean equals(InstalledDir that) {
		if (that == this)
			return true;
		if (that == null)
			return false;
		return ObjectUtilities.equals(dir, that.dir);
	}

	protected File getDir() {
		return dir;
	}

	private final File dir;

	protected void load(File dir) throws PersistenceException {
		// Clearing first stops a reload from adding the same distribution directories again next
		// to those from the previous load.
		distributionDirs.clear();
		super.load(dir);
	}

	protected void load(File dir, String file) throws PersistenceException {
		try {
			trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] { "load(java.io.File,java.lang.String)",
					"dir", dir, "file", file });
			// Plain files are skipped; only subdirectories can be distributions.
			File file0 = new File(dir, file);
			if (!file0.isDirectory())
				return;
			DistributionDir distributionDir = createDistributionDir(file0);
			if (distributionDir != null)
				distributionDirs.add(distributionDir);
		} finally {
			trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] { "load(java.io.File,java.lang.String)" });
		}
	}

	/**
	 * The name is split at its first underscore into a type prefix and version text; for example,
	 * PATCH_3.0 gives type PATCH and version 3.0, and so a PatchDir with a PatchID. A name with no
	 * underscore or with an unknown prefix returns null, which load skips.
	 */
	public static DistributionDir createDistributionDir(File dir) {
		DistributionDir distributionDir = null;
		try {
			trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] { "createDistributionDir(java.io.File)",
					"dir", dir });
			DistributionType distributionType = null;
			String distributionTypeName = null;
			Version version = null;
			String name = dir.getName();
			int indexOfUnderscore = name.indexOf("_");
			if (indexOfUnderscore >= 0) {
				distributionTypeName = name.substring(0, indexOfUnderscore);
				version = new Version(name.substring(indexOfUnderscore + 1));
			}
			trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] { "distributionTypeName",
					distributionTypeName });
			if (distributionTypeName != null) {
				// The prefix passes through StringUtilities.upper before the exact, case-sensitive
				// findByName lookup.
				distributionType = DistributionType.findByName(StringUtilities.upper(distributionTypeName));
			}
			trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] { "distributionType", distributionType });
			if (DistributionType.RELEASE.equals(distributionType)) {
				distributionDir = new ReleaseDir(dir, new ReleaseID(version));
			} else if (DistributionType.PATCH.equals(distributionType)) {
				distributionDir = new PatchDir(dir, new PatchID(version));
			}
			trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] { "distributionDir", distributionDir });
		} finally {
			trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] { "createDistributionDir(java.io.File)",
					"return", distributionDir });
		}
		return distributionDir;
	}

	public List getDistributionDirs() throws PersistenceException {
		// load() runs on every call before the list is wrapped.
		load();
		return new List(distributionDirs);
	}

	private final List distributionDirs = new List(DistributionDir.class);

	public String toString() {
		StringBuffer buffer = new StringBuffer("InstalledDir[");
		buffer.append("dir=");
		buffer.append(dir);
		buffer.append(";");
		return buffer.append("]").toString();
	}

	private static final BootstrapTrace trace = BootstrapTrace.getInstance(InstalledDir.class);
}
