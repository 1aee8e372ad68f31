/*
 * Builds a "delete-server" request listing inventory names, either for one VM or for a host
 * together with every VM in its list, sends it through InfraCommunicator.sendRequest and reports
 * whether the reply signals failure.
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DeleteServers {
	
	/**
	 * Filled only by the constructors; with the no-argument constructor it stays empty, so delete
	 * returns false without sending anything.
	 */
	List<Machine> servers = new ArrayList<Machine>();
	
	public DeleteServers() {}
	
	public DeleteServers(VirtualMachine vm) {
		servers.add(vm);
	}
	
	public DeleteServers(PhysicalMachine host) {
		servers.add(host);
		servers.addAll(host.vms);
	}
	
	public boolean delete(AppLogger logger) throws Exception {

		if (servers == null || servers.isEmpty()) return false;

		Element root = new Element("requests");
		Element req = new Element("request");
		req.setAttribute("type", "delete-server");
		root.addContent(req);
		Element serversElm = new Element("servers");
		req.addContent(serversElm);
		
		for (Machine server : servers) {
			Element serverElm = new Element("server");
			Element serverNameElm = new Element("server-name");
			serverNameElm.setText(server.getI3Name());
			serverElm.addContent(serverNameElm);
			serversElm.addContent(serverElm);
		}
		
		Document resultDoc = InfraCommunicator.sendRequest(new Document(root));

		// Success is the default: a missing root, error element or code element all return true,
		// and only a code whose text is not "0" (ignoring case) returns false.
		root = resultDoc.getRootElement();
		if (root == null) {
			return true;
		}
		
		Element error = root.getChild("error");
		if (error == null) {
			return true;
		}
		
		Element code = error.getChild("code");
		if (code == null) {
			return true;
		}
		
		if (code.getText().equalsIgnoreCase("0")) {
			return true;
		}
		
		logger.fine("Failed to delete servers");
		return false;
	}
}
