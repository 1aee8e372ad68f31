/*
 * Adds the cluster name and id to each instance of this technology after the base INSTALLATIONS
 * list, and sets EDIT_ALLOWED to false for clustered rows.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class J2eeAdditionalParameters extends GeneralAdditionalParameters
{
	@Override
	public void handleParameters( Integer instanceId, HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		handleClusterParameters( instanceId, columns, additionalParameters, true );
	}
}
