package com.sydalia.javaperf.lib.io;

import com.sydalia.javaperf.lib.util.PreciseLogWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * I/O Layer 0 plug-in
 */
class PlugInIOJNI0 implements IOJNI0 {

	private PreciseLogWrapper wrapper = null;
	/**
	 * Read once when the class loads. Only the exact string "true" enables native calls, and it is
	 * the default.
	 */
	private static String use_native = System.getProperty("indepth.j2ee.useNative", "true");

	/** instance of this plug-in (created after use_native is initialized) */
	private static final PlugInIOJNI0 instance = new PlugInIOJNI0();

	/**
	 * @return instance of this plug-in
	 */
	public static PlugInIOJNI0 getInstance() {
		return instance;
	}
	
	PlugInIOJNI0()
	{
		// When native calls are disabled, wrapper stays null.
		if(use_native.equals("true"))
			wrapper = PreciseLogWrapper.getInstance();

	}

	/**
	 * Set unix-like access permissions on the specified file.
	 * 
	 * @param filePath
	 *            path of file
	 * @param permissions
	 *            permission to set
	 */

	public void setFilePermissions(String filePath, int permissions) {
		// With native calls disabled, only a debug trace is written and the file is left
		// unchanged. A null wrapper also skips the call silently.
		if(use_native.equals("true"))
		{
			if (wrapper != null)
				wrapper.setFilePermissions0(filePath,permissions);
		}
		else 
			Trace.getInstance(PlugInIOJNI0.class).log(TraceLevel.DEBUG, "@@@@ setFilePermissions0 called @@@@@ ");
			
	}
}
