/*
 * Starts registry sync for every proxy, or only for the proxies the request lists. doWork reads
 * the optional handle-disabled-proxies flag into a field, with false as the default. Without a
 * proxies element, one RegistrySync with no proxy id is built. Otherwise one RegistrySync is built
 * per child, with the child's text parsed as the proxy id. Each RegistrySync gets the flag before
 * sync() runs, and the response is left empty.
 */
package com.sydalia.infra.registry.requests;

import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetRegistryForSync implements InterfaceRequestXml
{
    public static final String REQUEST_TYPE = "get-sync-files";
    public static final String HANDLE_DISABLED_PROXIES_ELEMENT = "handle-disabled-proxies";
    
    public static final String PROXIES_ELEMENT = "proxies";
    public static final String PROXY_CHILD_ELEMENT = "proxy";
    
	/**
	 * Set at the start of every doWork and read by sync(), so it reflects only the request being
	 * handled.
	 */
	private boolean m_handleDisabledProxies;
    
	/**************************************************************************************************
	 * 
	 * @param request
	 * @param response 
	 * @throws Throwable
	 **************************************************************************************************/
    public void doWork(Element request, Element response)
	        throws Throwable
    {
    	m_handleDisabledProxies = XmlUtility.getChildTextAsBooleanWithDefault(request, HANDLE_DISABLED_PROXIES_ELEMENT, false);
    	Element proxies = request.getChild(PROXIES_ELEMENT);
    	// An absent proxies element means all proxies; a present but empty one syncs none.
    	if (proxies == null)
    	{
    		syncAllProxies();
    	}
    	else
    	{
    		for (Object obj: proxies.getChildren())
    		{
    			Element proxy = (Element) obj;
    			// Text that is not an integer throws NumberFormatException and ends the loop;
    			// proxies listed before it have already been synced.
    			syncProxy(Integer.valueOf(proxy.getText()));
    		}
    	}
    }
    
    /***********************************************************************************
    * If the request contains an Binary Stream element return the stream
    ***********************************************************************************/
    public InputStream getReturnedStream() throws Throwable
	{
    	// No binary stream is produced by this request.
    	return null;
	}

    private void syncAllProxies() throws PssInternalException
    {
    	RegistrySync registrySync = new RegistrySync();
    	sync(registrySync);
    }
    
    private void syncProxy(int proxyId) throws PssInternalException
    {
    	RegistrySync registrySync = new RegistrySync(proxyId);
    	sync(registrySync);
    }
    
    private void sync(RegistrySync registrySync) throws PssInternalException
    {
    	registrySync.setHandleDisabledProxies(m_handleDisabledProxies);
    	registrySync.sync();
    }

}
