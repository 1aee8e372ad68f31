/*
 * Handles registry and database cleanup for a VMware vCenter instance and the VM instances that
 * depend on it. Registry add and edit do nothing, and removal deletes the registry path that
 * SetupProcessTierVmware gives for this process. Uninstall and database removal both walk the
 * vCenter's dependent minor instances first and then hand over to the base class. Uninstall keeps
 * VMs whose technology supports historical data.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.virtualization.core.InformDelayedServers;
import com.sydalia.insight.setup.components.processes.SetupProcessTierVmware;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerInstanceVc extends InstallerInstance
{
	public InstallerInstanceVc(SetupProcess pSetupProcess) throws PssInternalException
	{
		super(pSetupProcess);
	}

	@Override
	protected void registryAdd() throws PssInternalException {	}
	
	@Override
	protected void registryEdit() throws PssInternalException {	}

	@Override
	protected void registryRemove() throws PssInternalException
	{
		// delete data from registry
		RegistryWrapper.delete(getInstanceRegistryPath(), getSetupProcess());
	}
	
	private String getInstanceRegistryPath() throws PssInternalException
	{
		return SetupProcessTierVmware.getRegistryInstance(getSetupProcess());
	}

	@Override
	protected String getInstanceVendor() throws PssInternalException
	{
		return "VMWARE";
	}
	

	
	// override function so we will be able to remove all vm instances correctly
	@Override
	protected void doUninstall() throws PssInternalException 
	{
		// Passing true keeps history-capable VMs and only turns their monitoring off, before the
		// base uninstall runs.
		removeMinorInstances(true);
		
		super.doUninstall();
	}
	
	@Override
	protected void dbRemove() throws PssInternalException 
	{
		// Passing false removes every dependent VM whatever its history support, before the base
		// database removal.
		removeMinorInstances(false);

		super.dbRemove();
	}

	// the function will remove the minor vms and inform their servers.
	// when requested, vms that support history are not removed; only their monitoring is disabled.
	private void removeMinorInstances(boolean pCheckShowHistoricalDataSupported) throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		
		DbInstance vmWareVcInstance = process.getDbInstance();

		InformDelayedServers informServers = new InformDelayedServers();
		
		for (DbInstanceDependency dependVm: vmWareVcInstance.getDependentMinorInstances())
		{
			DbInstance currVmInstance = dependVm.getMinorInstance();
			
			// With the check on, a VM whose technology supports historical data stays as an
			// unmonitored instance and is updated; with the check off, or for any other VM, the
			// else branch removes it.
			if (pCheckShowHistoricalDataSupported == true && currVmInstance.getTechnologyCode().isShowHistoricalDataSupported())
			{
				currVmInstance.setMonitored(false);
				currVmInstance.update();
			}
			else
			{
				UiMessage progressMessage = new UiMessage(17736, "removing VM");
				progressMessage.setParameter("server", currVmInstance.getServer().getName());
				GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), progressMessage);

				// unlink instance
				dependVm.delete();
				
				// remove instance
				EntityInstance currVmEntityInstance = new EntityInstance(currVmInstance);
				// The removal is given the shared informServers object, so every removed VM feeds
				// the one collector that is flushed after the loop.
				currVmEntityInstance.remove(true, informServers);
			}
		}

		// Runs once after the loop, with the process's proxy id, even when the vCenter had no
		// dependent instances.
		informServers.syncAndInform(getSetupProcess().getProxy().getId());
	}
}
