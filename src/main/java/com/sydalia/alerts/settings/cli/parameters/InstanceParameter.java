/*
 * Identifies one monitored instance by name, server, technology and proxy alias, and during
 * validation looks it up in the database to learn its id and technology code. hasBeenDefined
 * decides whether the lookup happens at all: if the name, server or technology is missing,
 * validation passes without a lookup and getInstanceId stays null. It has no factory validator;
 * validateArguments does the check itself.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstanceParameter extends AbstractCliParameter
{
	private String m_instanceName;
	private String m_instanceServerName;
	/**
	 * Null until validateArguments finds the instance; then holds the decimal text of the
	 * instance's integer id.
	 */
	private String m_instanceId;
	/**
	 * Holds the technology as given until a lookup succeeds, then the code read from the found
	 * instance.
	 */
	private String m_instanceTechnologyId;
	private String m_proxyAlias;
	
	public InstanceParameter (String instanceName, String instanceServerName, String instanceTechnology, String proxyAlias)
	{
        super ("source-instance");
        m_instanceName = instanceName;
		m_instanceServerName = instanceServerName;
		m_instanceTechnologyId = instanceTechnology;
		m_proxyAlias = proxyAlias;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.alerts.settings.cli.parameters.CliParameter#getValidatorName()
	 */
	@Override
	public String getValidatorName ()
	{
	    return "";
	}

	public String getInstanceName()
	{
		return m_instanceName;
	}

	public String getInstanceServerName()
	{
		return m_instanceServerName;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.alerts.settings.cli.parameters.AbstractCliParameter#validateArguments()
	 */
	@Override
    public void validateArguments () throws PssInternalException
    {
        // Skipped when hasBeenDefined is false, so an instance that was not given never raises an
        // error here.
        if (this.hasBeenDefined ())
		{
            DbInstance instance = getDbInstance (m_instanceName, m_instanceServerName, m_instanceTechnologyId, m_proxyAlias);
            if (instance == null)
			{
				PssInternalException e = new PssInternalException ("Instance " +
						m_instanceName +
						" was not found on server " +
						m_instanceServerName +
						".~Verify you entered the instance name and the server name exactly the way the apear in the screen, including case sensitive");
				// The error number and the named instance_name and server_name values travel on
				// the exception along with the message.
				e.setErrorNumber (11905);
				e.setParameter ("instance_name", m_instanceName);
                e.setParameter ("server_name", m_instanceServerName);
				throw e;
			}
			else
			{
				m_instanceId = Integer.toString (instance.getId ());
                // Replaces the caller's technology value with the one stored on the instance, so
                // getInstanceTechnologyId reflects the database after validation.
                m_instanceTechnologyId = instance.getTechnologyCode ().getCode ();
			}
		}
	}

    private static DbInstance getDbInstance (String instanceName, String instanceServerName, String instanceTechnology, String proxyAlias)
            throws PssInternalException
	{
        DbInstance instance = null;

        // Resolve the instance through proxy, server and technology lookups
        if (instanceName != null && instanceServerName != null && instanceTechnology != null)
		{
            // Reached only when name, server and technology are all non-null; otherwise the method
            // returns null, which validateArguments reports as not found.
            DbProxy proxy = DbProxy.loadByAlias (proxyAlias, true);
            DbServer server = DbServer.loadByProxyAndName (proxy, instanceServerName, false, true);
            TechnologyCode code = RegisteredProducts.getInstance ().produceTechnology (instanceTechnology);
            instance = DbInstance.loadByServerTechnologyAndName (server, code, instanceName, false, true);
		}
        return instance;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.alerts.settings.cli.parameters.CliParameter#hasBeenDefined()
	 */
	@Override
	public boolean hasBeenDefined ()
	{
        boolean rc = true;
		// For example, name db1, server srv and an empty technology give false, as does a null or
		// empty name or server.
		if (m_instanceName != null && m_instanceName.equals ("") == false)
		{
			if (m_instanceServerName != null && m_instanceServerName.equals ("") == false)
			{
				if (m_instanceTechnologyId == null || m_instanceTechnologyId.equals ("") == true)
				{
					rc = false;
				}
			}
			else
			{
				rc = false;
			}
		}
		else
		{
			rc = false;
		}
		return rc;
	}

	public String getInstanceId()
	{
		return m_instanceId;
	}

	public String getInstanceTechnologyId()
	{
		return m_instanceTechnologyId;
	}


}
