/*
 * Leaves the entity untouched: initEntityProperties ignores both arguments, so no properties are
 * loaded.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.TopologyEntity;

/**
 * stub implementation of the shared DAO
 *
 */
public class SharedDAOStub implements SharedDAO {
	public void initEntityProperties(ADDBContext context, TopologyEntity topologyEntity) throws ADException {

	}
}
