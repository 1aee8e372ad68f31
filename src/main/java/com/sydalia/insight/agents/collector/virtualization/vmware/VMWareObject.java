/*
 * Holds a vSphere managed object reference and the performance metric ids chosen for it, with
 * plain getters and setters; metrics stays null until setMetrics is called.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfMetricId;

public class VMWareObject {

	protected ManagedObjectReference mor;
	protected PerfMetricId[] metrics;

	public VMWareObject(ManagedObjectReference mor) {
		this.mor = mor;
	}

	public ManagedObjectReference getMor() {
		return mor;
	}

	public void setMor(ManagedObjectReference mor) {
		this.mor = mor;
	}

	public PerfMetricId[] getMetrics() {
		return metrics;
	}

	public void setMetrics(PerfMetricId[] metrics) {
		this.metrics = metrics;
	}
	
	
	
}
