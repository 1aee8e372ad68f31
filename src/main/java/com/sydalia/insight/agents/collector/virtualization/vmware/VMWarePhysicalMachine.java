/*
 * Physical host in the inventory that also carries vSphere data: the base machine gets the
 * reference's value as its identifier, while the reference and metric ids are kept in a
 * VMWareObject that all four interface methods forward to.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.virtualization.inventory.PhysicalMachine;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfMetricId;

public class VMWarePhysicalMachine extends PhysicalMachine implements VMWareObjectInterface {

	protected VMWareObject obj;
	
	public VMWarePhysicalMachine(String name, short cpu, AppLogger logger,
			ManagedObjectReference mor) {
		super(mor.get_value(), name, cpu, logger);
		obj = new VMWareObject(mor);
	}

	@Override
	public ManagedObjectReference getMor() {
		return obj.getMor();
	}

	@Override
	public void setMor(ManagedObjectReference mor) {
		obj.setMor(mor);
	}

	@Override
	public PerfMetricId[] getMetrics() {
		return obj.getMetrics();
	}

	@Override
	public void setMetrics(PerfMetricId[] metrics) {
		obj.setMetrics(metrics);		
	}
}
