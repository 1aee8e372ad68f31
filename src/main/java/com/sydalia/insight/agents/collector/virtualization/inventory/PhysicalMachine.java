package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A host and the set of VMs placed on it; ordering is by host name only.
 */
public abstract class PhysicalMachine extends Machine implements Comparable<PhysicalMachine> {

	// contains the VMs that run on this host
	protected Set<VirtualMachine> vms;
	
	public PhysicalMachine(String id, String hostName, short cpuCount, AppLogger logger) {
		super(id, hostName, cpuCount, logger);
		this.vms = new HashSet<VirtualMachine>();
	}

	/**
	 * Returns whether the host is still I3-relevant after the VM is gone.
	 */
	protected boolean removeVM(VirtualMachine vm) {
		vms.remove(vm);
		return updateI3StatusOnRemove();
	}

	// a machine is removed, is the machine still known to I3
	protected boolean updateI3StatusOnRemove() {
		// Only a host already known by I3 can lose that status here; otherwise returns false.
		if (knownByI3) {
			boolean isStillI3Relevant = hasI3InstanceInstalled();
			if (!isStillI3Relevant) {
				knownByI3 = false;
				// since no instance is installed on this host, all its VMs could be removed from I3
				for (VirtualMachine vm : vms) {
					vm.knownByI3 = false;
				}
			}
			return isStillI3Relevant;
		}
		return false;
	}

	// when adding a VM, it may happen that an instance is installed on this VM, then this host is also known by i3
	protected boolean updateI3StatusOnInsert() {
		// Returns true only when the host changes from unknown to known; an already known host
		// returns false.
		if (!knownByI3) {
			boolean isI3Relevant = hasI3InstanceInstalled();
			if (isI3Relevant) {
				knownByI3 = true;
				// since an instance is installed on this host, all its VMs should also be updated
				for (VirtualMachine vm : vms) {
					vm.knownByI3 = true;
				}
			}
			return isI3Relevant;
		}
		return false;
	}

	// an instance is installed in one of the VMs that run on this host?
	protected boolean hasI3InstanceInstalled() {
		Iterator<VirtualMachine> iter = vms.iterator();

		while (iter.hasNext()) {
			VirtualMachine vm = iter.next();
			if (vm.hasI3InstanceInstalled) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int compareTo(PhysicalMachine o) {
		return name.compareTo(o.name);
	}

	public Set<VirtualMachine> getVMs() {
		// The live set is returned, so callers' changes bypass the I3 status updates.
		return vms;
	}

	public void addVM(VirtualMachine vm) {
		// The VM must be in the set before the status check, since the check scans vms.
		vms.add(vm);
		if (knownByI3) {
			vm.knownByI3 = true;
		}
		updateI3StatusOnInsert();
	}
	
}
