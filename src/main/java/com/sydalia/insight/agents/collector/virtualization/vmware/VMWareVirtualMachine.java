/*
 * Inventory entry for a virtual machine that carries VMware data by passing its MOR and metric-id
 * getters and setters to a VMWareObject. That object is built from the MOR given at construction.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.virtualization.inventory.VirtualMachine;
import com.vmware.apputils.version.ExtendedAppUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfMetricId;

public class VMWareVirtualMachine extends VirtualMachine implements VMWareObjectInterface
{
	protected VMWareObject obj;
	
	public VMWareVirtualMachine(ExtendedAppUtil cb, String id, String name, short cpuCount, AppLogger logger, ManagedObjectReference mor)
	{
		super(id,name,cpuCount, logger);
		obj = new VMWareObject(mor);
	}
	
	/**
	 * Same as the other constructor, but also records the name the VM has in I3.
	 */
	public VMWareVirtualMachine(ExtendedAppUtil cb, String id, String name, short cpuCount, AppLogger logger, ManagedObjectReference mor, String i3Name)
	{
		this(cb,id,name,cpuCount, logger, mor);
		this.i3Name = i3Name;
	}

	@Override
	public ManagedObjectReference getMor() 
	{
		return obj.getMor();
	}

	@Override
	public void setMor(ManagedObjectReference mor) 
	{
		obj.setMor(mor);
	}

	@Override
	public PerfMetricId[] getMetrics() 
	{
		return obj.getMetrics();
	}

	@Override
	public void setMetrics(PerfMetricId[] metrics) 
	{
		obj.setMetrics(metrics);
	}
}
