/*
 * Virtual machine entry that records its host, whether an I3 instance is installed on it, and a
 * template flag. Its text form is the host name, a colon and the VM name, with a missing host
 * printed as null. Ordering compares that text, so VMs sort by host first.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;

public abstract class VirtualMachine extends Machine implements Comparable<VirtualMachine> {

	protected PhysicalMachine host;
	protected boolean hasI3InstanceInstalled = false;
	protected boolean template;

	public VirtualMachine(String id, String vmName, short cpuCount, AppLogger logger) {
		super(id, vmName, cpuCount, logger);
	}

	public String toString() {
		return host + ":" + name;
	}

	public String getHostName() {
		return (host == null) ? null : host.name;
	}

	public int compareTo(VirtualMachine o) {
		return toString().compareTo(o.toString());
	}

	public void setHost(PhysicalMachine host) {
		this.host = host;
	}

	/**
	 * The I3 name is refreshed only when one was already set and is not empty, and doing so also
	 * marks the machine as known by I3.
	 */
	protected void rename(String name) {
		this.name = name;
		if (i3Name != null && !i3Name.isEmpty()) {
			// if this machine is known by I3, then i3Name should be update
			setI3Name(name);
		}
	}

}
