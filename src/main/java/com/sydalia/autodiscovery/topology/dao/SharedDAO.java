/*
 * DAO shared by all discovery kinds; its one call initializes a given entity's properties and
 * returns nothing.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.TopologyEntity;

/**
 * DAO used by all ADs
 */
public interface SharedDAO extends ADDAO {
	public void initEntityProperties(ADDBContext context, TopologyEntity topologyEntity) throws ADException;
}
