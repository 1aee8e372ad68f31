/*
 * Defines the Web technology code "WW" and answers the framework's questions about it with fixed
 * values: its focal product, its valid applications, its supported features and its remote
 * monitoring installation code. None of the answers depend on state held in this object.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.LinkedList;

/**
 * Technology code specifically for Web.
 * 
 */
public class TechnologyCodeWeb extends TechnologyCode
{
	
	/**
	 * Class constructor.
	 * 
	 */
	public TechnologyCodeWeb()
	{
		super("WW");
	}

	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy)
	{
		// The proxy is ignored; every call returns the Web product code.
		return RegisteredProductWeb.PRODUCT_CODE;
	}

	@Override
	public LinkedList<ApplicationCode> getValidApplications()
	{
		// A new list is built on each call, so a caller changing it does not affect later calls;
		// it always holds these four codes in this order.
		LinkedList<ApplicationCode> applications = new LinkedList<ApplicationCode>();
				
		applications.add(ApplicationCode.WEB);
		applications.add(ApplicationCode.SAP);
		applications.add(ApplicationCode.PST);
		applications.add(ApplicationCode.SBL);
		
		return applications;
	}

	@Override
	public boolean isSupportForPwOracle() throws PssInternalException
	{
		// This and each of the feature checks that follow return a constant true for this
		// technology.
		return true;
	}

	@Override
	public boolean isSupportForPwSqlServer() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isShowHistoricalDataSupported()
	{
		return true;
	}

	@Override
	public boolean isShowInAddCluster() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isClusterAutoInstall() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isApptierSupportApplicationCode() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isSmartlinkForEnvironment()
	{
		return true;
	}

	@Override
	public boolean isSts()
	{
		return true;
	}

	@Override
	public boolean isTransactionColoring() throws PssInternalException
	{
		return true;
	}
	
	@Override
	public boolean isPeoplesoft() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isSprOrdering()
	{
		return true;
	}
	
	@Override
	public InstallationCode getRemoteMonitoringInstallationCode() throws PssInternalException
	{
		// Remote monitoring uses the same remote installation entry that the Web remote collector
		// type registers under.
		return RegisteredProductWeb.INSTALLATION_REMOTE;
	}
}
