/*
 * Validates the collected "install-network" answer and applies its effects without asking anything
 * itself. It is mandatory only when the base class says so and the network type supports the
 * current setup process. execute first validates the flag as a boolean, then requires the
 * installed focal component, mirrors the flag into "install-insight" for an OA listener, and
 * rejects unsupported web server types. isScopeExist adds the form mode and web type scopes that
 * these steps read.
 */
package com.sydalia.insight.setup.components.entries.apptier.network;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;

public class EntryInsightNetworkAddonValidate extends CollectionEntryNoResponse {

	public EntryInsightNetworkAddonValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);

		//add scopes
		addScope( "install-network" );
		addScope( "detected-proxy-id" );
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		
		if (!super.isMandatory()) return false;
		
		return RegisteredProductInsight.TYPE_NETWORK.isNetworkSupported(getSetupProcess());
	}
	
	@Override
	protected CollectionEntryPriority getPriority()
			throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected boolean isScopeExist(boolean isMandatoryMode) throws PssInternalException {
		// "oa-form-mode" is removed and re-added only for OA processes, so the scope follows the
		// current process type on each call.
		removeScope( "oa-form-mode" );
				
		if (getSetupProcess() instanceof SetupProcessTierOa) {
			addScope( "oa-form-mode" );
		}
		
		if (getSetupProcess() instanceof SetupProcessTierWeb) {
			addScope( "web-type" );
		}
		
		return super.isScopeExist( isMandatoryMode );
	}

	/**
	 * Boolean validation runs before the helpers because each of them reads "install-network" as a
	 * required boolean.
	 */
	@Override
	protected void execute() throws PssInternalException {

		//get parameters
		Parameters parameters = getParameters();

		//validate existing
		parameters.validateBoolean( "install-network", true );
		
		//verify insight focal installed
		verifyInsightFocalInstalled();
		
		//handle defaults
		handleDefaultsForOa();
		
		//handles for web
		handleWeb();

	}

	/**
	 * Throws InfraException 11302 only when network is enabled, the process is web, and the web
	 * server type reports network unsupported; a disabled add-on passes with any web type.
	 */
	private void handleWeb() throws PssInternalException {

		//skip disabled
		if (!getParameters().getParameterValueAsBoolean( "install-network", true )) return;

		//check relevant for web
		if (!(getSetupProcess() instanceof SetupProcessTierWeb)) return;
		
		//get web type
		Parameters parameters = getParameters();
		CollectorInstallConfiguration configuration = CollectorInstallConfiguration.getInstance();

		//check allowed
		if (configuration.getWebServerType(parameters).isNetworkSupported(parameters)) return;
		
		//alert unallowed
		throw new InfraException(11302, "network addon not supported for this web");
		
	}

	/**
	 * For OA in listener mode, copies install-network into both the default and the current value
	 * of "install-insight"; for example, install-network=false sets install-insight to false.
	 */
	private void handleDefaultsForOa() throws PssInternalException {

		//if oa only
		if (!(getSetupProcess() instanceof SetupProcessTierOa)) return;
		
		//get install network
		boolean installInsight = getParameters().getParameterValueAsBoolean( "install-network", true );
		
		//get oa form mode
		String oaFormMode = getParameters().getParameterValue( "oa-form-mode", true );
		// Servlet and other form modes return here and leave "install-insight" unchanged.
		if (!OaFormMode.LISTENER.equals(oaFormMode) ) return;
				
		getDefaults().setDefaultValue( "install-insight", installInsight, true );
		getParameters().setParameter( "install-insight", installInsight );
		
	}

	/**
	 * When network is requested but the focal component is missing from the proxy, the
	 * required-component error is raised through EntryRequiredComponent naming focal as needed by
	 * network.
	 */
	private void verifyInsightFocalInstalled() throws PssInternalException {

		//skip disabled network
		if (!getParameters().getParameterValueAsBoolean( "install-network", true )) return;
		
		//check for installed focal
		if (RegisteredProductInsight.TYPE_FOCAL.isInstalled( getSetupProcess().getProxy() )) return;
		
		//ask to install
		EntryRequiredComponent.provideError(RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TYPE_NETWORK);
		
	}
	

}
