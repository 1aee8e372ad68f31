/*
 * Builds an environment by name and fills it with tiers taken from its application type. If an
 * environment with that name already exists and has instances, it is reused, or an error is thrown
 * when instance lookup is requested; otherwise it and its tiers and connections are deleted and a
 * fresh one is added under the proxy. createEnvironment stores the result in m_dbEnvironment,
 * which ApplicationTiersCreator then uses. create then reloads the environment by name to return
 * it. The environment's correlation settings are set through ApplicationSmartlink.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApptiersConnections;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Util that creates application using existing environment or database tables for application type.
 */
public class ApplicationCreator
{
	/**
	 * Used to look up the existing environment, to name the new one and to reload it at the end of
	 * create.
	 */
	private String m_name;
	private String m_environmentType;
	private String m_databaseVendor;
	private String m_proxyAlias;
	/**
	 * Null until createEnvironment runs; set either to the reused environment or to the newly
	 * added one.
	 */
	private DbEnvironment m_dbEnvironment;
	
	/**
	 * Constructor.
	 */
	public ApplicationCreator(String environmentName, String environmentType, String databaseVendor, String proxyAlias)
	{
		m_name = environmentName;
		m_environmentType = environmentType;
		m_databaseVendor = databaseVendor;
		m_proxyAlias = proxyAlias;
	}
	
	/**
	 * @param ensureNotExist - ensure that no instances exists for this environment.
	 */
	public static boolean isInstancesExistForEnvironment(DbEnvironment environment, boolean ensureNotExist)  throws PssInternalException
	{
		// Decided by the first tier with a non-empty instance list; an environment without tiers,
		// or whose tiers all lack instances, gives false.
		for (DbAppTier dbAppTier : environment.getTiersSortedByOrder())
		{
			if (!dbAppTier.getInstanceAppTiers().isEmpty())
			{
				if (ensureNotExist)
				{
					// With ensureNotExist set, a found instance throws instead of returning, so
					// true is only returned when ensureNotExist is false.
					throw getAlreadyExistError(environment.getName());
				}
				else
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the exception without throwing it, with the environment name as its "environment"
	 * parameter, so callers decide where to throw.
	 */
	public static InfraException getAlreadyExistError(String name)
{
InfraException e = new InfraException(11657, "already exist");
e.setParameter("environment", name);
		return e;
	}
	
	public DbEnvironment create(boolean instancesLookup) throws PssInternalException
	{
		// Must run before the tiers creator, which takes m_dbEnvironment as its target; tier
		// creation still runs when an existing environment was reused.
		createEnvironment(instancesLookup);
		new ApplicationTiersCreator(m_dbEnvironment, m_databaseVendor).createTiers();
		return DbEnvironment.loadByName(m_name, true); // reload to present all tiers
	}
	
	/**
	 * Creates environment according to environmentType.
	 */
	private void createEnvironment(boolean instancesLookup) throws PssInternalException
	{
		DbEnvironment enhancedDbEnvironment = DbEnvironment.loadByName(m_name, false);
		if (enhancedDbEnvironment != null) // environment already exist?
		{
			// instancesLookup acts as ensureNotExist: when true, an environment with instances
			// makes this throw; when false, it is kept as the target.
			if (isInstancesExistForEnvironment(enhancedDbEnvironment, instancesLookup))
			{
				m_dbEnvironment = enhancedDbEnvironment;
				return;
			}
			// Only an existing environment without instances reaches here; it is removed
			// completely and rebuilt below.
			deleteEnvironment(enhancedDbEnvironment);
		}
		DbApplicationType type = DbApplicationType.loadByName(m_environmentType, true);
		EntityApplication entityEnvironment = new EntityApplication(m_name);
		DbProxy dbProxy = DbProxy.loadByAlias(m_proxyAlias, true);
		m_dbEnvironment = entityEnvironment.add(dbProxy, type, false, false);
		// The type name given to the constructor is passed on so correlation is decided from the
		// type's template tiers, not from the still-empty environment.
		new ApplicationSmartlink(m_dbEnvironment, m_environmentType).update();
	}

	private void deleteEnvironment(DbEnvironment enhancedDbEnvironment) throws PssInternalException
	{
		// remove tiers and connections
		for (DbAppTier dbAppTier : enhancedDbEnvironment.getTiersSortedByOrder())
		{
			// Each tier's connections are deleted before the tier itself, and the environment is
			// removed only after all of its tiers.
			DbApptiersConnections.deleteAllByApptier(dbAppTier);
			EntityTier entityAppTier = new EntityTier(dbAppTier);
			entityAppTier.remove(true);
		}
		EntityApplication entityEnvironment = new EntityApplication(enhancedDbEnvironment.getId());
		entityEnvironment.remove();
	}

}
