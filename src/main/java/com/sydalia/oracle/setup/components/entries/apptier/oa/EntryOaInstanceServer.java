/*
 * Builds on the server-listing base entry, passing it the Insight OA type, and narrows which
 * servers count for instance-server-machine-name when install-insight is on (true when the
 * parameter is absent). With that flag on, a server passes only if the base check passes and
 * either install-network is on and the server's OS flavor is UNIX, or install-network is off and
 * the server holds at least one instance kept by the J2EE instance filter. handleDefaults reuses
 * the same isValid test to drop a stale default server name, so the accepted servers and the kept
 * default follow one rule.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaInstanceServer extends EntryGetServers
{
	public EntryOaInstanceServer(SetupProcess process) throws PssInternalException
	{
		super(process, RegisteredProductInsight.TYPE_OA);
		// The scopes name the parameters this entry depends on; install-insight and
		// install-network are the two read by isValid and handleDefaults.
		addScope("detected-proxy-id");
		addScope("install-insight");
		addScope("install-network");
	}
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-server-machine-name";
	}
	@Override
	protected boolean getOnlyWithBa() throws PssInternalException
	{
		// Returns the same flag as isAddOnSelected, so the base class's getOnlyWithBa switch
		// follows install-insight.
		return isAddOnSelected();
	}
	private boolean isAddOnSelected() throws PssInternalException
	{
		return getParameters().getParameterValueAsBoolean("install-insight", true);
	}
	
	@Override
	protected boolean isValid(DbServer dbServer) throws PssInternalException {
		// With the add-on off, every server is accepted and the base check is skipped entirely.
		if(!isAddOnSelected())
		{
			return true;
		}
		if (!super.isValid(dbServer)) {
			return false;
		}
		// Example: install-network true on a UNIX server gives true; install-network false on a
		// server with one J2EE instance gives true; install-network true on a non-UNIX server
		// gives false even if it holds J2EE instances.
		boolean installNetwork = getParameters().getParameterValueAsBoolean("install-network", true);
		if (installNetwork && FactoryOsFlavor.UNIX.equals(dbServer.getOsFlavor()))
		{
			return true;
		}
		if (!installNetwork && containsJ2eeInstance(dbServer))
		{
			return true;
		}
		return false;
	}
	private boolean containsJ2eeInstance(DbServer dbServer) throws PssInternalException
	{
		// Takes the server's instances and keeps those the J2EE product filter retains; any
		// survivor makes the server qualify.
		DbInstances instances = dbServer.getInstances(false);
		instances = RegisteredProductJ2ee.filterInstances(instances, false);
		if (instances.size() > 0) 
		{
			return true;
		}
		return false;
	}
	@Override
	protected void handleDefaults() throws PssInternalException
	{		
		boolean installInsight = getParameters().getParameterValueAsBoolean("install-insight", true);
		if(!installInsight)
		{
			return;
		}
		// A default is only checked when one exists; with no saved server name nothing is removed.
		String serverName = getDefaults().getParameterValue(getRequiredField());
		if (serverName == null)
		{
			return;
		}
		DbProxy dbProxy = getSetupProcess().getProxy();
		// Either a missing server (null) or one failing isValid falls through to removing both the
		// default and the parameter.
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, false);
		if(dbServer != null && isValid(dbServer))
		{
			return;
		}
		removeDefaultsAndParameter(getRequiredField());
	}
}
