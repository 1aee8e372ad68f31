package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**    
 * Contains some useful functions that can be used against the registry.
 */
public class RetrieverRegistryHelper
{
	/** The log instance. */
	 protected static Logger log = RetrieverLogger.getLogger();

	 /** Empty Constructor.
	 */
	 public RetrieverRegistryHelper()
	 {
	 }
	 
	/** Converts the <code>RegistryResponseHandler</code> response to properties.
	 * @param rh - the <code>RegistryResponseHandler</code> object.
	 * @param id - the registry request id.
	 * @return Properties object
	 * @throws RetrieverException - if the operation fails. 
	 */
	public static Properties transformResponseToProerties(RegistryResponseHandler rh, int id) throws RetrieverException
	{
		Properties ht = null;
		Element e = null;
		int currentElement = 0;
		List<Element> eList = null;
		
		try
		{
		  eList = XmlUtility.getChildren(rh.getResponse()); 
		}
		catch (Exception ec)
		{
			// unreadable response - no properties are returned
		}
		
		// Stops at the first child whose id attribute equals the request id. Later children with
		// the same id are never looked at.
		while (null == e && null != eList && currentElement < eList.size())
		{
			e = eList.get(currentElement);
			if (!e.getAttributeValue("id").equals(Integer.toString(id)))
			{
				//skip to next element, this is not ours.
				e = null;
				currentElement++;
			}
		}

	   	// Null, not an empty Properties, is returned when the response is unreadable or holds no
	   	// child for this id.
	   	if (null != e)
		{
		  // Only the code "0" counts as success. A missing code or any other value throws.
		  String errorCode = e.getChild("error").getChildText("code");
		  if (null == errorCode)
		  {
			throw new RetrieverException(log.getMSGTranslation("2050131", null, null));
		  }
		  if (!errorCode.equals("0"))
		  {
			 throw new RetrieverException(log.getMSGTranslation("2050132", null, new Object[]{errorCode}));
		  }
		  // The error block is removed so that it does not become part of the returned properties.
		  if (!e.removeChild("error"))
		  {
			throw new RetrieverException(log.getMSGTranslation("2050133", null, null));
		  }

		  ht = new Properties();
		  buildProperties("", XmlUtility.getChildren(e), ht);		  		  
		}
		return ht;
	}

	/**
	* Used to build a properties object from an XML block.
	 * @param initial -  passes the initial XML path.
	 * @param elementList  -  contains the XML block.
	 * @param ht - the properties object.
	 */
	private static void buildProperties(String initial, List<Element> elementList, Properties ht)
	{
		// here we need to recursivly get all the elements down to level 0 and then build them up
		// into a string.  We need to delimit each new node by a "."
		List<Element> eList = null;
		int listCounter = 0;
		String value = null;

		// Keys are dotted element paths and only leaf elements give entries, e.g. <a><b>1</b></a>
		// gives "a.b" = "1". A repeated leaf path overwrites the earlier value.
		if (0 == elementList.size())
			return;

		for (listCounter = 0; listCounter < elementList.size(); listCounter++)
		{
			eList = XmlUtility.getChildren(elementList.get(listCounter));
			if (eList.size() > 0)
				buildProperties((initial + elementList.get(listCounter).getName() + "."), eList, ht);
			else
				if (null != (value = elementList.get(listCounter).getTextTrim()))
					ht.put((initial + elementList.get(listCounter).getName()), value);
		}
	}
	 
}
