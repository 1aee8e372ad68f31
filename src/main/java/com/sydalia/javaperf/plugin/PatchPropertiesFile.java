/*
 * Property-file persistent object used for a patch's patch.properties; it adds nothing to its base
 * class.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.PropertyFileBasedPersistentObject;

import java.io.File;

public class PatchPropertiesFile extends PropertyFileBasedPersistentObject {

	public PatchPropertiesFile(File file) {
		super(file);
	}
}
