package com.sydalia.shared.loader;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Helper code for the Loader. Takes a response from the registry server and
 * parses it into Properties.
 */
public class LoaderRegistryHelper 
{
	/**
	 * Transforms response from the registry module into the Properties, where 
	 * each property is the name of the Registry elements contained in sub elements.
	 * I.E.
	 * <PF1>
	 * 		<NAME1>VALUE</NAME1>
	 * </PF1>
	 * is transformed into "PF1.NAME1" = "VALUE"
	 * @param rh RegistryResponseHandler   The handler holding the registry response
	 * @param id int   The id of the response element to transform
	 * @return Properties   The properties holding the entity specific registry info,
	 * or null if no element with the given id was found.
	 * @throws PssInternalException
	 */
	public static Properties transformResponseToProerties(RegistryResponseHandler rh, int id) throws PssInternalException
	{
		Properties		ht = null;
		Element			e = null;
		int				currentElement = 0;
        List<Element>   eList=null;

		// For each of the returned values, create a Properties entry using the XML sub 
		// elements name as the property name
        try{
            // Any failure to read the children, including a null response, leaves eList null, so
            // the search loop below is skipped and null is returned.
            eList= XmlUtility.getChildren(rh.getResponse());
        }
        catch(Exception ec){

        }
		// The loop stops at the first child whose id attribute matches, so when ids repeat only
		// the earliest element is used; a child with no id attribute throws NullPointerException
		// here.
		while((null == e) && (null != eList) && (currentElement < eList.size()))
		{
			e = eList.get(currentElement);
			
			// Check if this is the element that matches the supplied id
			if (!(e.getAttributeValue("id").equals(Integer.toString(id)))) 
			{
				// If we dealing with another ID, reset the element variable
				e = null;
				// The index moves on only on a mismatch; a match leaves e set, which ends the
				// loop.
				currentElement++;
			}
		}		

		// If we found the element in question, get it's children
		if (e != null)
		{
			// Check for an error in this response.  Only process if the elements 
			// are not an error
			// Get the error block
			String errorCode= e.getChild("error").getChildText("code");
			// A missing code element yields null here, but a missing error element fails one call
			// earlier with NullPointerException.
			if(null == errorCode)
			{
				throw new PssInternalException("Error error code could not be found in XML"); 
			}
			
			// We have an error code, return it if its different then global
			// constant zero, meaning no error in request
            if (!(errorCode.equals("0"))){ 
				 // Only the exact text "0" is accepted; a padded value such as " 0" counts as an
				 // error.
				 throw new PssInternalException("Error getting registry information, returned code: " + errorCode);
			}
                
			// Before we continue parsing the registry info, we need to get rid of output
			// tags pertaining to the error block.
			if (!e.removeChild("error"))
			{
                // The error block is removed so that buildProperties does not turn it into
                // "error.code" style entries.
                throw new PssInternalException("ERROR unable to delete the error block from the response");
			}

			//Object holder for the complete values
			ht = new Properties();			
			
			// Top-level names get no prefix, so a child <NAME1>V</NAME1> of the matched element
			// becomes "NAME1" = "V".
			buildProperties("",XmlUtility.getChildren(e), ht);
		}
        return ht;

	}		

	/**
	 * For each of the XML nodes in the element list, will create a Properties
	 * Entry, which will be named as either the initial string value parameter
	 * passed in (in the case where there is no sub XML element) or it will be the 
	 * node name and the sub node name separated by a period.  For instance 
	 * <SERVER>
	 * 		<NAME>VALUE</NAME>
	 * </SERVER>
	 * will map to property "SERVER.NAME" = "VALUE"
	 * @param initial String   A String representing the node name from which we are starting
	 * @param elementList List  A list obtained from the parent node
	 * @param ht Properties  The object holding the Properties 
	 */
	private static void buildProperties(String initial, List<Element> elementList, Properties ht)
	{
		List<Element>   eList=null;
		String			value=null;

        // An empty list adds nothing, which leaves the caller with an empty Properties rather than
        // null.
        if (0 == elementList.size())
			return;
		
		for (int listCounter = 0; listCounter < elementList.size(); listCounter++)
		{
			// Each element becomes either a prefix for recursion or a leaf entry, never both, so
			// text mixed with sub elements is dropped.
			eList=XmlUtility.getChildren(elementList.get(listCounter));

			// Check if we have some sub elements
			if (eList.size() > 0)
			{
				// Since we have sub elements, build Prperties from those
				// with an intial string of the current node plus a period
				buildProperties( initial + elementList.get(listCounter).getName() + ".", eList, ht);
			}
			else
			{
				// Otherwise, we dont have to go any further.  Get 
				// the value of the leaf element and put it into the hash table
				if ( (value = elementList.get(listCounter).getTextTrim()) != null)
					ht.put(initial + elementList.get(listCounter).getName(), value);												
			}
		}
	}

	
}
