/*
 * Abstract manager that builds an InventoryHierarchy through the subclass's fill and keeps it and
 * the remote server list in step as VMs are renamed, moved, removed or added. get creates the
 * hierarchy on first use and refresh rebuilds it later; both call create, which fills the
 * snapshot, marks the VMs the remote side knows and sends a full report. Each event method sends
 * delete or add requests and calls InfraCommunicator.reconfigure once the remote list changed.
 * Name validation, exclusion patterns and CPU counts read the same hierarchy.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerfCounter;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.sydalia.shared.util.setup.Recommend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class InventoryManager {

	/**
	 * Stays null until the first get, and refresh does nothing while it is null. refresh and swap
	 * replace it as a whole.
	 */
	private InventoryHierarchy inventoryHierarchy;
	
	protected ConnectionManager cm;
	protected AppLogger logger;
	protected PerformanceManagerInterface perfManager;
	protected long InstanceID;

	/**
	 * Held around creation in get and rebuild in refresh, so only one create runs at a time for a
	 * given manager.
	 */
	protected  Object lock = new Object();

	/**
	 * Static, so every manager in the JVM shares it: while any one of them is refreshing, refresh
	 * on another returns at once.
	 */
	static boolean refreshInProgress = false;
	
	public InventoryManager(	ConnectionManager cm, 
								PerformanceManagerInterface perfManager, 
								VCInsightInstanceInfo instInfo, 
								AppLogger logger) {
		this.cm = cm;
		this.perfManager = perfManager;
		this.logger = logger;
		this.InstanceID = instInfo.getInstanceID();
	}
	
	public void init() throws Exception {
	}
	
	/**
	 * The unlocked check lets concurrent callers skip instead of waiting, and the check is
	 * repeated under the lock. The finally block resets the flag even when create throws, leaving
	 * the previous hierarchy in place.
	 */
	public void refresh() throws Exception {
		// ignore first startup 
		if (inventoryHierarchy == null) return;
	
		if (refreshInProgress) {
			return; 
		}
	    
		synchronized (lock) {
			if (refreshInProgress == false) {
				refreshInProgress = true;
				try {
					inventoryHierarchy = create();
				} finally {
					refreshInProgress = false;
				}
			}
		
		}
		
	}
	
	public void renameVM(String oldName, String newName) throws Exception {
		VirtualMachine vm = getVMbyNameWithVariations(oldName);
		if (vm == null) return;
		
		// A VM marked known but without an instance is deleted remotely and added back under the
		// new name as a VM. If the delete fails, the VM is not renamed at all.
		if (vm.knownByI3 && !vm.hasI3InstanceInstalled) {
			
			// If there's no i3 instance on that server, we can delete it 
			// and create a new one with the new vm name.
			
			DeleteServers ds = new DeleteServers(vm);
			if (ds.delete(logger)) {
				vm.rename(newName);
				InstallInstances ii = new InstallInstances(newName, true);
				ii.install(InstanceID, true);
				InfraCommunicator.reconfigure();
			}
			return;
		}
		
		vm.rename(newName);
		if (vm.hasI3InstanceInstalled) {
			// If there is an I3 instance on the VM we cannot delete it (which is dangerous) nor are we going
			// to rename the farm nodes accordingly (which is not as easy).
		}
	}

	/**
	 * Moves a VM to the host with the given id and adjusts the remote list first. Unknown VM
	 * names, unknown host ids and moves to the same host do nothing.
	 */
	public void moveVM(String vmName, String newHostID) throws Exception {
		InventoryHierarchy ih = get();
		
		VirtualMachine vm = getVMbyNameWithVariations(ih, vmName);
		
		boolean reconfigure = false;
		
		if (vm == null) return;
		
		PhysicalMachine oldHost = vm.host;
		PhysicalMachine newHost = ih.hosts.get(newHostID);
		
		// Compared by reference; a null new host (unknown id) is ignored.
		if (newHost == null || oldHost == newHost) return;
		
		// DeleteServers(oldHost) lists the old host and every VM still in its list; this VM is
		// still there at this point.
		if (!oldHost.hasI3InstanceInstalled()) {
			DeleteServers ds = new DeleteServers(oldHost);
			reconfigure = ds.delete(logger) || reconfigure;
		}
		
		// Only two cases act. An unknown VM moving to a known host is added under vmName. A known
		// VM moving to an unknown host either gets the new host added (it has an instance) or
		// loses its status and is deleted. The new host is reported before the VM moves, so that
		// request lists only its current VMs.
		if (!vm.knownByI3 && newHost.knownByI3) {
			vm.i3Name = vmName;
			InstallInstances ii = new InstallInstances(vmName, true);
			reconfigure = ii.install(InstanceID, true) || reconfigure;
		} else if (vm.knownByI3 && !newHost.knownByI3) {
			if (vm.hasI3InstanceInstalled) {
				InstallInstances ii = new InstallInstances(newHost);
				reconfigure = ii.install(InstanceID, true) || reconfigure;
			} else {
				ih.removeI3VM(vm);
				DeleteServers ds = new DeleteServers(vm);
				reconfigure = ds.delete(logger) || reconfigure;
			}
		}
		
		// The local move comes after the remote requests, so an exception above leaves the
		// snapshot unchanged.
		ih.moveVMtoAnotherHost(vm, oldHost, newHost);
		
		if (reconfigure) {
			InfraCommunicator.reconfigure();
		}
	}
	
	public void removeVM(String vmName, boolean onlyI3Remove) throws Exception {
		InventoryHierarchy ih = get();
		
		VirtualMachine vm = getVMbyNameWithVariations(ih, vmName);
		if (vm == null) return;
		
		// onlyI3Remove clears just the I3 flags; otherwise the VM is taken off its host. A true
		// result deletes only the VM remotely, while false deletes the host and the VMs left in
		// its list.
		boolean isHostStillI3Relevant = onlyI3Remove ? ih.removeI3VM(vm) : ih.removeVM(vm);
		DeleteServers ds = null;
		
		if (isHostStillI3Relevant) {
			ds = new DeleteServers(vm);
		} else {
			ds = new DeleteServers(vm.host);
			
		}
		
		if (ds.delete(logger)) {
			InfraCommunicator.reconfigure();
		}
	}

	public void addI3VM(String vmName, String sourceServerId) throws Exception {
		InventoryHierarchy ih = get();

		VirtualMachine vm = getVMbyNameWithVariations(ih, vmName);
		// A VM not found in this inventory leads to a recommendation record carrying the reporting
		// server's id instead.
		if (vm == null) {
			Recommend recommend = new Recommend((int)InstanceID, "vm-server", "vm-server", "VC", 11286);
			recommend.setAdditionalParameter("source-server-id", sourceServerId);
			recommend.add();
			logger.fine("Recommended to install another vCenter agent.");
			return;
		}
		
		// The host and all its VMs are reported only when adding this VM made the host relevant.
		boolean isHostBecameI3RelevantOnInsert = ih.addI3VM(vm, vmName, logger);
		if (isHostBecameI3RelevantOnInsert) {

			InstallInstances ii = new InstallInstances(vm.host);
			
			if (ii.install(InstanceID, true)) {
				// server list changed: reconfigure the agent
				InfraCommunicator.reconfigure();
			}
		}
	}

	public Collection<PhysicalMachine> getHosts() throws Exception {
		InventoryHierarchy ih = get();

		// Callers get a read-only view here; the overload below returns the live values
		// collection.
		return Collections.unmodifiableCollection(ih.hosts.values());
	}

	public Collection<PhysicalMachine> getHosts(InventoryHierarchy ih) throws Exception {
		return ih.hosts.values();
	}

	public VirtualMachine getVMbyID(String id) throws Exception {
		InventoryHierarchy ih = get();
		return getVMbyID(ih, id);
	}

	public VirtualMachine getVMbyID(InventoryHierarchy ih, String id) throws Exception {
		
		return ih.mapVMIDToVM.get(id);
	}
	
	public VirtualMachine getVMbyNameWithVariations(String name) throws Exception {
		InventoryHierarchy ih = get();
		return getVMbyNameWithVariations(ih, name);
	}
	
	/**
	 * Tries the name as given, then lower case, then upper case. For example, stored "web01" is
	 * found from "WEB01" on the second lookup, but a stored mixed-case key like "WebSrv" matches
	 * only when given exactly.
	 */
	public VirtualMachine getVMbyNameWithVariations(InventoryHierarchy ih, String name) throws Exception {
	
		VirtualMachine inventoryVM = ih.mapVMNameToVM.get(name);
		if (inventoryVM == null) {
			inventoryVM = ih.mapVMNameToVM.get(name.toLowerCase());
			if (inventoryVM == null) {
				inventoryVM = ih.mapVMNameToVM.get(name.toUpperCase());
			}
		}

		return inventoryVM;
	}
	
	public String getNameByID(String id, String type) throws Exception {
		InventoryHierarchy ih = get();
		return getNameByID (ih, id, type);
	}
	
	public String getNameByID(InventoryHierarchy ih, String id, String type) throws Exception {
		
		Machine machine = getMachine(ih, id, type);

		return machine == null ? null : machine.getName();
	}
	
	public boolean isEmpty() throws Exception {
		InventoryHierarchy ih = get();
		return ih.hosts.isEmpty();
	}

	public void addVM(VirtualMachine vm) throws Exception {
		InventoryHierarchy ih = get();
		addVM(ih, vm);
	}

	/**
	 * Indexes the VM by id and by name only, without attaching it to a host; a later VM with the
	 * same id or name replaces the earlier entry.
	 */
	public void addVM(InventoryHierarchy ih, VirtualMachine vm) throws Exception {
		ih.mapVMIDToVM.put(vm.getID(), vm);
		ih.mapVMNameToVM.put(vm.getName(), vm);
	}

	public void addHost(PhysicalMachine host) throws Exception {
		InventoryHierarchy ih = get();
		addHost(ih, host);
	}

	public void addHost(InventoryHierarchy ih, PhysicalMachine host) throws Exception {
		ih.hosts.put(host.id, host);
	}

	/**
	 * Looks up the instance named after the VM plus "VM" on this manager's server. Tries the name
	 * as given, lower case, upper case and finally the VM's i3Name. For example, "Web01" tries
	 * "Web01VM", "web01VM" and "WEB01VM"; 0 means none matched.
	 */
	public long retrieveI3InstanceIdByName(String sInstanceName) throws Exception {
		long instId = 0;
		
		BasicConfigurationManager confManager = BasicConfigurationManager.getConfManagerInstance();
		String sServerName =  confManager.instances().getByID(InstanceID).getServerName();
			
		instId = confManager.instances().getIDByName(sServerName, sInstanceName + "VM");
		if (instId == 0) {
			instId = confManager.instances().getIDByName(sServerName, sInstanceName.toLowerCase() + "VM");
			if (instId == 0) {
				instId = confManager.instances().getIDByName(sServerName, sInstanceName.toUpperCase() + "VM");
			}
		}
		
		if (instId == 0) {
			VirtualMachine inventoryVM = getVMbyNameWithVariations(sInstanceName);
			if (inventoryVM != null && inventoryVM.i3Name != null && !inventoryVM.i3Name.isEmpty()) {
				instId = confManager.instances().getIDByName(sServerName, inventoryVM.i3Name + "VM");
			}
		}
		
		if (instId == 0) {
			logger.fine("failed to get id for " + sServerName + sInstanceName);
		}
		
		return instId;
	}
	
	/**
	 * Subclasses populate hosts and VMs here; create reads mapVMNameToVM straight afterwards.
	 */
	protected abstract void fill(InventoryHierarchy ih) throws Exception;

	
	/**
	 * The first caller to reach the lock with the field still null runs create; later callers
	 * return the stored hierarchy without locking.
	 */
	protected InventoryHierarchy get() throws Exception {
		if (inventoryHierarchy != null) return inventoryHierarchy;
		
	    synchronized (lock)	    {
		    if (inventoryHierarchy == null) {
				inventoryHierarchy = create();
			}
	    }
	    	    
	    return inventoryHierarchy;
	}
	
	/**
	 * After filling, asks the remote side which VMs it knows, marks them and sends a full
	 * "vm-report" of their hosts and VMs. When none are known, the report goes out with an empty
	 * server list.
	 */
	protected InventoryHierarchy create() throws Exception {
		InventoryHierarchy ih = new InventoryHierarchy();
		fill(ih); 

		InstallInstances ii = new InstallInstances(filterI3KnownVMs(ih, ih.mapVMNameToVM.values()));
		if (ii.install(InstanceID, false)) {
			InfraCommunicator.reconfigure();
		}
		
		return ih;
	}
	
	/**
	 * Synchronized on this object rather than on lock, so it does not exclude get or refresh.
	 */
	protected synchronized void swap(InventoryHierarchy ih) {
		inventoryHierarchy = ih;
		logger.fine("The inventory is swapped.");
	}

	/**
	 * True when any configured exclusion pattern matches anywhere in the name (find, not matches);
	 * for example, a pattern "test" excludes "prod-test-01". Errors reading the configuration are
	 * printed and count as no match.
	 */
	protected boolean isExcluded(String Name) {
		boolean matched = false;
		try {
			VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);
			
			for (Pattern regEx : instInfo.excludeServers) {
				Matcher matcher = regEx.matcher(Name);
				boolean userMatched = matcher.find();
				if (userMatched) {
					matched = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matched;
	}

	/**
	 * Sends all VMs in one locate request and maps each returned name back to this hierarchy,
	 * marking it with its use-name. A returned name that cannot be found there throws. Empty input
	 * is returned as-is without a request.
	 */
	protected Collection<VirtualMachine> filterI3KnownVMs(InventoryHierarchy ih, Collection<VirtualMachine> vms) throws Exception {
		if (vms.isEmpty()) {
			logger.fine("No VMs to update");
			return vms;
		}

		Collection<VirtualMachine> filteredVMs = new HashSet<VirtualMachine>();
		Map<String, String> i3knownVMs = InfraCommunicator.retrieveI3KnownVMs(vms);
		
		for (Map.Entry<String,String> entry : i3knownVMs.entrySet()) {
			VirtualMachine inventoryVM = getVMbyNameWithVariations(ih, entry.getKey());
			if (inventoryVM == null) {
				throw new Exception("Inventory inconsistency for server '" + entry.getKey() + "'!!!");
			}
			
			ih.addI3VM(inventoryVM, entry.getValue(), logger);
			filteredVMs.add(inventoryVM);
		}

		return filteredVMs;
	}
	
	protected void setCPUCount(String id, String type,Integer value) throws Exception {
		InventoryHierarchy ih = get();
		setCPUCount(ih, id, type, value);
	}
	
	protected void setCPUCount(InventoryHierarchy ih, String id, String type,Integer value) throws Exception {
		
		Machine machine = getMachine(ih, id, type);
		
		if (machine == null) return;
		// The Integer is narrowed to short, so values above 32767 wrap; for example, 40000 is
		// stored as -25536.
		machine.cpuCount = value.shortValue();
	}
	
	protected short getCPUCount(String id, String type) throws Exception {
		InventoryHierarchy ih = get();
		return getCPUCount(ih, id, type);
	}

	protected short getCPUCount(InventoryHierarchy ih, String id, String type) throws Exception {
		Machine machine = getMachine(ih, id, type);
		
		// An unknown id reads as a CPU count of 0.
		if (machine == null) return 0;
		return machine.cpuCount;
	}
	

	
	/**
	 * A valid name is non-empty, does not end with ".", has no single quote, and uses only ASCII
	 * letters, digits and the allowed special characters. For example, "esx-01.lab" passes, while
	 * "esx_01" and "esx01." fail.
	 */
	protected boolean validateServerName(String serverName) {
		if (isValidBasic(serverName) == false) return false;
		if (isValidChars(serverName, getValidSpecialChars()) == false) return false;
		
		return true;
	}
	
	
	private static boolean isValidBasic(String name) {
		if (name.length() == 0) return false;
		if (name.endsWith(".")) return false;
		if (name.indexOf("'") != -1) return false;		// single quote
		
		return true;
	}
	
	private boolean isValidChars(String serverName, List<Character> validSpecialChars) {
		for (int i=0; i<serverName.length(); i++) {
			char currentChar = serverName.charAt(i);
			if (validChar(currentChar, validSpecialChars) == false) return false;
		}
		
		return true;
	}
	
	
	private boolean validChar(char c, List<Character> validSpecialChars) {

		if (isLetter(c)) return true;
		if (isDigit(c)) return true;
		
		// When getValidSpecialChars returns null, any character that is not a letter or digit is
		// accepted.
		if (validSpecialChars == null) return true;
			
		return isSpecial(c, validSpecialChars);
	}
	
	/**
	 * The default set is '-' and '.'; subclasses can override it to widen or narrow
	 * validateServerName.
	 */
	protected List<Character> getValidSpecialChars() {
		List<Character> chars = new ArrayList<Character>();
		chars.add('-');
		chars.add('.');
		return chars;
	}
	
	
	/**
	 * Only ASCII letters count, so accented letters make a name invalid.
	 */
	private boolean isLetter(char c) {
		return ((c <= 'z') && (c >= 'a')) || ((c <= 'Z') && (c >= 'A'));
	}
	
	private boolean isDigit(char c) {
		return  ((c <= '9') && (c >= '0'));
	}

	private boolean isSpecial(char c, List<Character> validSpecialChars) {
		return validSpecialChars.indexOf(c) != -1;
	}

	private Machine getMachine(InventoryHierarchy ih, String id, String type) throws Exception{
		// PerfCounter.Type.valueOf throws IllegalArgumentException for an unknown type name. Any
		// type other than VirtualMachine is looked up among the hosts.
		if (PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine)) {
			VirtualMachine VM= ih.mapVMIDToVM.get(id);
		    return VM;
		}
		else {
			PhysicalMachine Host = ih.hosts.get(id);
			return Host;
	}

   }
	protected void eliminateOrphanVMs(InventoryHierarchy ih) {
		ih.eliminateOrphanVMs(logger);
	}
}
