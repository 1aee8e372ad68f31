package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class RegistryBranchType extends RegistryRequest
{
	/**
	 * Public and mutable; setProxyId uses its name, so it must not be null when the proxy id is
	 * set.
	 */
	public Element branchData = null;
	   
    public RegistryBranchType(String _requestID,String _path,Element _branchData){
		m_path = _path;
		m_requestId = _requestID;
		branchData = _branchData;		
	}

    public void setProxyId(String proxyId) throws PssInternalException
    {
        // The branch element name is appended so that fixPath handles the full path, then it is
        // removed again. For example, a/b with branch c becomes a/b/c, goes through fixPath, and
        // then the trailing /c is stripped.
        super.setProxyId(proxyId);
        
        //we need to fix the path, need to take into account also the branch data element and then to strip it..
        String path = getPath() + "/" + branchData.getName();
        setPath(path);

        fixPath();
        
        path = getPath();
        
        // Uses the last occurrence, so an earlier path segment with the same name is kept; throws
        // if fixPath removed the suffix.
        path = path.substring(0,path.lastIndexOf("/" + branchData.getName()));
        setPath(path);
        
    }
	
	public Element getBranchData(){
		return branchData;
	}  	
}
