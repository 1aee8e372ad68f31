/*
 * Adds the cluster name and id without touching EDIT_ALLOWED, and for clustered rows also adds the
 * physical cluster id and name.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class OracleAdditionalParameters extends GeneralAdditionalParameters
{
	@Override
	public void handleParameters( Integer instanceId, HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		handleClusterParameters( instanceId, columns, additionalParameters, false );
		
		// A non-cluster row writes neither physical key, so values left by an earlier clustered
		// row of the same instance remain.
		if ( isCluster( columns ) )
		{
			String physicalId = columns.get( "CLUSTER_PHYSICAL_ID" );
			String physicalName = columns.get( "CLUSTER_PHYSICAL_NAME" );
			
			setParameterInAdditionalParameters( instanceId, "CLUSTER_PHYSICAL_ID", physicalId, additionalParameters );
			setParameterInAdditionalParameters( instanceId, "CLUSTER_PHYSICAL_NAME", physicalName, additionalParameters );
		}
		
	}
}
