/*
 * Turns a registry response into flat Properties for the one entry whose id attribute matches the
 * requested id. transformResponseToProerties finds that child, requires its error code to be "0"
 * and removes the error block. It then passes the remaining children to buildProperties, which
 * recurses through the tree and keys each leaf by its dotted element path. An unreadable response
 * or no matching entry gives null.
 */
package com.sydalia.shared.connectionpool;

import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Registry Helper class for creating Datasource propeties  
 */

public class ConnectionPoolRegistryHelper {
		
	public static Properties transformResponseToProerties(RegistryResponseHandler rh, int id) throws ConnectionPoolException{

		Properties ht = null;
		
		Element e = null;
		int currentElement=0;
		List<Element> eList = null;
		
		try {
			// If reading the response fails, eList stays null, the search loop is skipped and null
			// is returned.
			eList = XmlUtility.getChildren(rh.getResponse()); 
		}catch (Exception ec) {
		}
		
		// Stops at the first child whose id matches; e stays null if none does.
		while (null == e && eList != null && currentElement <eList.size()){
			e = eList.get(currentElement);
			if (!e.getAttributeValue("id").equals(Integer.toString(id))){
				e = null;
				currentElement++;
			}		
		}
		
		if (e != null) {
					
			String errorCode  = e.getChild("error").getChildText("code");
			
			if (null == errorCode)
				throw new ConnectionPoolException("Error error code could not be found in XML");
			else if (!errorCode.equals("0"))
				throw new ConnectionPoolException("Error getting registry information, returned code: "+errorCode );
			else{
				// Removing the block keeps it from appearing as error.code entries in the
				// properties.
				if (!e.removeChild("error"))
					throw new ConnectionPoolException("ERROR unable to delete the error block from the response");
			}
			
			ht = new Properties();
	
			buildProperties("", XmlUtility.getChildren(e), ht);
			
		}
		
		return ht;
		
	}
	
	/**
	 * Keys grow by prefix, e.g. <db><url>x</url></db> under the entry yields db.url=x; elements
	 * with children add only their leaves, and a repeated path overwrites the earlier value.
	 */
	private static void buildProperties(String initial, List<Element> elementList, Properties ht ) {

		Element index;
		List<Element> eList = null;
		String value=null;
		
		if (0 == elementList.size())
			return;
		
		for (int listCounter = 0; listCounter < elementList.size(); listCounter++) {
			index = elementList.get(listCounter);
			
			eList = XmlUtility.getChildren(index); 
			
			if (eList.size() > 0){
				//recursivley scan the next level of the xml 
				buildProperties((initial + index.getName() + "."), eList, ht );
			}else
				if ((value = index.getTextTrim()) != null){
					ht.put((initial + index.getName()),value);
				}
		}
	}

	
}
