package com.sydalia.autodiscovery.topology.dao;

/**
 * basic implementation of the AD DB context.
 */
public class ADDBContextStub implements ADDBContext{

	public void beginTransaction() {
		// no-op
	}
	public void close() {
		// no-op
	}

	public void commitTransaction() {
		// no-op
	}

	public Object getSession() {
		// Callers that need a real session get null from this stub.
		return null;
	}

	public void rollbackTransaction() {
		// no-op
	}

}
