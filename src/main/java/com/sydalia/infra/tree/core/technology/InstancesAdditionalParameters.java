/*
 * Builds and caches, per instance id, the additional parameters from each row of the
 * GetInstanceInstallations query. There are two caches, one for the main thread and one shared by
 * all other threads, and getInstance chooses between them with MainThread.isMainThread. The first
 * getInstance on each side runs the whole query while holding the class lock. clearCache drops
 * only the cache that matches the calling thread, so that side rebuilds it from the database on
 * its next getInstance.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.tree.TreeLogger;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public final class InstancesAdditionalParameters
{
	private static volatile InstancesAdditionalParameters m_instanceMain = null;
	private static volatile InstancesAdditionalParameters m_instanceProxy = null;
	
	/**
	 * Map of the additional parameters for all instances
	 */
	private HashMap< Integer, Parameters > m_additionalParameters;

	/**
	 * Return additional parameters map
	 */
	public HashMap< Integer, Parameters > getAdditionalParameters()
	{
		// Returns the cached map itself, so any change a caller makes is seen by every later
		// caller of the same cache.
		return m_additionalParameters;
	}
	
	/**
	 * Get an instance of the InstancesAdditionalParameters.
	 * @return InstancesAdditionalParameters instance.
	 * @throws PssInternalException 
	 */
	public static synchronized InstancesAdditionalParameters getInstance() throws PssInternalException
	{
		if ( MainThread.isMainThread() )
		{
			if (m_instanceMain == null)
			{
				m_instanceMain = new InstancesAdditionalParameters();
			}
	    	
	    	return m_instanceMain;
		}
		else
		{
			if ( m_instanceProxy == null )
			{
		        m_instanceProxy = new InstancesAdditionalParameters();
			}
	        
	        return m_instanceProxy;
		}
    }
	
	/**
	 * Clear cache for the main and the proxy
	 * @throws PssInternalException 
	 */
	public static void clearCache() throws PssInternalException
	{
		if ( MainThread.isMainThread() )
		{
			if ( m_instanceMain != null )
			{
				// The field is set to null while holding the old instance's monitor, not the class
				// lock that getInstance uses.
				synchronized( m_instanceMain )
				{
					m_instanceMain = null;
					TreeLogger.getLogger().finest( "-1", "Instances additional parameters cache was cleared", null );
				}
			}
		}
		else
		{
			if ( m_instanceProxy != null )
			{
				synchronized( m_instanceProxy )
				{
					m_instanceProxy = null;
					TreeLogger.getLogger().finest( "-1", "Instances additional parameters cache was cleared", null );
				}
			}
		}
	}
	

	/**
	 * Constructor. no public access.
	 * @throws PssInternalException 
	 */
	private InstancesAdditionalParameters() throws PssInternalException
	{
		m_additionalParameters = new HashMap< Integer, Parameters >();

		handleAdditionalParameters();
	}

	private void handleAdditionalParameters() throws PssInternalException
	{
		I3DbResultSetQuery query = new I3DbResultSetQuery( "GetInstanceInstallations", "in_tree.xml" );
		
		try
		{
			HashMap< String, String > columns;
			while ( ( columns = query.getNext() ) != null )
			{
				// Integer.parseInt throws NumberFormatException on a null or non-numeric
				// INSTANCE_ID. The exception escapes the constructor, no cache is stored, and the
				// next getInstance tries again.
				Integer instanceId = Integer.parseInt( columns.get( "INSTANCE_ID" ) );
				String technologyCode = columns.get( "TECHNOLOGY_CODE" );
				
				// A handler is chosen for each row, so an instance id with several installation
				// rows adds to the same map entry once per row.
				GeneralAdditionalParameters additionalParameters =
					new FactoryGeneralAdditionalParameters().produce( technologyCode );
	
				if ( additionalParameters != null )
				{
					additionalParameters.handleParameters( instanceId, columns, m_additionalParameters );
				}
			}
		}
		finally
		{
			query.free();
		}
	}
}
