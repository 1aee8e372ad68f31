/*
 * No-argument callback, fired through onConfigEvent by the object it registers with.
 */
package com.sydalia.javaperf.lib.config;

public interface PersistentObjectListener {

	public void onConfigEvent();	
}
