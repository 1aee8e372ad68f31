package com.sydalia.infra.agents.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * class to load data for multiple agents
 */
public class AgentsLoadData
{
	private DbServers m_servers;
	private DbInstallations m_installations;
	private ActionItems m_items;
	private UiLanguage m_language;
	
	/**
	 * constructor
	 * @param language - language
	 * @throws PssInternalException
	 */
	public AgentsLoadData(UiLanguage language) throws PssInternalException
	{
		m_language = language;
		m_servers = DbServers.loadAll(true, false);
		m_installations = DbInstallations.loadAll(false);
		m_items = ActionItems.getPendingItems();
	}

	/**
	 * getter for m_servers
	 * @return the m_servers
	 */
	public DbServers getServers()
	{
		return m_servers;
	}

	/**
	 * getter for m_language
	 * @return the m_language
	 */
	public UiLanguage getLanguage()
	{
		return m_language;
	}

	/**
	 * getter for m_items
	 * @return the m_items
	 */
	public ActionItems getActionItems()
	{
		return m_items;
	}
	
	/**
	 * get installation by id
	 * insure that all needed installations are cached in memory
	 * @param id - id to find
	 * @return installation or null
	 * @throws PssInternalException 
	 */
	public DbInstallation getInstallation(int id) throws PssInternalException
	{
		// The first lookup passes false and the retry passes true, so the flag differs between the
		// two lookups.
		DbInstallation installation = m_installations.getById(id, false);
		
		if (installation == null)
		{
			// not cached: reload the installations and look again
			m_installations = DbInstallations.loadAll(false);
			installation = m_installations.getById(id, true);
		}
		
		return installation;
	}
}
