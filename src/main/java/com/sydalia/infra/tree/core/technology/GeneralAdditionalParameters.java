/*
 * Turns one installation row of an instance into entries of a shared map keyed by instance id, and
 * gives subclasses the helpers they build on. Subclasses call super.handleParameters first and
 * then add their own keys. Every write goes through setParameterInAdditionalParameters. Later rows
 * for the same instance therefore add to, or overwrite, the same Parameters entry.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashMap;

public class GeneralAdditionalParameters
{
	public static final String INSTALLATIONS = "INSTALLATIONS";
	
	/* 
	 * General Instance Parameters
	 */
	
	public void handleParameters( Integer instanceId, HashMap< String, String > columns,
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		String installationCode = columns.get( "INSTALLATION_CODE" );
		// Each row adds a leading comma, so rows with codes A and then B give ",A,B". A null
		// INSTALLATION_CODE appends the text "null", as Java string concatenation does.
		String installations = "";
		
		Parameters parameters = additionalParameters.get( instanceId );
		if ( parameters != null )
		{
			String existing = parameters.getParameterValue( INSTALLATIONS, false );
			if ( existing != null )
			{
				installations = existing;
			}
		}
		
		installations += "," + installationCode;
		
		setParameterInAdditionalParameters( instanceId, INSTALLATIONS, installations, additionalParameters );
	}

	protected void setParameterInAdditionalParameters( Integer instanceId, 
													   String parameterName, 
													   boolean parameterValue,
													   HashMap< Integer, Parameters > additionalParameters) throws PssInternalException
	{
		setParameterInAdditionalParameters( instanceId, parameterName, Boolean.toString(parameterValue), additionalParameters );
	}
	
	/**
	 * Creates and registers an empty Parameters for the instance the first time any key is
	 * written, so callers need not check for the entry themselves.
	 */
	protected void setParameterInAdditionalParameters( Integer instanceId, 
													   String parameterName, 
													   String parameterValue,
													   HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		Parameters parameters = additionalParameters.get( instanceId );
		if ( parameters == null )
		{
			parameters = new Parameters();
			additionalParameters.put( instanceId, parameters );
		}
		
		parameters.setParameter( parameterName, parameterValue );
	}
	
	protected void addConnectedInstallationParameter( Integer instanceId, 
													  HashMap< String, String > columns,
													  HashMap< Integer, Parameters > additionalParameters, 
													  InstallationCode installationType,
													  String guiName ) throws PssInternalException
	{
		// The flag is set to F only when the key is absent, and the check below only ever writes
		// T. Once any row of the instance matches installationType, the flag stays T whatever the
		// row order.
		Parameters parameters = additionalParameters.get( instanceId );
		if ( parameters == null || parameters.getParameter( guiName, false ) == null )
		{
			setParameterInAdditionalParameters( instanceId, guiName, "F", additionalParameters );
		}
		
		String installationCode = columns.get( "INSTALLATION_CODE" );
		if (  installationCode != null )
		{
			if ( installationType.equals( installationCode ) )
			{
				setParameterInAdditionalParameters( instanceId, guiName, "T", additionalParameters );
			}
		}
	}
	
	protected void handleClusterParameters( Integer instanceId, 
											HashMap< String, String > columns,
											HashMap< Integer, Parameters > additionalParameters, 
											boolean handleEditAllowed ) throws PssInternalException
	{
		// A non-cluster row writes an empty name instead of skipping the key, so each row
		// overwrites both CLUSTER_NAME and CLUSTER_ID. CLUSTER_ID is copied from the row as it is
		// and may be null.
		String clusterName = "";
		
		if ( isCluster( columns ) )
		{
			clusterName = columns.get( "CLUSTER_NAME" );

			if ( handleEditAllowed )
			{
				// Only false is ever written to EDIT_ALLOWED here, and only for cluster rows when
				// the caller asks for it.
				setParameterInAdditionalParameters( instanceId, "EDIT_ALLOWED", false, additionalParameters );
			}
		}
		
		setParameterInAdditionalParameters( instanceId, "CLUSTER_NAME", clusterName, additionalParameters );
		setParameterInAdditionalParameters( instanceId, "CLUSTER_ID", columns.get( "CLUSTER_ID" ), additionalParameters );
	}

	protected boolean isCluster( HashMap< String, String > columns ) throws PssInternalException
	{
		// A null or empty CLUSTER_TYPE, or the standalone type, counts as not clustered. Every
		// other value, known or not, counts as a cluster.
		String clusterType = columns.get( "CLUSTER_TYPE" );
		
		if ( new EnhancedString( clusterType ).isEmptyOrNull() || 
			 ClusterType.STANDALONE.equals( clusterType )  )
		{
			return false;
		}
		
		return true;
	}
	
}
