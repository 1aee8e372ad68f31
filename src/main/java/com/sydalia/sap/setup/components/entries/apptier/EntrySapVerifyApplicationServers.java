/*
 * Checks the requested "app-servers" against the application servers found by the first
 * EntrySapDetectSystem entry, comparing on the host attribute.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This entry makes sure that the requested application servers are among the detected ones
 * 
 *
 */
public class EntrySapVerifyApplicationServers extends CollectionEntryNoResponse {

	public EntrySapVerifyApplicationServers(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("app-servers");
	}

	@Override
	protected void execute() throws PssInternalException {
		EntrySapDetectSystem entrySapDetectSystem = (EntrySapDetectSystem)getEntries().getFirstEntryByClass(EntrySapDetectSystem.class);
		// When the detection script was not invoked, there is nothing to compare against, so the
		// check is skipped; the same happens below when detection produced no server list.
		if( !entrySapDetectSystem.getIsScriptInvoked()){
			return;
		}
		ComplexParameter detectedApplicationServers = entrySapDetectSystem.getDetectedApplicationServers();
		if( detectedApplicationServers != null){
		// The "host" values of the detected servers are passed as the values allowed for the
		// "host" attribute of the requested servers.
		getParameters().validateCollection("app-servers", true,detectedApplicationServers.getCrossAttributeValues("host"), "host");
		}
	}

}
