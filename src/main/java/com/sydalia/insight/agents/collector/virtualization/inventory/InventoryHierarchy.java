/*
 * Holds one snapshot of the virtual inventory: VMs indexed by id and by name, and hosts by id,
 * with each VM pointing at its host. The I3 methods set flags on a VM and let its host recompute
 * its own status, passing back the host's answer as a boolean. toXml renders hosts with their VMs,
 * and eliminateOrphanVMs drops VMs that have no host.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Verifier;

public class InventoryHierarchy {
	
	/**
	 * Both VM maps are meant to hold the same VMs; eliminateOrphanVMs removes an orphan from both.
	 */
	protected Map<String, VirtualMachine> mapVMIDToVM = new HashMap<String, VirtualMachine>();
	protected Map<String, VirtualMachine> mapVMNameToVM = new HashMap<String, VirtualMachine>();
	protected Map<String, PhysicalMachine> hosts = new HashMap<String, PhysicalMachine>();

	/**
	 * Flags are set before the host check, so a VM without a host stays marked as known but the
	 * call returns false.
	 */
	protected boolean addI3VM(VirtualMachine newI3VM, String i3Name, AppLogger logger) {
		newI3VM.i3Name = i3Name;
		newI3VM.knownByI3 = true;
		newI3VM.hasI3InstanceInstalled = true;
		
		PhysicalMachine host = newI3VM.host;
		if (host == null) {
			logger.fine("Inconsistency in inventory hierarchy! VM '" + i3Name + "' is not mapped to its host.");
			return false;
		}
		
		return host.updateI3StatusOnInsert();
	}
	
	/**
	 * Clears both flags and returns the host's updateI3StatusOnRemove result; the VM must have a
	 * host.
	 */
	protected boolean removeI3VM(VirtualMachine I3VM) {
		I3VM.knownByI3 = false;
		I3VM.hasI3InstanceInstalled = false;
		return I3VM.host.updateI3StatusOnRemove();
	}

	protected boolean removeVM(VirtualMachine vm) {
		return vm.host.removeVM(vm);
	}
	
	/**
	 * Updates both hosts' VM lists and the VM's back-reference; the id and name maps are not
	 * touched, since neither is keyed by host.
	 */
	protected void moveVMtoAnotherHost(VirtualMachine vm, PhysicalMachine oldHost, PhysicalMachine newHost) {
		oldHost.removeVM(vm);
		newHost.addVM(vm);
		vm.host = newHost;
	}
	
	public Element toXml() {
		Element root = new Element("hosts");
		
		for (PhysicalMachine host : hosts.values()) {
			// Machine names become element names; a name that is not a valid XML name is kept in a
			// "name" attribute of a generic element instead.
			Element eHost = newNamedElement(host.name, "host");
			root.addContent(eHost);
			for(VirtualMachine vm : host.vms) {
				Element eVM = newNamedElement(vm.name, "vm");
				eHost.addContent(eVM);
			}
		}
		
		return root;
	}
	
	private static Element newNamedElement(String name, String fallback) {
		if (Verifier.checkElementName(name) == null) {
			return new Element(name);
		}
		Element element = new Element(fallback);
		element.setAttribute("name", name);
		return element;
	}
	
	@Override
	public String toString() {
		return XmlUtility.getContentAsString(toXml());
	}
	
	/**
	 * Removes through the map's iterator so the loop can delete while it walks. Each orphan is
	 * dropped from the id map by its own id.
	 */
	public void eliminateOrphanVMs(AppLogger logger) {
		Iterator<Map.Entry<String,VirtualMachine>> vmIter = mapVMNameToVM.entrySet().iterator();
		Map.Entry <String,VirtualMachine> vmEntry = null;

		while (vmIter.hasNext()) {
			vmEntry = vmIter.next();
			if (vmEntry.getValue().host == null) {
				logger.info("3010705","Orphan VM '" + vmEntry.getKey() + "'  -> eliminated",vmEntry.getKey());
					mapVMIDToVM.remove(vmEntry.getValue().id);
				vmIter.remove();
			}
		}
	}
	
}
