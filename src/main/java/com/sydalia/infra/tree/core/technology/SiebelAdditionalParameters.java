/*
 * After the base installation list, adds DB_INSTANCE and DB_SERVER, which hold the name of the
 * database instance this instance depends on and the name of that instance's server.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class SiebelAdditionalParameters extends GeneralAdditionalParameters
{
	@Override
	public void handleParameters( Integer instanceId, 
								  HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );

		DbInstance dbInstance = DbInstance.loadById( instanceId, true );
		// If no instance is loaded or it has no dependents, both keys read "N/A"; otherwise only
		// the first dependent's major instance is used. Each row of the same id repeats this
		// lookup.
		if ( dbInstance == null || dbInstance.getDependentMajorInstances().size() <= 0)
		{
			setParameterInAdditionalParameters( instanceId, "DB_INSTANCE", "N/A", additionalParameters );
			setParameterInAdditionalParameters( instanceId, "DB_SERVER", "N/A", additionalParameters );
		}
		else
		{
			DbInstance major = dbInstance.getDependentMajorInstances().getFirst().getMajorInstance();
			setParameterInAdditionalParameters( instanceId, "DB_INSTANCE", major.getName(), additionalParameters );
			setParameterInAdditionalParameters( instanceId, "DB_SERVER", major.getServer().getName(), additionalParameters );
		}
	}
}
