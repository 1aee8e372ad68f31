/*
 * Singleton bridge to a native library whose methods are declared native here. The instance is
 * built eagerly, and its constructor loads the library right away. That load either goes by
 * library name through the library search path or by absolute file under the home directory's lib
 * folder, falling back to the name. A failed load is only logged, so the native methods stay
 * unbound.
 */
package com.sydalia.javaperf.lib.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.ConfigManager;

import java.io.File;

public class PreciseLogWrapper {
	
	BootstrapProperties props = BootstrapProperties.getInstance();
	
	private Trace trace = Trace.getInstance(PreciseLogWrapper.class);

	private boolean loaded = false;
	
   	/**
   	 * Instance fields such as props and trace are initialized before the constructor body, so
   	 * loadLogLibrary can use them.
   	 */
   	private static final PreciseLogWrapper instance = new PreciseLogWrapper();

	public static synchronized PreciseLogWrapper getInstance()  {
		return instance;
	}
	
	protected PreciseLogWrapper() {
		loadLogLibrary();
	}

	/**
	 * These calls only work once loadLogLibrary has bound the library; otherwise the JVM throws
	 * UnsatisfiedLinkError when they are invoked.
	 */
	public native void setFilePermissions0(String fileName, int permissions);
	
	public native int getProcessID0();
	
	public native int isProcessRunning0(int processID);
	
	public native long getProcessStartTime0(int processID);
	
	public native long getProcessCPUTime0();
		
	public native double getLWPCPUTime0();
	
	public native long currentTimeMillis0();		
	
	public native void initialize0();
	
	public native void getPlatformMetrics0(double[] metrics);

	protected synchronized void loadLogLibrary() {
		// Guards against a second load; the repeat call only logs and returns.
		if (loaded) {
			trace.log(TraceLevel.ERROR, "alrady loaded");
			return;
		}		
		if (trace.isTraceLevelEnabled(TraceLevel.INFO)) {
			try {
				trace.log(TraceLevel.INFO, "Java version : " + props.getProperty("java.vm.version"));
				trace.log(TraceLevel.INFO, "OS version   : " + props.getProperty("os.version"));				
				trace.log(TraceLevel.INFO, "CPU arch     : " + props.getProperty("sun.arch.data.model"));				
				trace.log(TraceLevel.INFO, "JVM info     : " + props.getProperty("java.vm.info"));				
				trace.log(TraceLevel.INFO, "JVM home     : " + props.getProperty("java.home"));				
			} catch (Throwable t) {}
		}
		String loadByLibNameStr = props.getProperty("indepth.j2ee.loadByLibName", "false");
		// The Boolean constructor yields true only for "true", ignoring case; any other value or a
		// missing property gives false.
		boolean loadByLibName = (new Boolean(loadByLibNameStr)).booleanValue();
		String libName = getLogLibraryName();
		String libFileName = getLogLibraryFileName();
		try {
			if (loadByLibName) {
				if(trace.isTraceLevelEnabled(TraceLevel.INFO)) {
					trace.log(TraceLevel.INFO, 
							  "indepth.j2ee.loadByLibName=true, loading " + libName + " by name");
				}
				System.loadLibrary(libName);
				loaded = true;
			} else {
				if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
					trace.log(TraceLevel.VERBOSE, "trying to load " + libName + " by file name (" + libFileName + ")");
				}
				try {
					System.load(libFileName);
					loaded = true;
				} 
				catch (UnsatisfiedLinkError ule) {
					trace.log(TraceLevel.WARNING, "Error loading" + libName
							+ " by file name " + libFileName
							+ ". trying to load by library name", ule);
					System.loadLibrary(libName);
					loaded = true;
				}
			}
		} catch (UnsatisfiedLinkError ule) {
			// Loading errors end here, leaving loaded false without rethrowing.
			trace.log(TraceLevel.ERROR, "Error loading PreciseLog", ule);
		}
		if (loaded && trace.isTraceLevelEnabled(TraceLevel.INFO)) {
			trace.log(TraceLevel.INFO, libName + " loaded successfuly");
		}
	}

	protected String getLogLibraryFileName() {
		// Uses the platform's naming rule, for example PreciseLog64 becomes libPreciseLog64.so on
		// Linux, under home/lib.
		return ConfigManager.getHomeDirectoryName() 
					+ File.separator + "lib" 
					+ File.separator   
					+ System.mapLibraryName(getLogLibraryName());
	}
    
	protected String getLogLibraryName() {
		String libName = null;
		String arch = props.getProperty("sun.arch.data.model");
		String forced64Bit = props.getProperty("indepth.j2ee.force.64", "false");  
		boolean force64 = (new Boolean(forced64Bit)).booleanValue();
		
		// Forcing wins over detection. Otherwise any architecture value other than "32" (say "64")
		// selects the 64-bit name, and a missing value falls back to PreciseLog.
		if (force64) {
			libName = "PreciseLog64";
			trace.log(TraceLevel.DEBUG, "force loading the 64bit library");
		} else if (arch != null && !arch.equals("32")) {
			libName = "PreciseLog64";
			trace.log(TraceLevel.DEBUG, "jvm identified as a 64 bit version");
		} else {
			libName = "PreciseLog";	
			trace.log(TraceLevel.DEBUG, "jvm identified as a 32 bit version");
		}
		
		return libName;
	}
}
