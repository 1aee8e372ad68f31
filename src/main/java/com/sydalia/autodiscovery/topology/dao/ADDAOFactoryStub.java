/*
 * Every getter builds a new stub context or DAO on each call, so no instance is shared between
 * callers.
 */
package com.sydalia.autodiscovery.topology.dao;

public class ADDAOFactoryStub extends AbstractADDAOFactory{

	public ADDBContext createContext() {
		return new ADDBContextStub();
	}

	public ADSocketDAO getADSocketDAO() {
		return new ADSocketDAOStub();
	}

	public ConnectionDAO getConnectionDAO() {
		return new ConnectionDAOStub();
	}

	public SharedDAO getSharedDAO() {
		return new SharedDAOStub();
	}

}
