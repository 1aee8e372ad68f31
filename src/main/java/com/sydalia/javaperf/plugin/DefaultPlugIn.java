/*
 * Concrete plug-in that keeps every default lifecycle hook of AbstractPlugIn.
 */
package com.sydalia.javaperf.plugin;

public class DefaultPlugIn extends AbstractPlugIn {

	public DefaultPlugIn() {
	}
}
