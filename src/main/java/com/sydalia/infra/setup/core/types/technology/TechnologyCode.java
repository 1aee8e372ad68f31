package com.sydalia.infra.setup.core.types.technology;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Base type for technology codes; the defaults below describe a plain technology, and subclasses
 * override them.
 */
public abstract class TechnologyCode extends Code
	{
	public abstract boolean isSupportForPwOracle() throws PssInternalException;
	public abstract boolean isSupportForPwSqlServer()throws PssInternalException;
	public abstract boolean isShowHistoricalDataSupported()throws PssInternalException;
	public abstract ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException;
	
		
	public TechnologyCode(String code)
		{
		super(code);
		}

	protected String getResourceTextPrefix()
		{
		// The resource key is "tech_" followed by the code.
		return "tech_";
		}
	
	public boolean isSmartlinkForEnvironment()
		{
		return false;
		}
	
	public boolean isApptierSupportApplicationCode() throws PssInternalException
		{
		return false;
		}
	
	/**
	 * empty by default
	 */
	public LinkedList<ApplicationCode> getValidApplications()
		{
		// A fresh list is returned on each call, so callers can change it.
		return new LinkedList();
		}
	
	public boolean isDatabase() throws PssInternalException
		{
		return false;
		}
	
	/**
	 * indicates uf an entity can be a part of a template
	 * @return boolean 
	 * @throws PssInternalException
	 */
	public boolean isPartOfTemplate() throws PssInternalException
		{
		 return false;
		}
	
	public boolean isShowInAddCluster() throws PssInternalException
		{
		return false;
		}
	
	public boolean isClusterAutoInstall() throws PssInternalException
		{
		return false;
		}
	

	public boolean isSts() throws PssInternalException
		{
		return false;
		}
	

	public boolean isTransactionColoring() throws PssInternalException
		{
		return false;
		}

	public boolean isPeoplesoft() throws PssInternalException
		{
		return false;
		}
	
	/**
	 * Defaults to true; a technology returning false is never offered by AvailableTechnologies.
	 */
	public boolean isSetupInstall() throws PssInternalException
		{
		return true;
		}

	public boolean isAutoAdded() throws PssInternalException
		{
		return false;
		}
	
	/**
	 * important for smart-link. set to false will restrict the user to choose a product with unique set of tiers
	 * set to true will allow the user to choose a product and re-use the tiers if they exist;
	 * if no tiers exist, they will be created
	 */
	public boolean isSetTiersAllowed()
		{
		return true;
		}

	public boolean isSprOrdering()
		{
		return false;
		}

	public InstallationCode getRemoteMonitoringInstallationCode() throws PssInternalException
		{
		// By default, every technology that does not override this throws.
		throw new InfraException(null,"remote monitoring not supported for "+this);				
		}

	}
