/*
 * Collects servers, each a name plus a VM flag, and reports them to the infrastructure side in one
 * request tagged with the instance id. install returns whether the reply says the server list
 * changed. Adding a host also adds every VM in its list, and adding a collection of VMs adds the
 * whole host of each VM.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class InstallInstances {
	
	/**
	 * Iteration order of this set decides the order of servers in the request.
	 */
	Set<ToBeInstalled> instances = new HashSet<ToBeInstalled>();
	
	public InstallInstances() {
	}
	
	public InstallInstances(String name, boolean isVM) {
		add(name, isVM);
	}
	
	public InstallInstances(PhysicalMachine host) {
		add(host);
	}
	
	public InstallInstances(Collection<VirtualMachine> vms) {
		add(vms);
	}
	
	public void add(String name, boolean isVM) {
		instances.add(new ToBeInstalled(name, isVM));
	}
	
	/**
	 * The host goes in with isVM false and each of its VMs with isVM true.
	 */
	public void add(PhysicalMachine host) {
		instances.add(new ToBeInstalled(host.name, false));
		
		for (VirtualMachine vmInHost : host.vms) {
			add(vmInHost.name, true);
		}
	}
	
	/**
	 * Each VM contributes its host and all of that host's VMs, not just itself; vm.host must not
	 * be null.
	 */
	public void add(Collection<VirtualMachine> vms) {
		for (VirtualMachine vm : vms) {
			add(vm.host);
		}
	}
	
	/*
	 * Returns if the server list changed
	 */
	public boolean install(long instanceID, boolean addOnly) throws Exception {
		// An add-only call with nothing to add sends nothing and returns false. A full "vm-report"
		// (addOnly false) is still sent with an empty servers list.
		if (addOnly && (instances == null || instances.isEmpty())) return false;

		Element root = new Element("requests");
		Element req = new Element("request");
		if (addOnly) {
			req.setAttribute("type", "vm-report-add");
		} else {
			req.setAttribute("type", "vm-report");			
		}
		root.addContent(req);
		Element eInstanceID = new Element("instance-id");
		eInstanceID.setText(String.valueOf(instanceID));
		req.addContent(eInstanceID);
		Element servers = new Element("servers");
		req.addContent(servers);
		
		for (ToBeInstalled tbi : instances) {
			Element server = new Element("server");
			Element serverName = new Element("server-name");
			serverName.setText(tbi.name);
			server.addContent(serverName);
			Element virtualServer = new Element("is-virtual-server");
			if (tbi.isVM) {
				virtualServer.setText("true");
			} else {
				virtualServer.setText("false");
			}
			server.addContent(virtualServer);
			servers.addContent(server);
		}
		
		Document query = new Document(root);
		
		Document resultDoc = InfraCommunicator.sendRequest(query);

		// A missing root, response or vm-report-servers-list-changed element means "no change".
		// Only the text "true", ignoring case, returns true.
		root = resultDoc.getRootElement();
		if (root == null) {
			return false;
		}
		
		Element response = root.getChild("response");
			if (response == null) {
				return false;
			}
			
			Element changes = response.getChild("vm-report-servers-list-changed");
			if (changes == null) {
				return false;
			}
		
		if (changes.getText().equalsIgnoreCase("true")) {
			return true;
		}

		return false;
	}
}
