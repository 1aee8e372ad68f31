package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.web.setup.components.installers.WebRegistry;
import com.sydalia.web.setup.components.types.InstallationCodeWebDynamicInstrumentation;
import com.sydalia.web.setup.components.types.InstallationCodeWebFilters;

import java.util.HashMap;

public class WebAdditionalParameters extends GeneralAdditionalParameters
{
    /**
     * General parameters keys.
     */
	public static final String CLIENT_SIDE = "CLIENT_SIDE";
	public static final String SERVER_SIDE = "SERVER_SIDE";
	public static final String TYPE = "WEB_SERVER_TYPE";
	public static final String EXTENDED_INFORMATION = "EXTENDED_INFORMATION";

	@Override
	public void handleParameters( Integer instanceId, HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		// true: cluster rows get EDIT_ALLOWED=false.
		handleClusterParameters( instanceId, columns, additionalParameters, true );
		
		String installationCode = columns.get( "INSTALLATION_CODE" );
		Parameters parameters = additionalParameters.get( instanceId );
		
		// Defaults are set only when unset, so a "T" from an earlier row of the same instance
		// survives.
		if ( parameters != null && parameters.getParameter( CLIENT_SIDE, false ) == null )
		{
			setParameterInAdditionalParameters( instanceId, CLIENT_SIDE, "F", additionalParameters );
		}
		
		if ( parameters != null && parameters.getParameter( SERVER_SIDE, false ) == null )
		{
			setParameterInAdditionalParameters( instanceId, SERVER_SIDE, "F", additionalParameters );
		}
	
		
		// Like the other handlers, a null INSTALLATION_CODE is skipped here.
		if ( installationCode != null && installationCode.equals( new InstallationCodeWebDynamicInstrumentation().getCode() ) )
		{
			setParameterInAdditionalParameters( instanceId, CLIENT_SIDE, "T", additionalParameters );
		}
		
		if ( installationCode != null && installationCode.equals( new InstallationCodeWebFilters().getCode() ) )
		{
			setParameterInAdditionalParameters( instanceId, SERVER_SIDE, "T", additionalParameters );
		}
		
		// Registry values are read again for every row of the instance; the last row's result
		// stays.
		getRegistryItems( instanceId, columns, additionalParameters );
	}
	
	/**
	 * Extract additional parameters from the registry.
	 * @param instanceId Instance id to be used in the additional parameters hash map.
	 * @param columns Tree columns values.
	 * @param additionalParameters Additional parameters hash map, used to insert the new parameters to it.
	 * @throws PssInternalException
	 */
	private void getRegistryItems( Integer instanceId,
								   HashMap< String, String > columns,
								   HashMap< Integer, Parameters > additionalParameters) throws PssInternalException
	{	
		// WebServer type
		WebRegistry registry = getWebRegistry( columns );
		String webTypePath = registry.getPathGeneral( true ) + "general/web-server-type";
		String type = "unknown";
		
		try
		{
			DbInstance dbInstance = DbInstance.loadById( instanceId, true );
			// Remote instances take the type from the vendor instead of the proxy registry.
			if ( ThinInstance.isRemote( dbInstance ) )
			{
				type = dbInstance.getVendor();
			}
			else
			{
				DbProxy dbProxy = dbInstance.getProxy();
				type = RegistryWrapper.getValue( webTypePath, dbProxy );
			}
		}
		catch ( Exception e )
		{
			// keep the default type
		}
		
		// If the registry read returned null, null is stored as the type.
		setParameterInAdditionalParameters( instanceId, TYPE, type, additionalParameters );
		
		// Extended Information
		String webExtendedPath = registry.getPathGeneral( true ) + "client-side/collect-extended-data";
		String extended = "false";
		
		try
		{
			// Read from the local registry by path; any failure leaves "false".
			extended = QuickRegistry.getValue( webExtendedPath );
		}
		catch ( Exception e )
		{
			// keep the default value
		}
		
		setParameterInAdditionalParameters( instanceId, EXTENDED_INFORMATION, extended, additionalParameters );
	}
	
	/**
	 * Create Web registry object.
	 * @param columns Tree columns values.
	 * @return WebRegistry instance.
	 * @throws PssInternalException
	 */
	private WebRegistry getWebRegistry( HashMap< String, String > columns ) throws PssInternalException
	{
		// Extract values from the columns hash map
		String instanceName = columns.get( "INSTANCE_NAME" );
		String serverName = columns.get( "INSTANCE_SERVER_NAME" );
		String clusterName = columns.get( "CLUSTER_NAME" );
		String clusterType = columns.get( "CLUSTER_TYPE" );
		
		boolean isRealCluster = false;
		// Only the REAL cluster type selects the cluster registry path; other types use the
		// instance path.
		if ( !new EnhancedString( clusterType ).isEmptyOrNull() && ClusterType.REAL.equals( clusterType ) )
		{
			isRealCluster = true;
		}
		
		// Create the registry instance
		WebRegistry registry = new WebRegistry( serverName, instanceName, isRealCluster, clusterName );
	
		return registry;
	}

}
