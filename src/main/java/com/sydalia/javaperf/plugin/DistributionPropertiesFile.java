/*
 * Property-file persistent object bound to the given file, adding no behaviour of its own.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.PropertyFileBasedPersistentObject;

import java.io.File;

public class DistributionPropertiesFile extends PropertyFileBasedPersistentObject {

	public DistributionPropertiesFile(File file) {
		super(file);
	}
}
