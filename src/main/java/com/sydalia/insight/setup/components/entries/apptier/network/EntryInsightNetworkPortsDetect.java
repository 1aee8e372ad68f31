/*
 * Proposes a default value for the "network-ports" list parameter, which the user may then edit.
 * For a SetupProcessTierOracle process the default is the single configured "oracle-port". For an
 * OA process with "install-insight" true in listener mode, it uses the ports of the detected real
 * instance from the EntryInsightOaRealInstance entry. In all other cases no default is set.
 */
package com.sydalia.insight.setup.components.entries.apptier.network;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.entries.apptier.oa.EntryInsightOaRealInstance;
import com.sydalia.insight.setup.components.entries.apptier.oa.OaDetectedInstance;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightNetworkPortsDetect extends CollectionEntryDetectList {

	public EntryInsightNetworkPortsDetect(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);

		//add scopes
		if (setupProcess instanceof SetupProcessTierOracle) {
			// The scopes mirror the branches in handleDefaults, with SetupProcessTierOracle tested
			// first in both places so a process that matches both takes the single-port path.
			addScope( "oracle-port" );
		} else if (setupProcess instanceof SetupProcessTierOa) {
			addScope( "oa-real-instance-name" );
			addScope( "install-insight" );
			addScope( "oa-form-mode" );
		}
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		
		ComplexParameter detectedPorts = null;
		
		// An oracle-port of 1521, for example, yields the one-entry default "port=1521".
		if (getSetupProcess() instanceof SetupProcessTierOracle) {
			//get port
			String port = getParameters().getParameterValue( "oracle-port", true );
		
			//set default list
			detectedPorts = new ComplexParameter("network-ports", "port=" + port);

		} else if (getSetupProcess() instanceof SetupProcessTierOa) {
			
			boolean isInstalled = getParameters().getParameterValueAsBoolean( "install-insight", true );
			// No default is proposed when the OA add-on is not being installed.
			if (!isInstalled) return;
			
			String oaFormMode = getParameters().getParameterValue( "oa-form-mode", true );
			
			// The form mode string is resolved to its OaFormMode before comparing, so only
			// listener mode reads detected instance ports.
			if (new FactoryOaFormMode().getByName(oaFormMode).equals(OaFormMode.LISTENER)) {
				// The EntryInsightOaRealInstance entry must already be in this collection, because
				// the cast and the getDetectedInstance lookup both depend on it.
				EntryInsightOaRealInstance detectEntry = (EntryInsightOaRealInstance) getEntries().getFirstEntryByClass( EntryInsightOaRealInstance.class );
				//get real instance name
				String realName = getParameters().getParameterValue( "oa-real-instance-name", true );
				
				//get data
				OaDetectedInstance detectedInstance = detectEntry.getDetectedInstance( realName );
				// The list is built from the detected instance's ports under the "port" key.
				detectedPorts = new ComplexParameter("network-ports", "port", detectedInstance.getPorts());
			}
		}
		
		//set ports
		if (detectedPorts != null) {
			getDefaults().setDefaultValue( detectedPorts );
		}
	}
	

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "network-ports";
	}

	@Override
	protected boolean isAllowEditChange() {
		// Lets the user change the proposed port list.
		return true;
	}

}
