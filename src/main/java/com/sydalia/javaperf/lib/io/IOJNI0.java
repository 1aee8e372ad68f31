package com.sydalia.javaperf.lib.io;

/**
 * I/O layer 0: the operations the I/O plug-in hands to native code.
 */
public interface IOJNI0 {

	/**
	 * Set unix-like access permissions on the specified file.
	 * 
	 * @param filePath
	 *            path of file
	 * @param permissions
	 *            permission to set
	 */
	void setFilePermissions(String filePath, int permissions);
}
