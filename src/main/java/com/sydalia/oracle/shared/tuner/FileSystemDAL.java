/*
 * Base for file data-access classes, holding the target file and buffer size.
 */
package com.sydalia.oracle.shared.tuner;

import java.io.File;

public abstract class FileSystemDAL {
	protected File file;
	protected static final int BUFFER = 2048;
	
	public FileSystemDAL(File file) {
		this.file = file;
	}
}
