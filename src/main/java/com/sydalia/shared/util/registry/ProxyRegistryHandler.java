/*
 * Sends a registry request, assembled through the inherited builder, over client communication to
 * a named target and wraps the reply in a RegistryResponseHandler. The target is either a given
 * alias or one derived from a numeric proxy id as "/proxy/<id>". When a backup file is set, each
 * successful reply is saved to it, and any failure while sending falls back to reading the saved
 * reply; only if that also fails is an InfraException thrown.
 */
package com.sydalia.shared.util.registry;

import com.sydalia.infra.registry.sync.RegistrySyncLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

/**
 *
 * The class sends request to a registry and gets response
 */
public class ProxyRegistryHandler extends RegistryRequestBuilder{
	
	private int m_proxyId;
	private String m_alias;
	
	/**
	 * Built from an id, the alias becomes for example "/proxy/7" for id 7.
	 */
	public ProxyRegistryHandler(int proxyId) throws PssInternalException {
		setProxyId(proxyId);
	}
	
	/**
	 * Built from an alias, the proxy id stays at its default of 0.
	 */
	public ProxyRegistryHandler(String alias) throws PssInternalException {
		setAlias(alias);
	}
	
	public void setProxyId(int proxyId) throws PssInternalException {
		m_proxyId = proxyId;
		setAlias("/proxy/" + Integer.toString(m_proxyId));
	}
	
	public void setAlias(String alias) throws PssInternalException {
		m_alias = alias;
	}
	
	public int getProxyId() throws PssInternalException {
		return m_proxyId;
	}
	
	public RegistryResponseHandler sendRequestToProxy() throws PssInternalException		// send to real proxy
	{
		return sendRequestToProxy(m_alias);
	}
	
	public RegistryResponseHandler sendRequestToProxy(String alias) throws PssInternalException { // send to given proxy

		try
		{
			ClientData data = new ClientData( toDocument() );
			ClientRequestor requestor = new ClientRequestor( "in-registry", alias );

			data = requestor.sendAndReceive( data );

			if(null != m_backupFile)
				backupResponse(data.getReturnedXml());

			return new RegistryResponseHandler( data.getReturnedXml() );
		}
		catch ( Exception e )
		{
			return handleError(e);
		}
		
	}
	
	
	private RegistryResponseHandler handleError(Exception e) throws PssInternalException {
		try
		{
			// Exception types are not told apart: a send failure, a bad reply or a failed backup
			// write all take this backup-read path.
			RegistrySyncLogger.getLogger().log( Level.FINE, "-1", "ERROR in sending request trying to read response from backup file ", null, e );
			return new RegistryResponseHandler( readResponseFromBackup() );
		}
		catch ( Exception e2 )
		{
			// The original send failure, not the backup read failure, is the one logged and
			// wrapped.
			RegistrySyncLogger.getLogger().log( Level.FINE, "-1", "Error sending request to I3FP's registry.", null, e );
			throw new InfraException( e, "unable to send request via communication" );
		}			
	}
	
	
}
