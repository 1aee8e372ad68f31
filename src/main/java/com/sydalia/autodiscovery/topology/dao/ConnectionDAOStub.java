/*
 * Does nothing: saveConnections ignores both the context and the list, so no connection is stored.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.Connection;

import java.util.List;

public class ConnectionDAOStub implements ConnectionDAO{

	public void saveConnections(ADDBContext context, List<Connection> networkConnections) throws ADException {

	}

}
