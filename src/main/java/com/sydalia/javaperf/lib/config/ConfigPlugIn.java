/*
 * Abstract plug-in that acts as a factory for every configuration view, built from a given file
 * or, for collectors, with no file. Callers reach the active implementation through getInstance.
 */
package com.sydalia.javaperf.lib.config;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

import java.io.File;

public abstract class ConfigPlugIn extends AbstractPlugIn {
	public abstract TomcatServerConfiguration createTomcatServerConfiguration(File server) throws Exception;
	
	public abstract ArchiveAgentConfiguration createArchiveAgentConfiguration(File agent);

	public abstract CollectorConfiguration createCollectorConfiguration(File collector);	

	public abstract CollectorConfiguration createCollectorConfiguration();

	public abstract ServerConfiguration createServerConfiguration(File servers);
	
	public abstract JVMConfiguration createJVMConfiguration(File indepth, String serverPath);
	
	/**
	 * Looks up the plug-in registered under the persistence identifier and casts it, so a
	 * differently typed plug-in there throws ClassCastException.
	 */
	public static ConfigPlugIn getInstance(){
		return (ConfigPlugIn) PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.lib.persistence");
	}
}
