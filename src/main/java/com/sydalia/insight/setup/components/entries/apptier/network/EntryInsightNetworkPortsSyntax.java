package com.sydalia.insight.setup.components.entries.apptier.network;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Syntax check of the network ports that never asks anything or does any work.
 */
public class EntryInsightNetworkPortsSyntax extends CollectionEntryNoResponse {

	public EntryInsightNetworkPortsSyntax(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);

		//add scopes
		addScope( "install-network" );
		addScope( "network-ports" );
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		
		//if not mandatory by default
		if (!super.isMandatory()) return false;
		
		//if network is not supported
		if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(getSetupProcess())) return false;
		
		//if network is not enabled
		if (!getSetupProcess().getParameters().getParameterValueAsBoolean( "install-network", true )) return false;
		
		//if no required by network installation
		if (!RegisteredProductInsight.TYPE_NETWORK.isNetworkPortsRequired(getSetupProcess())) return false;
		
		// Every path returns false, so execute never goes past its guard.
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {

		//do not execute if not mandatory
		if (!isMandatory()) return;
		
	}

}
