package com.sydalia.javaperf.plugin;

import static org.junit.Assert.*;

import com.sydalia.javaperf.lib.io.IOPlugIn;

import java.io.File;

import org.junit.Test;

/**
 * The site's installed Java performance release (products/j2ee/installed/release_9.6.3.000): the
 * plug-in manager finds its plug-in folders and builds each plug-in from the class its
 * plugin.properties names.
 */
public class InstalledReleaseTest {

	@Test
	public void pluginManagerLoadsThePlugInsTheReleaseNames() throws Exception {
		// the home the programs are started with, unless an earlier test of this JVM set one
		if (System.getProperty("indepth.j2ee.home") == null)
			System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());

		assertTrue(PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.lib.io") instanceof IOPlugIn);
		assertTrue(PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.plugin") instanceof DefaultPlugIn);
		// the collector's plug-in is not part of the release
		assertNull(PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.j2c"));
	}
}
