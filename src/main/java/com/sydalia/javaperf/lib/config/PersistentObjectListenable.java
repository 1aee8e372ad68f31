/*
 * Registration point for PersistentObjectListener callbacks on a persistent object.
 */
package com.sydalia.javaperf.lib.config;

public interface PersistentObjectListenable {
	public void addConfigurationListener(PersistentObjectListener listener);
}
