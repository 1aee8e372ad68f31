package com.sydalia.javaperf.lib.io;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

/**
 * JavaPerf Plug-In to handle I/O
 * 
 */
public class IOPlugIn extends AbstractPlugIn {

    /** I/O JNI (Layer 0) */
    private IOJNI0 ioJNI0;
    
    /**
     * @return this plug-in
     */
    public static IOPlugIn getInstance() {
        
        // The cast assumes the plug-in registered under this name is an IOPlugIn.
        return (IOPlugIn) PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.lib.io"); 
    }

	/**
	 * @return associated I/O JNI (Layer 0)
	 */
	public IOJNI0 getIOJNI0() {
		// The default is looked up on each call and never stored, so setIOJNI0(null) goes back to
		// the shared PlugInIOJNI0.
		IOJNI0 io = ioJNI0;
		if (io == null) {
			io = PlugInIOJNI0.getInstance();
		}
		return io;
	}

	/**
	 * override to associate your own I/O JNI
	 * 
	 * @param jni
	 *            I/O JNI (Layer 0)
	 */
	public void setIOJNI0(IOJNI0 jni) {
		ioJNI0 = jni;
	}

    /**
     * Set unix/linux file permissions
     * 
     * @param filePath
     *            path of file to work on
     * @param permissions
     *            unix/linux-like permission integer value
     */
    public void setFilePermissions(String filePath, int permissions) {        
        // This always goes through getIOJNI0, so any replacement set with setIOJNI0 is used.
        getIOJNI0().setFilePermissions(filePath, permissions);
    }
}
