/*
 * Recommends a SAP system for a process that also implements
 * InterfaceSetupProcessWithSapInterpoint. Nothing is recommended when a SAP instance for the same
 * system already exists behind the process's proxy. The interface supplies the names of the
 * process's own parameters. Their values are read from the process and copied under fixed SAP
 * parameter names. The application server value becomes the recommended server and the system name
 * becomes the instance name.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.applications.core.saperp.InterfaceSetupProcessWithSapInterpoint;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.installers.InstallerInstanceSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendSap extends RecommendAbstract {
	public static final int RESOURCE = 11248;

	public RecommendSap(SetupProcessTier process) throws PssInternalException {

		// Set before the start check, so it takes effect even if the constructor returns there.
		setLocateServer(true);

		if (!isRecommendStartAllowed(process)) 
			return;

		// The process must also implement the interpoint interface; otherwise this cast throws
		// ClassCastException.
		InterfaceSetupProcessWithSapInterpoint sapInterpoint = (InterfaceSetupProcessWithSapInterpoint) process;
		
		String parameterServer = sapInterpoint.getParameterNameApplicationServer();
		String server = process.getParameters().getParameterValue(parameterServer, true);

		String parameterSystem = sapInterpoint.getParameterNameSystemName();
		String sapSystem = process.getParameters().getParameterValue(parameterSystem, true);
	
		if (isSapSystemInstalled(sapSystem, process.getProxy()))
			return;

		setRecommendData(process.getDbInstance(), RegisteredProductSap.TECHNOLOGY_SAP, server, sapSystem, getParameters(process));
		
	}

	private boolean isSapSystemInstalled(String sapSystemToAdd, DbProxy proxy) throws PssInternalException {
		// Compares the SAP system string of each SAP instance loaded for this proxy. The first
		// exact match stops the recommendation.
		for (DbInstance sapInstance : DbInstances.loadByTechnology(proxy, RegisteredProductSap.TECHNOLOGY_SAP, true)) {
			String sapSystemCurrent = InstallerInstanceSap.getSapSystem(sapInstance);
			if (sapSystemCurrent.equals(sapSystemToAdd))
				return true;
		}
		
		return false;
	}

	private Parameters getParameters(SetupProcessTier process) throws PssInternalException {
		InterfaceSetupProcessWithSapInterpoint sapInterpoint = (InterfaceSetupProcessWithSapInterpoint) process;
		
		Parameters parameters = new Parameters();
		// Each call maps a fixed SAP name to the value of the process parameter named by the
		// interpoint. For example, "sap-system" receives the same value the constructor used as
		// the instance name.
		setParameter(parameters, process, "client-id",	sapInterpoint.getParameterNameClientId());
		setParameter(parameters, process, "default-app-server", sapInterpoint.getParameterNameApplicationServer());
		setParameter(parameters, process, "db-system-number", sapInterpoint.getParameterNameSystemNumber());
		setParameter(parameters, process, "sap-system", sapInterpoint.getParameterNameSystemName());
		setParameter(parameters, process, "sap-user", sapInterpoint.getParameterNameSapUser());
		setParameter(parameters, process, "sap-encrypted-password", sapInterpoint.getParameterNameSapEncryptedPassword());
		
		return parameters;
	}

	private void setParameter(Parameters parameters, SetupProcessTier process, String sapParameterName, String parameterNameInterpoint) throws PssInternalException {
		// Looks up the process value under the interpoint's parameter name and stores it under the
		// SAP name, so the two names can differ.
		String value = process.getParameters().getParameterValue(parameterNameInterpoint, true);
		parameters.setParameter(sapParameterName, value);
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return RESOURCE;
	}

}
