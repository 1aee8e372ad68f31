/*
 * Extends the base installation list with an INSIGHT flag and with the names of the linked
 * database instance and its server.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class OaAdditionalParameters extends GeneralAdditionalParameters
{
	@Override
	public void handleParameters( Integer instanceId, 
								  HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		// INSIGHT becomes T once any row of the instance carries
		// RegisteredProductInsight.INSTALLATION_OA, and otherwise stays F.
		addConnectedInstallationParameter(
			instanceId, columns, additionalParameters, RegisteredProductInsight.INSTALLATION_OA, "INSIGHT" );
		
		DbInstance oaInstance = DbInstance.loadById( instanceId, true );
		// If no instance is loaded or it has no dependents, both keys read "None"; otherwise only
		// the first dependent's major instance is used. The lookup runs for every row of the
		// instance and rewrites the same keys each time.
		if ( oaInstance == null || oaInstance.getDependentMajorInstances().size() == 0)
		{
			setParameterInAdditionalParameters( instanceId, "DATABASE_INSTANCE", "None", additionalParameters );
			setParameterInAdditionalParameters( instanceId, "DATABASE_SERVER", "None", additionalParameters );
		}
		else
		{
			DbInstance orInstance = oaInstance.getDependentMajorInstances().getFirst().getMajorInstance();
			setParameterInAdditionalParameters( instanceId, "DATABASE_INSTANCE", orInstance.getName(), additionalParameters );
			setParameterInAdditionalParameters( instanceId, "DATABASE_SERVER", orInstance.getServer().getName(), additionalParameters );
		}
	}
}
