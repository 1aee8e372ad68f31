/*
 * Collects support data for every instance on the server. getInstancesFromDB walks each instance
 * record and, for each installation linked to that instance, stores one Instance built from the
 * pair. getRequiredData then appends every stored Instance's data. An instance linked to two
 * installations therefore yields two Instance objects, one per product.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

public class Instances 
{
	private Server 						m_server;
	private Mode						m_configurationMode;
	private Mode						m_realMode;
	private SupportType					m_supportType;
	private HashSet<Instance>			m_instances = new HashSet<Instance>();
	
	
    public Instances(Server server, Mode configurationMode, Mode realMode, SupportType supportType)
    {
    	m_server = server;
    	m_configurationMode = configurationMode;
    	m_realMode = realMode;
    	m_supportType = supportType;
    }

    private void getInstancesFromDB() throws PssInternalException
	{
		for (DbInstance dbInstance: m_server.getDbServer().getInstances(false))
		{
			for(DbInstallation dbInstallation:dbInstance.getInstanceInstallations(false).getInstallations())
			{
				Instance instance = new Instance(m_server, dbInstallation, dbInstance, m_configurationMode, m_realMode, m_supportType);
				m_instances.add(instance);
			}
		}
	}
	
	private Data getDataFromInstances() throws PssInternalException
	{
		Data allData = new Data();
		
		for(Instance instance: m_instances)
		{
			// HashSet iteration order is unspecified, so instances contribute their data in no
			// fixed order.
			allData.append(instance.getRequiredData());
		}
		
		return allData;
	}
	
	public Data getRequiredData() throws PssInternalException
	{
		getInstancesFromDB();
		return getDataFromInstances();
	}

}
