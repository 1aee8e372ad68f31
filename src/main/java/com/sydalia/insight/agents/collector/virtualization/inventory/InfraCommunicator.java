/*
 * Static helpers for exchanges with the infrastructure side. sendRequest logs a request document,
 * sends it to the "in-virtualization-simple" listener over the infra connection alias and returns
 * the reply; retrieveI3KnownVMs builds its "locate-server" request on top of it.
 * doesAnyI3InstanceExistOnVM runs a predefined database query instead. reconfigure waits, then
 * runs the product control command with "-o config".
 */
package com.sydalia.insight.agents.collector.virtualization.inventory;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.shared.util.os.LocalOsDetails;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class InfraCommunicator {

	/**
	 * The reply is returned unchanged after logging, so callers must check for themselves which
	 * elements it contains.
	 */
	public static Document sendRequest(Document requestDoc) throws Exception {
		AppLogger logger = new AppLogger("insight.agents.collector.vcenter");
		logger.fine("request: " + XmlUtility.getDocumentAsString(requestDoc));

		Document resultDoc = E2EUtils.sendToListenerX(Constants.CONNECTION_ALIAS_INFRA_FP, "in-virtualization-simple", requestDoc);

		logger.fine("response: " + XmlUtility.getDocumentAsString(resultDoc));

		return resultDoc;
	}

	/**
	 * Sends one "locate-server" request carrying each VM's original name. Returns a map from
	 * original name to use-name, built from the reply. Null or empty input returns an empty map
	 * without sending anything.
	 */
	public static Map<String, String> retrieveI3KnownVMs(
			Collection<VirtualMachine> servers) throws Exception {
		
		Map<String, String> knownVMs = new HashMap<String, String>();

		if (servers == null || servers.isEmpty()) return knownVMs;

		Element root = new Element("requests");
		Element req = new Element("request");
		req.setAttribute("type", "locate-server");
		root.addContent(req);
		Element serversElm = new Element("servers");
		req.addContent(serversElm);
		
		Iterator iterator = servers.iterator();
		while (iterator.hasNext()) {
			Machine server = (Machine)iterator.next();
			
			Element serverElm = new Element("server");
			serversElm.addContent(serverElm);
			Element origname = new Element("original-name");
			origname.setText(server.getName());
			serverElm.addContent(origname);
		}
		
		Document resultDoc = sendRequest(new Document(root));
		// Assumes the reply root holds a "response" element whose children each carry "use-name"
		// and "original-name".
		root = resultDoc.getRootElement().getChild("response");
		
	    List<Element> serverElms = root.getChildren();
	    for(Element eServer : serverElms) {
			String i3VMName = eServer.getChild("use-name").getText();
			// Entries with an empty use-name are left out, so the map holds only names that came
			// back with a use-name.
			if (i3VMName == null || i3VMName.length() == 0) continue;
			
			knownVMs.put(eServer.getChild("original-name").getText(), i3VMName);
	    }
		
		return knownVMs;
	}
	

	/**
	 * Runs the predefined query GetExistenceOfAnyInstance with the server name as parameter.
	 * Returns true at the first row whose EXIST value parses above zero; no rows, or only zero
	 * values, give false.
	 */
	public static boolean doesAnyI3InstanceExistOnVM(String serverName) throws Exception {
		Hashtable<String , String> params = new Hashtable<String , String>() ;
		boolean exist = false;
		String file="ps_is_predefined_queries.xml";
		params.put("server_name" , serverName) ;
		AppLogger logger = new AppLogger("insight.agents.collector.vcenter");
		
		List<Element> serverElement = E2EDBUtils.executeQueryViaClientRequestor("GetExistenceOfAnyInstance", file , "IS/FP" , params,logger);
		
		Iterator<Element> it =serverElement.listIterator();

		while (it.hasNext())     
		{
			Element e = it.next();
			// EXIST text that is not an integer throws NumberFormatException out of the method.
			int id = Integer.parseInt(e.getChildText("EXIST"));
			if (id > 0) {
				exist = true;
				break;
			}
 
		}	
    return exist;	
  } 
	
	public static void reconfigure() throws Exception {
		AppLogger logger = new AppLogger("insight.agents.collector.vcenter");

		// A fixed 10-second pause comes before the command is run.
		E2EUtils.safeSleep(10000, logger);
		
		LocalOsDetails os = new LocalOsDetails();
		String cmd;
		
		// The two commands differ only in that the Windows form wraps the program path in double
		// quotes.
		if (os.isWindowsMachine()) {
			cmd = new String("\"products/insight/bin/psis_control\" -o config");
		} else {
			cmd = new String("products/insight/bin/psis_control -o config");
		}
		
		logger.fine("running command : " + cmd);
		
		E2EUtils.runCommandLine(cmd, null, null);
	}
}
