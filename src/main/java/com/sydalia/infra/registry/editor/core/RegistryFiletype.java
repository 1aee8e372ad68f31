/*
 * Integer codes for the three kinds of editor tree entry.
 */
package com.sydalia.infra.registry.editor.core;

public class RegistryFiletype {

	public static final int FILE_TYPE_FILE = 0;
	public static final int FILE_TYPE_FOLDER = 1;
	public static final int FILE_TYPE_CONTENT = 2;
}
