/*
 * Entry point that only obtains the PlugInManager instance and ignores its arguments.
 */
package com.sydalia.javaperf.plugin;

public class Main {

	public Main() {
	}

	public static void main(String[] arguments) throws Exception {
		PlugInManager.getInstance();
	}
}
