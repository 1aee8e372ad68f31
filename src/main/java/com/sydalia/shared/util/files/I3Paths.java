package com.sydalia.shared.util.files;

import java.io.File;

/**
 * Helpers for the paths of the product files.
 */
public class I3Paths
{
	/**
	 * Converts a path to the separators of the local operating system.
	 * Example: on Windows "./products/i3fp/registry" becomes ".\products\i3fp\registry".
	 * @param path a path using '/' or '\' as separator
	 * @return the path with the separator of the local operating system
	 */
	public static String toOsFormat(String path)
	{
		return path.replace('\\', '/').replace('/', File.separatorChar);
	}
}
