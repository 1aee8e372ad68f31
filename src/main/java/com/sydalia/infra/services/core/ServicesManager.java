package com.sydalia.infra.services.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.services.ServicesHandler;
import com.sydalia.infra.services.requests.RequestGeneralAuthenticationChange;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

/**
 * Manages the services of a server through its listener.
 */
public class ServicesManager
{
	private DbServer m_dbServer;
	
	public ServicesManager(DbServer dbServer)
	{
		m_dbServer = dbServer;
	}
	
	/**
	 * Sets the account the server's services run under, and reinstalls them with it.
	 * @param mode a ServiceAuthenticationMode value ("localsystem" or "user")
	 * @param encryptedPassword the password encrypted with I3Encrypt
	 */
	public void update(String mode, String user, String encryptedPassword, String domain) throws PssInternalException
	{
		Element content = new Element("root");
		content.addContent(new ServiceConfiguration(mode, user, encryptedPassword, domain).toXml());
		
		Requestor requestor = new Requestor(ServicesHandler.SERVICE_ID, m_dbServer);
		requestor.addRequest(RequestGeneralAuthenticationChange.REQUEST_TYPE, content);
		requestor.sendRequests();
	}
}
