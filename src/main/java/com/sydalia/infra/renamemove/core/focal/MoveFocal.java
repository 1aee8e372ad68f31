package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * a class that implements moving the products focal to a different server
 *
 */
public abstract class MoveFocal {

	// members
	private DbProxy m_dbProxy;
	/**
	 * All fields are set only by init; the getters return null or zero until it has been called.
	 */
	private ProductCode m_productCode;
	private String m_oldServer;
	private String m_newServer;
	private Parameters m_userSettings;
	private int m_userId;
	private String m_cdPath;

	// methods 
	/**
	 * move the focal in the dbs 
	 * @throws PssInternalException
	 */
	public abstract void move() throws PssInternalException;
	
	/**
	 * init. 
	 * @param dbProxy
	 * @param productCode 
	 * @param oldServer 
	 * @param newServer 
	 * @param userSettings - user parameters
	 * @param userId 
	 * @param cdPath
	 * @throws PssInternalException
	 */
	public void init(DbProxy dbProxy, ProductCode productCode, String oldServer, String newServer, Parameters userSettings, int userId, 
			String cdPath) throws PssInternalException {
		
		m_dbProxy = dbProxy;
		m_productCode = productCode;
		m_oldServer = oldServer;
		m_newServer = newServer;
		m_userSettings = userSettings;
		m_userId = userId;
		m_cdPath = cdPath;
	}

	// protected methods
	/**
	 * get the product code
	 * @return the product code
	 */
	protected ProductCode getProductCode() {
		return m_productCode;
	}

	/**
	 * get the proxy
	 * @return
	 */
	protected DbProxy getProxy() {
		return m_dbProxy;
	}
	
	/**
	 * get cd path
	 * @return
	 */
	protected String getCdPath() {
		
		return m_cdPath;
	}

	/**
	 * get the old server name
	 * @return
	 */
	protected String getOldServer() {
		return m_oldServer;
	}
	/**
	 * get the new server name
	 * @return
	 */
	protected String getNewServer() {
		return m_newServer;
	}
	
	/**
	 * user settings
	 * @return
	 */
	protected Parameters getUserSettings() {
		
		return m_userSettings;
	}
	
	/**
	 * get user id
	 * @return
	 */
	protected int getUserId() {
		
		return m_userId;
	}
}
