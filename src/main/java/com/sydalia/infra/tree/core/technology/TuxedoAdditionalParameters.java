/*
 * Adds a NETWORK flag to the base installation list. It is set to T once any row of the instance
 * carries RegisteredProductInsight.INSTALLATION_NETWORK, and to F otherwise.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class TuxedoAdditionalParameters extends GeneralAdditionalParameters
{
	@Override
	public void handleParameters( Integer instanceId, 
								  HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		// The last argument is used as the stored parameter key.
		addConnectedInstallationParameter(
			instanceId, columns, additionalParameters, RegisteredProductInsight.INSTALLATION_NETWORK, "NETWORK" );
	}
}
