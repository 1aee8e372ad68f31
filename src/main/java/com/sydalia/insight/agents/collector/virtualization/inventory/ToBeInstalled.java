/*
 * Pairs a machine name with whether that machine is virtual.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

class ToBeInstalled {
	String name;
	boolean isVM;

	ToBeInstalled(String name, boolean isVM) {
		this.name = name;
		this.isVM = isVM;
	}
}
