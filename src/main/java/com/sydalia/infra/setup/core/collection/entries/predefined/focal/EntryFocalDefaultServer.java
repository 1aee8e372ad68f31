/*
 * Offers the focal server machine name as a server choice and defaults it from a server that
 * already hosts a focal. The default comes from the PW focal's server when that focal is
 * installed, otherwise from the infrastructure focal's server. It is kept only if the unique
 * installation type accepts that server. The entry is enabled only while this type is not
 * installed and the focal permission check passes, and the server choices are narrowed by DBMS
 * authentication and OS.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.focal;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.focals.EntryFocalPermissionsCheck;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFocalDefaultServer extends EntryGetServers
{
	private ComponentInstallationTypeUnique m_type;
	
	public EntryFocalDefaultServer(SetupProcess process,ComponentInstallationType type) throws PssInternalException
	{
		super(process, type, false);
		addScope("detected-proxy-id");
		// The cast is unchecked, so the type passed in must be a ComponentInstallationTypeUnique.
		m_type =  (ComponentInstallationTypeUnique) type;
	}

	@Override
	protected DbProxy getProxy() throws PssInternalException
	{
		// detected-proxy-id is read as a required parameter, and the proxy is loaded from it.
		return DbProxy.loadById(getParameters().getParameterValueAsInteger("detected-proxy-id", true), true);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		 return "focal-server-machine-name";
	}	

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		// Both conditions must hold: an already installed type, or a failed permission check,
		// disables the entry.
		if (!m_type.isInstalled(getSetupProcess().getProxy())
				&& EntryFocalPermissionsCheck.checkFocalPermission(
						(SetupProcessIndepthFocal) getSetupProcess(), false))
		{
			return true;
		}
		return false;
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		String serverName = getDefaultServerName();
		// No default is set when the server found is not valid for this type.
		if(serverName!=null)
			getDefaults().setDefaultValue(getRequiredField(), serverName);
	}
	
	
	public  String getDefaultServerName() throws PssInternalException
	{
		DbProxy dbProxy = getSetupProcess().getProxy();
	
		return getDefaultServerName(dbProxy, m_type);
	}	
	
	public static String getDefaultServerName( DbProxy dbProxy, ComponentInstallationTypeUnique type) throws PssInternalException
	{		
		DbServer server;
		// The PW focal takes precedence. The infrastructure focal's server is used only when the
		// PW focal is not installed.
		if (RegisteredProductPw.TYPE_FOCAL.isInstalled(dbProxy))
			server =  RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(dbProxy);
		else
			server =  RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(dbProxy);
		String serverName = server.getName();

		//make sure the server is valid for the focal installation
		if (type.isServerValid(server))
			return serverName;
		else
			return null;
		
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.HIGH;
	}
	
	@Override
	protected boolean isValid(DbServer dbServer) throws PssInternalException
	{
		// The base class checks run first and can reject the server on their own.
		if(!super.isValid(dbServer))
			return false;
		
		DbmsParameters dbmsParameters = new DbmsParameters(getSetupProcess(), true);
		if (dbmsParameters.getDbmsType() instanceof DbTypeOracle)
		{
			return true;
		}
		
		// Example: a non-Oracle DBMS that uses Windows authentication accepts a server only if its
		// OS flavor is Windows. Oracle, or any non-Windows authentication, accepts every server
		// that passed the base checks.
		if(!dbmsParameters.isUsingWindowsAuthentication())
			return true;
		if(dbServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
			return true;
		else 
			return false;
	}

	
}
