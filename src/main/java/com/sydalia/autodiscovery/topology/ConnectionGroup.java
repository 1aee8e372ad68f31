package com.sydalia.autodiscovery.topology;

/**
 * Holds the entities and outgoing connections from a grouping pass. The arrays are kept as passed,
 * not copied.
 */
public class ConnectionGroup {

	protected TopologyBasicEntity[]	m_entities;
	protected Connection[] m_connections;

	/**
	 * A struct which holds the entities which were created when grouping the very specific connections
	 * and the outgoing connections themselves
	 * Assuming all the connection outgoing from the entities, thus entities.length() == connections.length
	 * @param entities	An array of entities. Contains all the groups created for the very specific outgoing connections
	 * @param outgoingConnections An array of outgoing connections (both grouping-model and specific-type).
	 */
	public ConnectionGroup (TopologyBasicEntity[] entities, Connection[] outgoingConnections) {
		// Length is not checked; callers must pass arrays of equal length.
		m_entities = entities;
		m_connections = outgoingConnections;
	}

	public TopologyBasicEntity[] getEntities() {
		return m_entities;
	}

	public Connection[] getConnections() {
		return m_connections;
	}

}
