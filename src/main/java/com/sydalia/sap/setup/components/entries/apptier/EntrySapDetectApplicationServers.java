/*
 * Shows the application servers found by EntrySapDetectSystem as a grid stored under
 * "app-servers". getRowset takes the detected complex parameter from that sibling entry, registers
 * it as the grid's default and wraps its rows in a new "rowset" element. getConnections maps each
 * row's name, host, routing string and port columns. The scopes repeat the detector's connection
 * inputs.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectRowset;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class EntrySapDetectApplicationServers extends CollectionEntryDetectRowset {

	public EntrySapDetectApplicationServers(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
		addScope("detected-application-server-host-name");
		addScope("app-rout-string");
		addScope("db-system-number");
		addScope("sap-user");
		addScope("sap-encrypted-password");
		addScope("client-id");
		addScope("detected-proxy-id");
	}

	@Override
	protected Element getRowset() throws PssInternalException {
		// Needs an EntrySapDetectSystem in the entry collection; that entry fills the parameter in
		// executeOnServer, so before it runs the getter returns null.
		EntrySapDetectSystem l_entry = ((EntrySapDetectSystem) getEntries().getFirstEntryByClass(EntrySapDetectSystem.class));
		ComplexParameter l_complexParameter = l_entry.getDetectedApplicationServers();
		if (l_complexParameter != null) {
			//	handle defaults registration for grid
			this.getDefaults().setDefaultValue(l_complexParameter);
			// removeContent detaches the row children from the UI XML form, and addContent moves
			// them under the fresh "rowset" element.
			return new Element("rowset").addContent(l_complexParameter.toUiXmlFormat().removeContent());
		}
		// Without a detection result there is no rowset to offer.
		return null;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "app-servers";
	}
	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException {
		// These column names must match the ones EntrySapDetectSystem.handleAppServers used to
		// build the parameter, or the rows will not map onto the grid.
		DetectorParametersConnections l_conn = new DetectorParametersConnections();
		l_conn.addImmediateConnection("name");
		l_conn.addImmediateConnection("host");
		l_conn.addImmediateConnection("routing-str");
		l_conn.addImmediateConnection("port");
		l_conn.addComplexConnection("app-servers");
		return l_conn;
	}
	@Override
	protected boolean isCleanDetectedByDefaultsRequired() throws PssInternalException {
		return true;
	}
    @Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
	    return true;
	}

}
