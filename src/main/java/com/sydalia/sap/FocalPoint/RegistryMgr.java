package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**   Utiltility class to manage the registry 
 * */
@SuppressWarnings({"unchecked" })  
public final class RegistryMgr {

    /** loads the registry from Gaia at the branch specified
	 * @param iBranch the branch or node name of the tree
	 * @return a HashTable with all the registry values
	 * @throws PssInternalException if Gaia returns an error
	 * */
	public static Properties loadRegistry(String iBranch) throws PssInternalException
	{
		Properties paramsProperties = null;

		try {
			// The request and response share id 1; getPropertiesResponse looks up the result block
			// by that same id, so the two must match.
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
		    registryRequestBuilder.addGet(1, iBranch);
		    RegistryResponseHandler registryResponseHandler = registryRequestBuilder.sendRequestToFocal();
		    paramsProperties = getPropertiesResponse(1, registryResponseHandler.getResponse());

		} catch (PssInternalException e) {
			// The exception is logged and rethrown, so callers still see the failure.
			ISLogger.writeLogString(Level.SEVERE, "Exception in Infra API when loading the registry:\n");
			e.printMessageStackTrace();
			throw e;
		}

		// paramsProperties may still be null here when no element with id 1 came back; callers
		// must handle a null result.
		printRegistry(paramsProperties);
		return paramsProperties;
	}

	/** debug hook for a hash of properties; currently does nothing
	 * @param iProps the hash to print
	 * */
	public static void printRegistry(Hashtable iProps) 
	{
	}
	/** sets a branch in the registry
	 * @param iBranch the base node 
	 * @param iNode the node to create
	 * @throws PssInternalException if Gaia returns an error
	 * */
	public static void setBranch(String iBranch, String iNode) throws PssInternalException
	{
		try {
				RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
				Element xmlValue = new Element(iNode);
				registryRequestBuilder.addSetBranch(11, iBranch, xmlValue);
				// Any registry error, including an existing node, is swallowed; the caller cannot
				// tell whether the branch was created.
				registryRequestBuilder.sendRequestToFocal();
			} catch (PssInternalException e) {
				// errors are ignored
			}
	}

	/** sets a parameter in the registry
	 * @param iBranch the branch or node name of the tree
	 * @param iKey the node name or value to set
	 * @param iValue the data to set 
	 * @throws Exception if Gaia returns an error 
	 * */
	public static void setParameter(String iBranch, String iKey, String iValue) throws Exception
	{
		try {
				RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
				// iBranch and iKey are joined with no separator, so iBranch must already end with
				// whatever delimiter the registry path needs.
				registryRequestBuilder.addSet(1, iBranch+iKey, iValue);
				registryRequestBuilder.sendRequestToFocal();
			} catch (PssInternalException e) {
				throw e;
			}
	}
	/** sets a parameter in the registry
	 * @param iBranch the branch or node name of the tree. this is the leading edge of the registry key.
	 * @param iKeys  a hash , whose key describes the trailing side of the registry key, and the value its value.
	 * @throws PssInternalException if Gaia returns an error
	 * */
	public static void setParameter(String iBranch, Hashtable iKeys) throws Exception
	{
		try {
				// Each set gets its own id starting at 1, so all keys go out in one request; an
				// empty hash sends a request with no operations.
				int count = 0;
				RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
				Enumeration e = iKeys.keys(); 
				while(e.hasMoreElements())
				{
					String key = (String)e.nextElement();
					// Keys and values must be Strings or the cast throws ClassCastException.
					String value = (String)iKeys.get(key);
					count++;
					registryRequestBuilder.addSet(count, iBranch+key, value);
				}
				registryRequestBuilder.sendRequestToFocal();
			} catch (PssInternalException e) {
				throw e;
			}
	}

	/** Delete a parameter in the registry
	 * @param iBranch the root node for the tree
	 * @param iDBname the suffix to append to iBranch for this deletion
	 * */
	public static void delParameter(String iBranch, String iDBname)
	{
		try {
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
			// The path is a plain concatenation; failures are printed and not rethrown.
			registryRequestBuilder.addDelete(1, iBranch+iDBname);
			registryRequestBuilder.sendRequestToFocal();
		}catch(PssInternalException e)
		{
			e.printStackTrace();
		}
	}

	/** Delete a parameter in the registry
	 * @param iBranch the root node for the tree 
	 * */
	public static void delParameter(String iBranch )
	{
		try {
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
			registryRequestBuilder.addDelete(1, iBranch);
			registryRequestBuilder.sendRequestToFocal();
		}catch(PssInternalException e)
		{
			e.printStackTrace();
		}
	}

	/** get all the properties nested inside the id element but do not include the id element itself.
	 * @param id
	 * @param xmlDoc
	 * @return the properties found
	 * @throws PssInternalException
	 * */
	public static Properties getPropertiesResponse(int id, Element xmlDoc)
	throws PssInternalException 
	{
		Properties ht = null;
		Element e = null;
		int currentElement = 0;

		List eList = xmlDoc.getChildren();
		// Stops at the first child whose id attribute matches; a child without an id attribute
		// makes getAttributeValue return null and the equals call throw NullPointerException.
		while(null ==e && currentElement<eList.size()) //Brute force search
		{
			e =(Element) eList.get(currentElement);
			if(!e.getAttributeValue("id").equals(Integer.toString(id))) 
			{ e = null; currentElement ++; }
		}

		if(e != null)
		{
			// Throws NullPointerException rather than PssInternalException if the error block itself
			// is missing.
			String errorCode = e.getChild("error").getChildText("code");
			if(null ==errorCode) {
				throw new PssInternalException("Error error code could not be found in XML");
			}else if(!errorCode.equals("0"))
			{
				new PssInternalException("error");
				throw new PssInternalException("Error getting registry information, returned code: "+errorCode);
			}
			// The error block is removed before flattening so its code and description do not
			// appear as properties.
			if(!e.removeChild("error"))
				throw new PssInternalException("ERROR unable to delete the error block from the response");
			// Returns null, not an empty Properties, when no block matches the id.
			ht = new Properties(); // have to create a hashtable now we know that we have parameters
			buildProperties("", e.getChildren(), ht);
		}

		return ht;
	}

	// Flattens nested elements into dotted keys: a tree a, b, c with text 5 yields key "a.b.c" =
	// "5".
	private static void buildProperties(String initial,List elementList, Properties ht) // builds the hash recursively
	{
		List eList = null;
		String value = null;
		if(0==elementList.size()) return;
		for(int listCounter=0; listCounter<elementList.size(); listCounter++)
		{
			if((eList=((Element) elementList.get(listCounter)).getChildren()).size() >0)
			{
				buildProperties(initial+((Element)elementList.get(listCounter)).getName()+".",
						eList, ht);
			}else {
				// Leaf elements with empty text are still stored, with value "".
				if((value = ((Element) elementList.get(listCounter)).getTextTrim()) != null)
				{
					ht.put(initial +((Element) elementList.get(listCounter)).getName() , value);
				}
			}
		}
	}

}
