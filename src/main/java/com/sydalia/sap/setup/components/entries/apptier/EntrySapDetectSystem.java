/*
 * Runs the "sp-system-detector" script on the SAP server with the connection parameters from
 * setup, then sorts its output. Host and db-server values are rewritten to the names of known
 * servers. Rows under app-servers and clients become complex parameters, which the two grid
 * entries read through the getters. General values become defaults; when the script collection
 * reports that no run was required, fixed literal defaults are stored instead.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.UiResponseFormatter;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.recommend.RecommendBySap;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlFlat;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class EntrySapDetectSystem extends EntrySapRunOnSapServer {
	/*
	 *	Runs the SAP system detection script on the SAP server and stores the
	 *	general results as defaults.
	 *	The detected application servers and clients are kept as complex parameters
	 *	for EntrySapDetectApplicationServers and EntrySapDetectClients.
	 */
	private ComplexParameter m_appServers = null;
	private ComplexParameter m_clients = null;
	/**
	 * Taken from the script collection after invoke; extricateResults uses it to choose between
	 * detected and literal defaults.
	 */
	private boolean m_scriptInvoked;

	public EntrySapDetectSystem(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
		// input parameters
		addScope("detected-proxy-id");
		addScope("sap-system");
		addScope("detected-application-server-host-name");
		addScope("app-rout-string");
		addScope("db-system-number");
		addScope("sap-user");
		addScope("sap-encrypted-password");
		addScope("client-id");

	}

	@Override
	protected void executeOnServer(DbServer p_server) throws PssInternalException {
		// Each input key is filled from a setup parameter listed in the constructor's scope. For
		// example, routing-string comes from app-rout-string, and the password goes through
		// addPasswordLine.
		ScriptInput l_input = new ScriptInput();
		l_input.setAutoInput(false);
		l_input.addLine("default-app-server", this.getParameters().getParameterValue("detected-application-server-host-name", true));
		l_input.addLine("routing-string", 	this.getParameters().getParameterValue("app-rout-string", true));
		l_input.addLine("system-number", 	this.getParameters().getParameterValue("db-system-number", true));
		l_input.addLine("username", 		this.getParameters().getParameterValue("sap-user", true));
		l_input.addPasswordLine("password", this.getParameters().getParameterValue("sap-encrypted-password", true));
		l_input.addLine("client-id", this.getParameters().getParameterValue("client-id", true));
		
		ScriptCollection l_script = new ScriptCollection(this.getSetupProcess(), "sp-system-detector", l_input, p_server);
		l_script.setOldStdoutFormat(true, true);
		l_script.invoke();

		LinkedList<ScriptResult> l_results = l_script.getScriptResults();
		//	resolve detected host names to known servers
		locateServers(l_results);
        
		// Read after locateServers has rewritten host values; when it is false, extricateResults
		// ignores the general output and stores fixed values.
		m_scriptInvoked = l_script.isRunScriptRequired();
		
		//	Process the results; fitting the different pieces in the correct places.
		extricateResults(l_results);
	}
	
	/**
	 * For each detect result whose name ends in "/host" or "/db-server", looks the value up with a
	 * ServerLocator on the setup proxy. If a server is found, the value becomes that server's
	 * name; otherwise the raw detected value stays. Other results are left as they are.
	 */
	private void locateServers(LinkedList<ScriptResult> p_results) throws PssInternalException {
        Iterator<ScriptResult> l_iter = p_results.iterator();
        while (l_iter.hasNext()) {
        	ScriptResult l_element = l_iter.next();
        	if (l_element instanceof ScriptResultDetect) {
        		ScriptResultDetect l_detectElement = (ScriptResultDetect) l_element;
        		String l_key = l_detectElement.getDetectedName();
        		String l_srvName = l_detectElement.getDetectedValue();
    			if (l_key.endsWith("/host") || l_key.endsWith("/db-server")) {
    				//		resolve server name to a known server
    				ServerLocator l_locator = new ServerLocator(
    						l_srvName, 
    						l_srvName, 
    						0, 
    						true, 
    						false, 
    						true, 
    						true, 
    						this.getSetupProcess().getProxy());
    				DbServer l_foundServer = l_locator.locate();
    				if (l_foundServer != null) {
    					l_detectElement.setDetectedValue(l_foundServer.getName());
    				}
    			}
        	}
        }		
	}
	private void extricateResults(LinkedList<ScriptResult> p_results) throws PssInternalException {
		/*
		 *	The results are returned under products/i3fp/install/properties:
		 *	app-servers and clients hold rows, which are kept as complex parameters
		 *	for EntrySapDetectApplicationServers and EntrySapDetectClients;
		 *	general holds single values, which are stored as defaults.
		 */
		handleAppServers(p_results);
		// Both row sets are built from the full result list before the general section is
		// flattened.
		handleClients(p_results);

		Defaults defaults = this.getDefaults();
		//		Flatten the results and pick up the general properties.
		Element l_generalProperties = UiResponseFormatter.createXmlResult(p_results);
		// XmlFlat reaches the general node by path. Its children feed the defaults by name; for
		// example, child db-type feeds detected-db-type and child sap-ver feeds detected-sap-ver.
		l_generalProperties = new XmlFlat(l_generalProperties).getElement("products/i3fp/install/properties/general");

		
		if (m_scriptInvoked){
			//	use the detected values
			defaults.setDefaultValue("db-server", 		l_generalProperties.getChildText("db-server"));
			defaults.setDefaultValue("detected-db-type", 		l_generalProperties.getChildText("db-type"));
			defaults.setDefaultValue("detected-db-server", 	l_generalProperties.getChildText("detected-db-server"));
			defaults.setDefaultValue("detected-is-sa", 		l_generalProperties.getChildText("is-sa"));
			defaults.setDefaultValue("detected-sap-ver", 		l_generalProperties.getChildText("sap-ver"));
			defaults.setDefaultValue("detected-rfc-destination", 		l_generalProperties.getChildText("rfc-destination"));
		}
		else {
			//	dummy up some entries 
			defaults.setDefaultValue("db-server", "DBSERVER");
			defaults.setDefaultValue("detected-db-type", RecommendBySap.simulateRecommendDb(getSetupProcess().getProxy()));
			defaults.setDefaultValue("detected-db-server", "DBSERVER");


			defaults.setDefaultValue("detected-is-sa", false);
			defaults.setDefaultValue("detected-sap-ver", "620");
			defaults.setDefaultValue("detected-rfc-destination", "saphost1_H47_00");
		}
	}
	
	/**
	 * Builds the app-servers complex parameter from the results under the app-servers properties
	 * path, mapping the name, host, routing-str and port columns. EntrySapDetectApplicationServers
	 * declares the same columns.
	 */
	private void handleAppServers(LinkedList<ScriptResult> p_results) throws PssInternalException {
		DetectorParametersConnections l_conn = new DetectorParametersConnections();
		l_conn.addImmediateConnection("name");
		l_conn.addImmediateConnection("host");
		l_conn.addImmediateConnection("routing-str");
		l_conn.addImmediateConnection("port");
		//	collect the rows under the app-servers path
		m_appServers = new ComplexParameter("app-servers", p_results, "/products/i3fp/install/properties/app-servers/", null, l_conn);
	}
	/**
	 * Builds the clients parameter in the same way from the clients path, with number and lang
	 * columns, which match EntrySapDetectClients.
	 */
	private void handleClients(LinkedList<ScriptResult> p_results) throws PssInternalException {
		DetectorParametersConnections l_conn = new DetectorParametersConnections();
		l_conn.addImmediateConnection("number");
		l_conn.addImmediateConnection("lang");
		//	collect the rows under the clients path
		m_clients = new ComplexParameter("clients", p_results, "/products/i3fp/install/properties/clients/", null, l_conn);
	}
	
	public ComplexParameter getDetectedApplicationServers() {
		return m_appServers;
	}
	public ComplexParameter getDetectedClients() {
		return m_clients;
	}
	public boolean getIsScriptInvoked(){
		return m_scriptInvoked;
	}
	@Override
	public void setDone(boolean p_done, boolean p_simulation) {
		if (p_simulation)
			return;
		super.setDone(p_done, p_simulation);
	}
}
