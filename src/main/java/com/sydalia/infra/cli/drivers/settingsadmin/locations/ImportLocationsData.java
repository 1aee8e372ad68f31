/*
 * Caches, for one import run, the database state that the location import checks against: all
 * proxies, all location rules, and location definitions indexed by id and by name.
 * Location.insertToDb reads and extends the name set, and it asks getConflictingLocationRules
 * which stored rules clash with a new range. Rules and definitions are loaded once in the
 * constructor, so apart from names added to the set, later database changes are not seen through
 * this object.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;

public class ImportLocationsData  
{  	
	private DbProxies m_proxies;
	private HashSet<String> m_allLocationsNames;
	private DbLocationRules m_rules;
	private HashMap<Integer, DbLocationDefinition> m_locations;
	
	public ImportLocationsData() throws PssInternalException  
	{
		super();
		
		m_proxies = DbProxies.loadAll(true);
		m_allLocationsNames = new HashSet<String>();
		m_rules = DbLocationRules.loadAll(false);
		m_locations = new HashMap<Integer, DbLocationDefinition>();
		DbLocationDefinitions locationDefinitions = DbLocationDefinitions.loadAll(false);
		for (DbLocationDefinition existing: locationDefinitions) 
		{
			m_allLocationsNames.add(existing.getName());
			m_locations.put(existing.getId(), existing);
		}
	}
	
	/**
	 * Returns the live set, not a copy; Location.insertToDb adds each newly created name so later
	 * locations in the same run see it.
	 */
	public HashSet<String> getLocationsNames()
	{
		return m_allLocationsNames;
	}


	public DbProxies  getAllProxies()
	{
		return m_proxies;
	}

	/**
	 * Filters the cached rules: a rule is returned when its range clashes under the cross-location
	 * test and its location's proxy equals proxyId, or when either side is the all-proxy id.
	 */
	public DbLocationRules getConflictingLocationRules(int proxyId, long start, long end) throws PssInternalException
    {
	    DbLocationRules rules;
	    
	    rules = new DbLocationRules();
        for(DbLocationRule rule : m_rules)
        {
            if (isConflicting(rule, proxyId, start, end))
                rules.add(rule);
        }
        return rules;
    }

	
    private boolean isConflicting(DbLocationRule rule, int proxyId, long start, long end) throws PssInternalException
    {
        if (LocationIpRange.isConflicting(start, end, rule.getStartIp(), rule.getEndIp(), false) == false)
            return false;
        if (isDifferentProxy(rule, proxyId) == true)
            return false;
        return true;
    }

    private boolean isDifferentProxy(DbLocationRule rule, int proxyId) throws PssInternalException
    {
        DbLocationDefinition location;
        
        // A rule whose definition is missing from the cached map stops the import with an error
        // instead of being skipped.
        location = m_locations.get(rule.getDefinitionId());
        if (location == null)
            throw new InfraException(null, "location not found " + rule.getDefinitionId());
        // -1 means no proxy is set
        if (location.getProxyId() == DbProxy.PROXY_ALL_ID || proxyId == DbProxy.PROXY_ALL_ID)
            return false;
        if (proxyId != location.getProxyId())
            return true;
        return false;
    }
}
