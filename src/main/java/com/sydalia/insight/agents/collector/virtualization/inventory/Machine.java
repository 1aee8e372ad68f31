/*
 * Base data for every inventory machine: an id, a name, a CPU count, the name it carries in I3 and
 * a flag saying whether I3 knows it. The constructor starts the flag false, and setI3Name raises
 * it. Subclasses also write the flag directly.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;

public abstract class Machine {

	protected String id;
	protected short cpuCount;
	protected String name;

	protected String i3Name;
	protected boolean knownByI3;

	protected AppLogger logger;
	
	public Machine(String id, String name, short cpuCount, AppLogger logger) {
		this.id = id;
		this.name = name;

		this.logger = logger;

		knownByI3 = false;
		this.cpuCount = cpuCount;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public String getI3Name() {
		return i3Name;
	}
	
	public void setCpuCount(short cpuCount) {
		this.cpuCount = cpuCount;
	}
	
	protected void setI3Name(String name) {
		this.i3Name = name;
		knownByI3(true);
	}

	protected void knownByI3(boolean knownByI3) {
		this.knownByI3 = knownByI3;
	}
	
	public boolean knownByI3() {
		return knownByI3;
	}
}
