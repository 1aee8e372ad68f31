package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Element;

/**
 * An abstract class representing a request from the client.
 * Take a Document containing xml that represents all the info that need to be entered into the registry
 * and return a xml document containing the info that needs to be returned to the client, as a result of the operation of the registry
 * 
 */
public abstract class RegistryRequest
{
    /** The static logger of the Registry infrastructure */
    public final static Logger m_logger = RegistryLogger.getLogger();
  
    /** The request id. */
    protected String m_requestId;

    /** The request path. */
    protected String m_path;
  
    /**
     * 0 means main. Any other value is a proxy id and makes fixPath rewrite the path.
     */
    private int m_proxyId;
    
    private String m_version;

    /**
     * execute a registry request
     * implemented in the different subclasses 
     * 
     * @return Element result of the specific request
     * @throws PssInternalException 
     */
    public abstract Element execute() throws PssInternalException;

    /**
     * prepares the response element according to the request id and path
     * 
     * @param dataElement the result of the request
     * @param response the response element to fill
     * @throws PssInternalException
     * 
     */
    public abstract void prepareResponse(Element dataElement, Element response) throws PssInternalException;

    /**
     * gets the resource for the error logging
     * 
     * @return the element value containing the resource.
     * @throws PssInternalException
     */
    public abstract String getErrorLogResource() throws PssInternalException;
    
    /**
     * get the 'path' node value.
     * @return requests 'path' node value.
     */
    public String getPath() {
        return m_path;
    }
    
    /**
     * set the 'path' node value.
     * @param _path path value.
     */
    public void setPath(String _path) {
        m_path = _path;
    }
    
    public void setProxyId(String proxyId) throws PssInternalException
    {
        // Reset first, so a null id means main. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        m_proxyId = 0;
        if (proxyId != null)
        {
            m_proxyId = Integer.parseInt(proxyId);
        }
    }
    
    public void setVersion(String version) throws PssInternalException
    {
        m_version = version;
    }
    
    /**
     * add prefix to the path according to the proxy id
     */
    protected void fixPath() throws PssInternalException
    {
        // Requests from a proxy have their path rewritten with that proxy's id by
        // Utils.changeToSpecificPath. Main's requests keep the path as given.
        if (getProxyId() != 0)//if request from proxy
        {   
            m_logger.finer("path before change: " + m_path);
            setPath(Utils.changeToSpecificPath(m_path, getProxyId()));
            m_logger.finer("path after change: " + m_path);
        }
    }

    /**
     * get the proxy id
     */
    public int getProxyId()
    {
        return m_proxyId;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return m_version;
    }
    
}
