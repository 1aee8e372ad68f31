/*
 * Creates, updates and removes one application tier record in an environment and keeps each tier's
 * order value unique within that environment. add() takes a class-wide lock, reserves the next
 * free order through getNextAppTierOrder, and then writes the tier. It optionally runs a named
 * query that creates default connections, and refreshes smartlinks when the tier was newly added.
 * remove() and deleteCascade() delete the tier's connections and instances before the tier row,
 * optionally renumber the remaining tiers, and then clear the site map cache. validateName is a
 * separate static check for a proposed name.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.applications.core.ApplicationSmartlink;
import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbApptiersConnections;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.types.TechnologyCodeOther;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;

public class EntityTier
{
	/**
	 * Static, so every EntityTier instance shares this lock and no two add() calls interleave
	 * their order reservation and their write; getNextAppTierOrder separately synchronizes on the
	 * class.
	 */
	private static volatile Object m_synchObject = new Object(); // needed to synchronize access to my order

	/**
	 * Filled only by getMyOrder inside add(), so it holds a real order only once add() has begun.
	 */
	private int m_order;
	private DbEnvironment m_dbEnvironment;
	private String m_tierName;
	private TechnologyCode m_technology;
	private String m_applicationCode;
	private boolean m_frontEnd = false;
	private int m_tacOrder = 0;
	/**
	 * Read only when addDbTier creates a new tier, as the direction passed to ApplicationDraw when
	 * it looks for a free drawing location.
	 */
	private boolean m_locationForward = true; //So we can change location of the apptier depending on the action.


	public EntityTier(DbAppTier p_dbAppTier) throws PssInternalException
	{
		this(p_dbAppTier.getName(), p_dbAppTier.getEnvironment(), p_dbAppTier.getTechnologyCode(),
			p_dbAppTier.getApplicationCode());
	}
	

	public EntityTier(String p_tierName, DbEnvironment p_dbEnvironment, TechnologyCode p_technologyCode) 
	{
		this(p_tierName, p_dbEnvironment, p_technologyCode, null);
	}

	public EntityTier(String p_tierName, DbEnvironment p_dbEnvironment, TechnologyCode p_technologyCode, String p_applicationCode)
	{
		m_tierName = p_tierName;
		m_dbEnvironment = p_dbEnvironment;
		m_technology = p_technologyCode;
		m_applicationCode = p_applicationCode;
		// An application code equal to ApplicationCode.OAP, by that type's equals, is stored as
		// WEB's code, so such tiers are saved under WEB.
		if (ApplicationCode.OAP.equals(m_applicationCode))
		{
			m_applicationCode = ApplicationCode.WEB.getCode();
		}
	}
	
	public void setFrontEnd(boolean p_front)
	{
		m_frontEnd = p_front;
	}
	
	public void setTacOrder(int p_order)
	{
		m_tacOrder = p_order; 
	}

	// adds tier, order and connections
	public DbAppTier add(boolean p_createDefaultConnections) throws PssInternalException
	{
		MainThread.verifyMainThread();
		DbAppTier dbAppTier = null;
		
		synchronized (m_synchObject)
		{
			// Must run before addDbTier, which copies m_order into the record; both happen under
			// the same lock, so a second add cannot read the same next order before the first tier
			// is written.
			getMyOrder();
			
			dbAppTier = addDbTier();
			
			if (p_createDefaultConnections)
			{
				addAppTiersConnections(dbAppTier);
			}
			
			// Smartlinks are refreshed only for a tier this call created, and the tier is reloaded
			// by id so the caller gets the row as it stands after that refresh.
			if (dbAppTier.isAddMode())
			{
				new ApplicationSmartlink(m_dbEnvironment).update();
				// reload the tier after the smartlink update
				dbAppTier = DbAppTier.loadById(dbAppTier.getId(), true);
			}
		}
        
		return dbAppTier;
	}

	
	private DbAppTier addDbTier() throws PssInternalException
	{
		DbTechnology dbTechnology = DbTechnology.loadByCode(m_technology, true);

		// Local flag, despite its field-style name: true when a tier with this environment and
		// name already exists, in which case its fields are overwritten and update() is used
		// instead of add().
		boolean m_update = true;
		DbAppTier dbTier = getDbAppTier(false);
		if (dbTier == null)
		{
			m_update = false;
			dbTier = new DbAppTier();
			// Only a new tier gets a free drawing location and a fresh translated id, so an
			// updated tier keeps its position and id.
			ApplicationDraw.setApptierFreeLocation(
					dbTier, 
					m_dbEnvironment.getTiersSortedByOrder(),
					m_locationForward);
			
			dbTier.setTranslatedId(DatabaseObjectKeyInteger.getNewId());
		}

		dbTier.setName(m_tierName);
		dbTier.setEnvironment(m_dbEnvironment);
		dbTier.setProxy(m_dbEnvironment.getProxy());
		dbTier.setTechnology(m_technology);
		dbTier.setOrder(m_order);
		dbTier.setTechnologyType(dbTechnology.getType());
		dbTier.setFrontEnd(m_frontEnd);
		dbTier.setTacOrder(m_tacOrder);
		
		// A null application code leaves the stored value untouched, so updating a tier without a
		// code does not clear it.
		if (m_applicationCode != null)
		{
			dbTier.setApplicationCode(m_applicationCode);
		}
		if (m_update)
		{
			dbTier.update();
		}
		else
		{
			dbTier.add();
		}

		return dbTier;
	}

	public DbAppTier getDbAppTier(boolean p_raiseIfNotFound) throws PssInternalException
	{
	    // Matches on environment and name only, while remove() also matches the technology.
	    return DbAppTier.loadByEnvironmentAndName(
	    		m_dbEnvironment, 
	    		m_tierName, 
	    		p_raiseIfNotFound);
	}

	public boolean exists() throws PssInternalException
	{
		DbAppTier dbAppTier = getDbAppTier(false);
		if (dbAppTier == null)
		{
			return false;
		}

		return true;
	}
	
    public void remove(boolean p_resortOtherApptier) throws PssInternalException
    {
		MainThread.verifyMainThread();
		DbAppTier dbAppTier = DbAppTier.loadByEnvironmentTechnologyAndName(
				m_dbEnvironment, m_technology, m_tierName, true);

		// Both connection directions and all instance links are removed before the tier row itself
		// is deleted.
		deleteTierConnections(dbAppTier);
		deleteTierInstances(dbAppTier);
		dbAppTier.delete();
		
		if (p_resortOtherApptier)
		{
			// Renumbers the apptier order and then the spr order for the environment's remaining
			// tiers after this one is gone.
			new EntityApplication(m_dbEnvironment.getId()).setApptiersOrder();
			new EntityApplication(m_dbEnvironment.getId()).setSprOrder();
		}
		
		// now clearing the cache for site map rows
		RolesCache.siteMapApptierDeleted(dbAppTier.getId(), 
				m_dbEnvironment.getId());
	}
	
	
	private void deleteTierInstances(DbAppTier p_dbAppTier) throws PssInternalException
	{
		for (DbInstanceAppTier connection : p_dbAppTier.getInstanceAppTiers())
		{
			connection.delete();
		}
	}
    
    
	/**
	 * A tier can be either end of a connection, so rows where it is the producer and rows where it
	 * is the consumer are both deleted.
	 */
	private void deleteTierConnections(DbAppTier p_dbAppTier) throws PssInternalException
	{
		for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadByProducer(p_dbAppTier))
		{
			dbApptiersConnection.delete();
		}
		
		for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadByConsumer(p_dbAppTier))
		{
			dbApptiersConnection.delete();
		}
	}

    
	private void addAppTiersConnections(DbAppTier p_dbAppTier) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		// The new row's id, its translated id, the environment id and the technology code are the
		// inputs of the ApptierAddDefaultConnections query.
		parameters.setParameter("id", p_dbAppTier.getId());
		parameters.setParameter("tid", p_dbAppTier.getTranslatedId());
		parameters.setParameter("env_id", m_dbEnvironment.getId());
		parameters.setParameter("tech_code", m_technology);

		I3DbQuery.runAndCheck("ApptierAddDefaultConnections", "in_installer_entities.xml", parameters);
	}

	
	private void getMyOrder() throws PssInternalException
	{
		m_order = getNextAppTierOrder(m_dbEnvironment.getId(), m_technology.getCode());
	}
	
	
	// throws if the name is not valid
    public static void validateName(String p_name, String p_instanceName, TechnologyCode p_technologyCode)
    		throws PssInternalException
    {
		Parameters parameters = new Parameters();
        parameters.setParameter("apptier-name", p_name);
        // The name is mandatory and limited to 50 characters.
        parameters.validateNotEmpty("apptier-name");
		parameters.validateLength("apptier-name", true, 50); // mandatory, default length
       
	   	DbField.isValidDbTextField(p_name, true);
	   	
		// A template technology requires the name to equal its resource text exactly (error
		// 11129). A TechnologyCodeOther requires the name to equal the instance name (error
		// 11137), and that check is skipped when no instance name is given.
		if (p_technologyCode.isPartOfTemplate())
		{
		// template technologies must use their resource text as name
			if (!p_name.equals(p_technologyCode.getResourceText()))
			{
				InfraException exception = new InfraException(null, 
					p_technologyCode.getResourceText() + 
						" apptier name must be " + 
						p_technologyCode.getResourceText());
	
				exception.setErrorNumber(11129);
				exception.setParameter("tier-name", p_technologyCode.getResourceText());
				throw exception;
			}
		}
		else
		{
			if (p_technologyCode instanceof TechnologyCodeOther && 
				p_instanceName != null && !p_name.equals(p_instanceName))
			{
				InfraException exception = new InfraException(null, 
					"other apptier name must similar to instance");
				
				exception.setErrorNumber(11137);
				throw exception;
			}
		}
    }
    
	/**
	 * Asks for the next order for the technology's type in the environment. If that order is
	 * already taken anywhere in the environment, it runs the resort query and asks again. rounds
	 * counts 0 to 3, so there are at most four lookups and three resorts: a collision on rounds 0,
	 * 1 and 2 triggers a resort each time, and a collision on rounds 3 throws.
	 */
	public static synchronized int getNextAppTierOrder( // don't remove synchronized
			int p_environmentId, String p_technologyCode)
			throws PssInternalException
	{
		// no more than three resorts
		int order = 0;
		for (int rounds = 0; true; rounds++)
		{
			order = getNextOrderId(p_environmentId, p_technologyCode);

			if (!orderExists(order, p_environmentId))
			{
				return order;
			}

			if (rounds >= 3)
			{
				throw new InfraException(null, "cannot make available order in apptier table");
			}

			resortOrders(order, p_environmentId);
		}
	}

	   
	/**
	 * The order is chosen per technology type, not per technology code, so the code is first
	 * resolved to its type. The result is 1 when the query returns no row or an empty ID.
	 */
	private static int getNextOrderId(int p_environmentId, String p_technologyCode) throws PssInternalException
	{
		int order = 1; // First order

		Hashtable<String, String> hash = new Hashtable<String,String>();
		hash.put("env_id", new Integer(p_environmentId).toString());

		DbTechnology dbTechnology = DbTechnology.loadByCode(p_technologyCode, true);
		hash.put("tech_type", dbTechnology.getType().getCode());

		I3DbQuery query = new I3DbQuery("AppTierGetNextOrderByTechTypeAndEnv", "in_installer_entities.xml", hash);
		if (!query.skipToNextRow())
		{
			return order;
		}

		String sOrder = query.getCurrentRowColumnValue("ID");
		if (new EnhancedString(sOrder).isEmptyOrNull())
		{
			return order;
		}

		// A non-numeric ID makes the Integer constructor throw NumberFormatException.
		order = new Integer(sOrder).intValue();
		return order;
	}

	
	/**
	 * The count spans the whole environment, regardless of technology type; only a missing row or
	 * an EXIST value of exactly "0" means the order is free.
	 */
	private static boolean orderExists(int p_order, int p_environmentId) throws PssInternalException
	{
		Hashtable<String, String> hash = new Hashtable<String,String>();
		hash.put("order", new Integer(p_order).toString());
		hash.put("env_id", new Integer(p_environmentId).toString());

		I3DbQuery query = new I3DbQuery("AppTierCountByOrder", "in_installer_entities.xml", hash);
		if (!query.skipToNextRow())
		{
			return false;
		}
		
		String amount = query.getCurrentRowColumnValue("EXIST");
		if (amount.equals("0"))
		{
			return false;
		}
		
		return true; 
	}

	
	/**
	 * getNextAppTierOrder depends on this query to free the colliding order; if the slot is still
	 * taken afterwards, the loop eventually throws.
	 */
	private static void resortOrders(int p_order, int p_environmentId) throws PssInternalException
	{
		Hashtable<String, String> hash = new Hashtable<String,String>();
		hash.put("order", new Integer(p_order).toString());
		hash.put("env_id", new Integer(p_environmentId).toString());

		I3DbQuery.runAndCheck("AppTierUpdateOrders", "in_installer_entities.xml", hash);
	}


    /**
     * Throws through getDbAppTier(true) when the tier is missing. The bulk deletes run first, so
     * the per-row loops in remove() then find nothing left to delete.
     */
    public void deleteCascade(boolean p_resortOtherApptier) throws PssInternalException
    {
    	DbAppTier dbAppTier = getDbAppTier(true);
    	// to prevent foreign key constraint.
    	DbInstanceAppTiers.deleteAllByApptier(dbAppTier);
    	DbApptiersConnections.deleteAllByApptier(dbAppTier);
    	remove(p_resortOtherApptier);
    }

	/**
	 * Affects only where a tier created by a later add() is placed; existing tiers keep their
	 * location.
	 */
	public void setLocationFormward(boolean p_locationForward)
	{
		m_locationForward = p_locationForward;
		
	}
}
