/*
 * Accessors for a managed object reference and its performance metric ids, which
 * VMWarePhysicalMachine forwards to a VMWareObject.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfMetricId;

public interface VMWareObjectInterface {

	public abstract ManagedObjectReference getMor();

	public abstract void setMor(ManagedObjectReference mor);

	public abstract PerfMetricId[] getMetrics();

	public abstract void setMetrics(PerfMetricId[] metrics);
	
}
