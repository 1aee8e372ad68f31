/*
 * Serves a registry get for a branch and re-encrypts every non-empty password leaf before
 * returning it. execute fetches the branch through RegistryGet at the request's version, then
 * updatePasswords walks the tree recursively, passing each qualifying leaf's text through
 * updatePassword, which decrypts it and encrypts it again with the internal I3 scheme.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;

import org.jdom.Element;

/**
	this class represents 'get' request of a branch with re-encrypted passwords.
*/
public class RegGetEncryptedBranchRequestType extends RegGetRequestType
{
	public RegGetEncryptedBranchRequestType( String _requestID , String _path )
	{
		super(_requestID , _path);
	}
	

    public Element execute()throws PssInternalException
    {
		Element res = null;
		RegistryGet registryGet = new RegistryGet(this,getVersion());
		
		res = registryGet.execute();
		
		if( res == null ){
			throw new InfraException(null,"Registry data not found.");
		}
		
		String path = getPath();
		try
		{
			updatePasswords(res,path); /* re-encrypts passwords with the internal I3 encryption*/
		}
		catch (PssInternalException pssException)
		{
			// A failure while re-encrypting is not thrown: it is logged and an XML error element
			// is returned in place of the branch.
			return ExceptionHandler.logAndReturnXmlError(pssException,RegistryLogger.getLogger());			
		}

		return res;
	}

    private boolean updatePasswords(Element current, String path) throws PssInternalException
    {
		// A leaf qualifies when its lowercased name contains password, e.g. dbPassword or
		// PASSWORD_2; a leaf with empty text falls through to the child loop, which has nothing to
		// visit, and returns false.
		if (current.getChildren().size() == 0) /* leaf*/
		{
			if (EnhancedString.lower(current.getName()).indexOf("password") != -1) /* update only if the tag contains password*/
			{	
				String password = current.getText();
				if ((password != null) && (password.length() > 0))
				{
					String oldEncrypt = updatePassword(password,path);
					current.setText(oldEncrypt);
					return true;
				}
			}
		}
		boolean updated = false;
		Iterator<?> childrens = current.getChildren().iterator();
		while (childrens.hasNext())
		{
			Element child = (Element)childrens.next();
			// The path grows by one segment per level, e.g. reg/db then reg/db/adminPassword, and
			// is used only in the error message.
			if (updatePasswords(child,path + "/" + child.getName()))
			{
				updated = true;
			}
		}
		return updated;	
    }
	
    private String updatePassword(String password,String path) throws PssInternalException
    {
		try
		{
			String clear = new I3Encrypt().decrypt(password);
			return new I3Encrypt().encryptI3Internal(clear);
		}
		catch (InfraException pssException)
		{
			throw new InfraException(pssException, "Unable to decrypt password at " + path + "");
		}
	}

}
