/*
 * Shows the SAP clients detected by EntrySapDetectSystem as a selectable grid stored under
 * "clients". The rows come from that sibling entry's complex parameter. That parameter is
 * registered as the grid default before its row elements are moved into a new "rowset" element.
 * The connections name the number and lang columns that each row carries.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectRowset;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/*
	This entry handles the complex parameter which allows the user to select 
	which "Client" to pick.

	<rowset rowname="clients">
		<row number="002" lang="JP"/>
	</rowset>
*/
public class EntrySapDetectClients extends CollectionEntryDetectRowset {

	public EntrySapDetectClients(SetupProcess p_setupProcess) throws PssInternalException {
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
		// The detector must be in the collection and must have run; otherwise getDetectedClients
		// returns null and no rowset is offered.
		EntrySapDetectSystem l_entry = ((EntrySapDetectSystem) getEntries().getFirstEntryByClass(EntrySapDetectSystem.class));
		ComplexParameter l_complexParameter = l_entry.getDetectedClients();
		if (l_complexParameter != null) {
			//	handle defaults registration for grid
			this.getDefaults().setDefaultValue(l_complexParameter);
			// Detaching the children with removeContent lets them be attached to the new element,
			// which gives the rowset form shown in the class comment.
			return new Element("rowset").addContent(l_complexParameter.toUiXmlFormat().removeContent());
		}
		return null;
	}
	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException {
		// Must list the same columns as EntrySapDetectSystem.handleClients, number and lang, so
		// each detected row lands in the grid.
		DetectorParametersConnections l_conn = new DetectorParametersConnections();
		l_conn.addImmediateConnection("number");
		l_conn.addImmediateConnection("lang");
		l_conn.addComplexConnection("clients");
		return l_conn;
	}
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "clients";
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
