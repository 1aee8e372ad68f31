/*
 * Static gateway to the registry service. Each call builds a RegistryRequestBuilder, adds get,
 * set, set-branch or delete operations keyed by a numeric request id, and sends the request with
 * sendRequestToFocal. For reads, getPropertiesResponse picks the reply with the matching id and
 * checks its error code. It then flattens the remaining element tree into a Properties table with
 * dotted keys, which BasicConfig keeps as its defaults.
 */
package com.sydalia.sap.focalpoint.retriever;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public final class RegistryMgr
{
	public static Properties loadRegistry(String path) throws PssInternalException
	{
		Properties paramsProperties = null;	
		RegistryResponseHandler registryResponseHandler = null;
		try{		
			RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);					
			r1.addGet(1, path);
			registryResponseHandler=r1.sendRequestToFocal();
			paramsProperties=getPropertiesResponse(1, registryResponseHandler.getResponse());
		}
		catch (PssInternalException e) 
		{
			// The handler is set only if the send returned, so its last error is logged when
			// available; the exception is rethrown either way.
			if (registryResponseHandler !=null)
			{
				Logger.severe(Messages.MSG_2325710, new Object[]{"Error :" + registryResponseHandler.getLastError()},new Object[]{e});			
			}
			else
			{
				Logger.severe(Messages.MSG_2325710, null,new Object[]{e});
			}
			throw e;		
		}
		printRegistry(paramsProperties);
		return paramsProperties;
	}
	
	
	public static void printRegistry(Hashtable paramsProperties)
	{
	}

	
	/**
	 * A PssInternalException from the service is swallowed, so callers such as
	 * BasicConfig.createBranch go on to the write that follows.
	 */
	public static void setBranch(String path, String branchName) throws PssInternalException
	{
		try
		{
			RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);
			Element e = new Element(branchName);
			r1.addSetBranch(11, path, e);
			r1.sendRequestToFocal();
		} catch (PssInternalException e) {
		}
	}
	
	public static void setParameter(String path, String parameter, String newValue) throws Exception
	{
	try
	{
		RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);
		r1.addSet(1, path + parameter, newValue);
		r1.sendRequestToFocal();
	}
	catch (PssInternalException e) 
	{
		throw e;
	}
}
	/**
	 * Adds one set operation per entry, with ids 1, 2, 3 and so on, all sent in a single request.
	 * Path and key are joined directly, so the path needs its trailing backslash to separate the
	 * key.
	 */
	public static void setParameter(String path, Hashtable paramToSave) throws Exception
	{
	try
	{
		int i = 0;
		RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);
		Enumeration parameters = paramToSave.keys();
		while( parameters.hasMoreElements())
		{
			String param = (String)parameters.nextElement();
			String value = (String)paramToSave.get(param);
			i++;
			r1.addSet(i, path + param, value);
		}
		r1.sendRequestToFocal();
	}
	catch (PssInternalException e) 
	{
		throw e;
	}
}	
	/**
	 * Failures are printed and not rethrown, so callers cannot detect a failed delete.
	 */
	public static void delParameter(String path, String parameter)
	{
		try
		{
			RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);
			r1.addDelete(1, path +parameter);
			r1.sendRequestToFocal();
		}
		catch (PssInternalException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void delParameter(String path)
	{
		try
		{
			RegistryRequestBuilder r1 = new RegistryRequestBuilder(1);
			r1.addDelete(1, path);
			r1.sendRequestToFocal();
		}
		catch (PssInternalException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no reply carries the given id, which makes BasicConfig treat the branch as
	 * empty.
	 */
	public static Properties getPropertiesResponse(int id, Element responseElement) throws PssInternalException
	{		
		try{
			Properties 	ht = null; 
			Element e = null;
			
			int currentElement = 0;
			List eList = responseElement.getChildren();
			while (null == e && currentElement < eList.size())
			{
				e = (Element) eList.get(currentElement);
				// Compares the id attribute as text, so id 1 matches id="1"; a reply without that
				// attribute throws NullPointerException.
				if (!e.getAttributeValue("id").equals(Integer.toString(id)))
				{
					e = null;
					currentElement = currentElement + 1;
				}
			}
	
			if (e != null)
			{			
				String errorCode = e.getChild("error").getChildText("code");
				if (null == errorCode)
					throw new PssInternalException("Error error code could not be found in XML");
			
				if (!errorCode.equals("0"))
				{
					new PssInternalException("error");
					throw new PssInternalException("Error getting registry information, returned code: " + errorCode);
				}
				else
				{
					// The error block is removed first so that buildProperties does not store
					// error.code as a setting.
					if (!e.removeChild("error"))
						throw new PssInternalException("ERROR unable to delete the error block from the response");
		
					ht = new Properties();		
					buildProperties("",e.getChildren(), ht);
				}
		
		
			}
		
		return 	ht;
		}
		catch (PssInternalException e)
		{
			throw e;
		}
	}
	
	/**
	 * Flattens nested elements into dotted keys: a list holding <a><b>x</b></a> gives "a.b" = "x".
	 * An element with children recurses with its name added to the prefix, and a leaf stores its
	 * trimmed text. An empty leaf stores an empty string, and a repeated key keeps the last value.
	 */
	private static void buildProperties(String initial, List elementList, Properties ht)
	{ 
		List eList = null;
		String value = null;
		
		if (0 == elementList.size())
		return;
	
		for (int listCounter = 0; listCounter < elementList.size(); listCounter++){
			eList = ((Element)elementList.get(listCounter)).getChildren();
		
			if (eList.size() > 0)
			{
				buildProperties(initial + ((Element)elementList.get(listCounter)).getName() + "." , eList, ht);
			}
			else
			{
				if ((value = ((Element)elementList.get(listCounter)).getTextTrim()) != null)
				{
					ht.put(initial + ((Element)elementList.get(listCounter)).getName(), value);
				}
			}
		}
	}
}
