/*
 * Collects support data for every installation the server's database record lists. getRequiredData
 * first loads one Installation per record into a set, then appends each one's data into a single
 * Data. Server builds a new Installations object for each mode pass, so each pass reads the
 * records afresh.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

public class Installations 
{
	private Server 						m_server;
	private Mode						m_configurationMode;
	private Mode						m_realMode;
	private SupportType					m_supportType;
	private HashSet<Installation>		m_installations = new HashSet<Installation>();
	
	
    public Installations(Server server, Mode configurationMode, Mode realMode, SupportType supportType)
    {
    	m_server = server;
    	m_configurationMode = configurationMode;
    	m_realMode = realMode;
    	m_supportType = supportType;
    }

    private void getInstallationsFromDB() throws PssInternalException
	{
		for (DbInstallation dbInstallation: m_server.getDbServer().getInstallations(false))
		{
			Installation installation = new Installation(m_server, dbInstallation, m_configurationMode, m_realMode, m_supportType);
			m_installations.add(installation);
		}
	}
	
	private Data getDataFromInstallations() throws PssInternalException
	{
		Data allData = new Data();
		
		// Installation does not override hashCode, so this HashSet iterates in no fixed order and
		// installation data is appended in no fixed order.
		for(Installation installation: m_installations)
		{
			allData.append(installation.getRequiredData());
		}
		
		return allData;
	}
	
	public Data getRequiredData() throws PssInternalException
	{
		getInstallationsFromDB();
		return getDataFromInstallations();
	}

}
