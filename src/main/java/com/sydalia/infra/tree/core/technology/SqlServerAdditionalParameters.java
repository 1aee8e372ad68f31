/*
 * Adds COLLECTOR_SERVER_NAME to the base installation list. It reads "None" until a collector
 * installation row supplies the server name from its own column.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import java.util.HashMap;

public class SqlServerAdditionalParameters extends GeneralAdditionalParameters
{
	private static final String COLLECTOR_SERVER_NAME = "COLLECTOR_SERVER_NAME";
	
	@Override
	public void handleParameters( Integer instanceId, 
								  HashMap< String, String > columns, 
								  HashMap< Integer, Parameters > additionalParameters ) throws PssInternalException
	{
		super.handleParameters( instanceId, columns, additionalParameters );
		
		Parameters parameters = additionalParameters.get( instanceId );
		// After super the entry always exists. The default is written only when the key is absent,
		// so a later non-collector row does not reset a value that a collector row set.
		if ( parameters != null && parameters.getParameter( COLLECTOR_SERVER_NAME, false ) == null )
		{
			setParameterInAdditionalParameters( instanceId, COLLECTOR_SERVER_NAME, "None", additionalParameters );
		}
		
		String installationCode = columns.get( "INSTALLATION_CODE" );
		if (  installationCode != null )
		{
			if ( RegisteredProductSqlServer.INSTALLATION_COLLECTOR.equals( installationCode ) )
			{
				// The value is taken as it is and may be null if the row lacks that column.
				String collectorServer = columns.get( COLLECTOR_SERVER_NAME );
				setParameterInAdditionalParameters( instanceId, COLLECTOR_SERVER_NAME, collectorServer, additionalParameters );
			}
		}

	}
}
