/*
 * Merges the registry of a proxy being attached into the main registry. copyProxyRegistryToMain
 * fetches the proxy's /registry/ tree through addGetOldEncryption and fails on any error in the
 * reply. updateNewToRegistry then creates the files that exist only in the proxy's file listing
 * and adds partial-branch sets for elements missing from the main tree. updateSpecificFiles writes
 * the proxy's proxy-specific files under /main/registry_proxies/proxy<id>. Paths in m_files are
 * left out of the merge, and leaf values whose names contain "password" are decrypted and
 * encrypted again before they are written.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.ProxyRegistryHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.HashSet;
import java.util.StringTokenizer;

import org.jdom.Element;

public class RegistryAttachProxy
{
	private int m_proxyId;
	/**
	 * Alias for listing this proxy's files, e.g. "/proxy/4" for proxy 4.
	 */
	private String m_proxyAlias;
	/**
	 * Prefix for this proxy's specific copies, e.g. "/main/registry_proxies/proxy4".
	 */
	private String m_specificPath;
	/**
	 * Path prefixes left out of the merge: the specific files plus the attach-unsync-elements
	 * setting.
	 */
	private HashSet<String> m_files;
	
	/*************************************************************************************************
	 * 
	 * @param proxyId
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	public RegistryAttachProxy(int proxyId) throws PssInternalException
	{
	    m_proxyId = proxyId;
	    m_proxyAlias = "/proxy/" + Integer.toString(m_proxyId);
	    m_specificPath = "/main/registry_proxies/proxy" + Integer.toString(m_proxyId);
	    initUnsyncFiles();
	}
	
	private void initUnsyncFiles() throws PssInternalException
	{
	    // A fresh instance is built here, so adding the unsync elements changes only this set and
	    // not the cached one used by the static checks.
	    m_files= new RegistryProxySpecificFiles().getSpecificFiles();
	    Element unSyncFiles = QuickRegistry.getTree("/registry/products/infrastructure/main/settings/attach-unsync-elements");
	    RegistryProxySpecificFiles.addElementsToHashSet(unSyncFiles,m_files);
	}
	
	private boolean isFileToSync(String registryFilePath) throws PssInternalException
	{
	    // Prefix match, so "/registry/a" excludes "/registry/a/b" and also "/registry/ab".
	    for (String path : m_files)
	    {
	        if (registryFilePath.startsWith(path))
	        {
	            return false;
	        }
	    }
	  
	    return true;
	}
	
	/*************************************************************************************************
	 * 
	 * @param proxyAlias
	 * @return
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
        private HashSet<String> getRegistryFiles(String proxyAlias) throws PssInternalException
        {
		FilesHandler handler = new FilesHandler(proxyAlias, true);
		HashSet<String> registryFiles = handler.getAllFilesList("./products/i3fp/registry/");
		
		return registryFiles;
        }

        /*************************************************************************************************
	 * 
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	public void copyProxyRegistryToMain() throws PssInternalException
	{
		// Any InfraException from the request or the reply check leaves the main registry
		// untouched, since no merge step has run yet.
		RegistrySyncLogger.getLogger().fine("Start attaching registry from proxy " + m_proxyId);
		ProxyRegistryHandler handler = new ProxyRegistryHandler(m_proxyId);
		handler.addGetOldEncryption(m_proxyId, "/registry/");
		
		// send request to proxy
		RegistryResponseHandler responseHandler  = handler.sendRequestToProxy();
		Element proxyRegistry = responseHandler.getResponse();
		// Checks every level of the reply, so an error in a nested answer also aborts before
		// anything is merged.
		XmlAnswer.checkNoErrorAllLevels(proxyRegistry);
		proxyRegistry = proxyRegistry.getChild("get").getChild("registry");
		
		// merge proxy registry into main registry
		updateNewToRegistry(proxyRegistry);
		
		updateSpecificFiles(proxyRegistry);
		
		RegistrySyncLogger.getLogger().fine("finish attaching registry from proxy " + m_proxyId);
	}
	
	
	/*************************************************************************************************
	 * 
	 * @param element
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private void updateSpecificFiles(Element element) throws PssInternalException
	{
		// All specific-file updates are gathered into one handler aimed at "/main" and sent once
		// after the loop.
		ProxyRegistryHandler handler = new ProxyRegistryHandler("/main");
		HashSet<String> specificFiles = new RegistryProxySpecificFiles().getSpecificFiles();
		for (String fileName: specificFiles)
		{
			updateSpecificRegistry(fileName, element, handler);
		}

		handler.sendRequestToProxy();
	}
	
	private void updateSpecificRegistry(String fileName, Element element, ProxyRegistryHandler handler) throws PssInternalException
	{
		// A specific file absent from the proxy's tree is skipped; getRegistryElement only logs
		// it.
		Element registrySpecificFile = getRegistryElement(fileName, element);
		if (registrySpecificFile == null)
		{
			return;
		}
		
		RegistrySyncLogger.getLogger().fine("update specific file " + m_specificPath + fileName);
		updateSpecificFolder(fileName, registrySpecificFile, handler);
	}

	
	/*************************************************************************************************
	 * 
	 * @param fileName
	 * @param registrySpecificFile
	 * @param handler
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private void updateSpecificFolder(String fileName, Element registrySpecificFile, ProxyRegistryHandler handler) throws PssInternalException
	{
		// An element carrying a registry-file attribute is the root of a stored file, and the
		// attribute gives that file's path on the proxy.
		String regidtryFile = registrySpecificFile.getAttributeValue("registry-file");
		if (regidtryFile != null)
		{
			// root element
			regidtryFile = changeToRegistryPath(regidtryFile);
			// For "C:\i3fp\registry\a\b.xml" and proxy 4, the directory
			// "/main/registry_proxies/proxy4/registry/a/b" is created, and the branch is then set
			// at ".../proxy4/registry/a".
			handler.addCreateDir(m_proxyId, m_specificPath+ regidtryFile);
			String setTreePath = regidtryFile.substring(0, regidtryFile.lastIndexOf("/"));
			// set branch with re-encrypted passwords
	        updatePasswords(registrySpecificFile);
	        handler.addSetBranch(m_proxyId, m_specificPath + setTreePath, registrySpecificFile);
		}
		else // not root, for sure is directory
		{
			// Elements without the attribute are searched recursively, so every file root below
			// them is handled.
			for (Object child : registrySpecificFile.getChildren())
			{
			    updateSpecificFolder(fileName, (Element) child, handler);
			}
		}
	}
	
	private String changeToRegistryPath(String path) throws PssInternalException
	{
		String fixPath = path;
		fixPath = fixPath.replace("\\", "/");
		// The path must contain "/registry/" and ".xml" or substring throws;
		// "C:/x/registry/a/b.xml" gives "/registry/a/b".
		fixPath = fixPath.substring(fixPath.indexOf("/registry/"), fixPath.lastIndexOf(".xml"));
		return fixPath;
	}
	

	
	/*************************************************************************************************
	 * 
	 * @param fileName
	 * @param element
	 * @return
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private Element getRegistryElement(String fileName, Element element) throws PssInternalException
	{
		RegistrySyncLogger.getLogger().fine("getting element for file " + fileName);
		Element registryElement = element;
		StringTokenizer tokenizer = new StringTokenizer(fileName, "/");
		// The first token is skipped because the walk already starts at the registry element;
		// "/registry/a/b" walks to child a, then b.
		String childName = tokenizer.nextToken();
		// Stops as soon as a step finds no child, so the method returns null for a missing file.
		while (tokenizer.hasMoreTokens() && registryElement != null)
		{
			childName = tokenizer.nextToken();
			registryElement = registryElement.getChild(childName);
		}
		
		if (registryElement == null)
		{
			RegistrySyncLogger.getLogger().fine("1000335", "could not get element for file "
					+ fileName, new Object[]{fileName});
		}
		return registryElement;
	}


	/*************************************************************************************************
	 * 
	 * @param element
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private void updatePasswords(Element element) throws PssInternalException
	{
		String nodeName = element.getName();
		// Only leaves are candidates; a parent element whose name contains "password" is still
		// searched.
		if (element.getChildren().size() == 0)
		{
			// re-encrypt non-empty password values
			if (EnhancedString.lower(nodeName).indexOf("password") != -1)
			{
				String password = element.getText();
				if (password != null && password.length() > 0)
				{
					String newEncrypt = updatePassword(password);
					element.setText(newEncrypt);
				}
				return;
			}
		}
		for (Object child : element.getChildren())
		{
		    updatePasswords((Element)child);
		}
	}
	
	/*************************************************************************************************
	 * 
	 * @param password
	 * @return
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private String updatePassword(String password) throws PssInternalException
	{
		I3Encrypt encrypt = new I3Encrypt();
		// Decrypts the stored value and encrypts it again with a new I3Encrypt, so the saved text
		// is what encrypt produces on this side.
		return encrypt.encrypt(encrypt.decrypt(password));
	}
	

	/*************************************************************************************************
	 * 
	 * @param proxyRegistry
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private void updateNewToRegistry(Element proxyRegistry) throws PssInternalException
	{
	    FilesHandler handler = new FilesHandler();
        HashSet<String> mainFiles = handler.getAllFilesList("./products/i3fp/registry/");
        HashSet<String> newFiles = getRegistryFiles(m_proxyAlias);
        // Exact string difference of the two listings: a file present in both is left to the
        // element merge below.
        newFiles.removeAll(mainFiles);
        handleNewFiles(proxyRegistry, newFiles);
        
        RegistryRequestBuilder builder = new RegistryRequestBuilder();
        Element mainRegistry = QuickRegistry.getTree("/registry/");
		updateRegistry(mainRegistry, proxyRegistry, builder);
		
		// The request is sent only if at least one set was added to it.
		if (builder.toDocument().getRootElement().getChildren().size() > 0)
		{
		    builder.sendRequestToFocal();
		}
	}
	
	private void handleNewFiles(Element proxyRegistry, HashSet<String> newFiles) throws PssInternalException
	{
        for (String fileName : newFiles)
        {
            // Non-XML entries in the listing are ignored.
            if (fileName.endsWith(".xml") == false)
            {
                continue;
            }
            String registryFilePath = getRegistryPathFromFileName(fileName);
            RegistrySyncLogger.getLogger().fine("New file to attach is " + registryFilePath);
            if (isFileToSync(registryFilePath) == false) continue;
            try
            {
                // A failure for one file is logged at info and the loop continues with the next
                // file.
                QuickRegistry.createDir(registryFilePath);
                setFileContent(proxyRegistry, registryFilePath);
            }
            catch (PssInternalException e)
            {
                RegistrySyncLogger.getLogger().info("1000336", "could not create file "
                        + registryFilePath, new Object[]{registryFilePath, m_proxyAlias});
            }
        }
	}
	
	private String getRegistryPathFromFileName(String fileName)
	{
        // "C:\i3fp\\registry\a\b.xml" becomes "/registry/a/b": backslashes turn to slashes,
        // doubled slashes collapse, and the path is cut from "/registry/" to ".xml".
        String registryPath = new EnhancedString(fileName).replaceAll("\\", "/");
        registryPath = new EnhancedString(registryPath).replaceAll("//", "/");
        registryPath = registryPath.substring(registryPath.indexOf("/registry/"), registryPath.lastIndexOf(".xml"));
        return registryPath;
	}
	
	/*************************************************************************************************
	 * 
	 * @param mainRegistry
	 * @param proxyRegistry
	 * @param builder
	 * @throws PssInternalException 
	 *-------------------------------------------------------------------------------*/
	private void updateRegistry(Element mainRegistry, Element proxyRegistry, RegistryRequestBuilder builder) throws PssInternalException
	{
	    String filePath = getPath(mainRegistry);
	    // Exclusion is decided by the main element's path, so a whole excluded subtree is skipped
	    // at once.
	    if (isFileToSync(filePath) == false) return;
	    
        for (Object child : proxyRegistry.getChildren())
        {
        	Element childElement = (Element) child;
        	String childName = childElement.getName();
        	Element subMain = mainRegistry.getChild(childName);
        	// childElement's parent is proxyRegistry itself; a name repeated on either side is
        	// skipped because getChild would reach only the first of them.
        	if (mainRegistry.getChildren(childName).size() > 1 || childElement.getParentElement().getChildren(childName).size() > 1)
        	{
        	    continue; //not supporting repeated nodes
        	}
        	
        	if (subMain == null)
        	{
        		// Cloned so re-encryption does not change the proxy tree being walked.
        		Element updateElement = (Element) childElement.clone();
        		updatePasswords(updateElement);
        		// The missing child is added under its parent's path in the main registry.
        		builder.addSetPartialBranch(901, filePath, updateElement);
        	}
        	else
        	{
        		// The child exists on both sides, so the merge goes one level deeper.
        		updateRegistry(subMain, childElement, builder);
        	}
        }
	}
	
	public static String getPath(Element child) throws PssInternalException
	{
		// Names are collected up to, but not including, the root, each followed by "/": element c
		// under b under the root gives "b/c/".
		String path = "";
		while (child.getParentElement() != null)
		{
			path = child.getName() + "/" + path;
			child = child.getParentElement();
		}
		
		if (path.indexOf("/registry/") != -1)
		{
            // Cut so the result starts at "/registry/"; the cut only happens when "registry" is
            // not the first collected name, since the path has no leading slash.
            path = path.substring(path.indexOf("/registry/"));
		}
		
		return path;
	}
	
	private void setFileContent(Element proxyRegistry, String registryPath) throws PssInternalException
	{
		String path = registryPath;
		StringTokenizer tokenizer = new StringTokenizer(path, "/");
		String childName = null;
		Element registryFileContent = proxyRegistry;
		boolean first = true;
		while (tokenizer.hasMoreTokens() && registryFileContent != null)
		{
			childName = tokenizer.nextToken();
			// The first token names the registry element the walk starts from, so it is skipped.
			if (first)
			{
				first = false;
				continue;
			}
			if (childName.equals(""))
			{
				continue;
			}
			// File path segments are turned back into real element names before lookup.
			childName = RegistryUtils.convertToRealXMLElementName(childName);
			
			registryFileContent = registryFileContent.getChild(childName);
		}
		
		if (registryFileContent == null)
		{
			// The resulting exception is caught in handleNewFiles, which logs it and moves on to
			// the next file.
			throw new InfraException(null, "Could not find element for path "+registryPath);
		}
		// The tree is set at the parent path: "/registry/a/b" is written at "/registry/a".
		path = path.substring(0, path.lastIndexOf("/"));

		updatePasswords(registryFileContent);  
		QuickRegistry.setTree(path, registryFileContent);
	}
}
