package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADRuntimeException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

/**
 * The DAO factory hides all the DAO implementation from the outside world.
 * Right now the factory returns stubs. 
  */
public abstract class AbstractADDAOFactory {
    
	/**
	 * Lazily created and not synchronized, so two threads racing on the first call can each build
	 * a factory; only one of them is kept.
	 */
	private static AbstractADDAOFactory m_adDAOFactory;
	

	/**
	 * @return the DAO factory instance
	 */
	public static AbstractADDAOFactory getInstance() {
		// Only ever builds the stub factory, so every DAO it gives out is a stub.
		if (m_adDAOFactory == null) {
			try {
				m_adDAOFactory = new ADDAOFactoryStub();
			} catch (Exception e) {
				
				ADLogger.focalLogger.log(Level.SEVERE,"1005195",null,e);
				// A failure in construction is logged and then rethrown unchecked, so callers do
				// not have to declare it.
				throw new ADRuntimeException(1, "1005195",null,e);
			} 
		}
		
		return m_adDAOFactory;
		
	}
	
	
	
	public abstract ADDBContext createContext();
	
	public abstract SharedDAO getSharedDAO();
	
	public abstract ADSocketDAO getADSocketDAO();
	
	public abstract ConnectionDAO getConnectionDAO();
}
