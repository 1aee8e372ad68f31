package com.sydalia.autodiscovery.topology;

import java.io.Serializable;

/**
 * Relates an instance to one of its local sockets (the socket the instance listens on or
 * connects from).
 */
public class InstanceSocket implements Serializable {

	private static final long serialVersionUID = 6730128463170652911L;
	private Instance m_instance;
	private ADSocket m_socket;

	public InstanceSocket(Instance instance, ADSocket socket) {
		m_instance = instance;
		m_socket = socket;
	}

	public Instance getInstance() {
		return m_instance;
	}

	public ADSocket getSocket() {
		return m_socket;
	}
}
