/*
 * Persistence contract for network connections: one call saves a whole list through the caller's
 * ADDBContext.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.Connection;

import java.util.List;

/**
 * AD Connections DAO 
 */
public interface ConnectionDAO extends ADDAO{
	public void saveConnections(ADDBContext context, List<Connection> networkConnections) throws ADException;

}
