package com.sydalia.shared.unloader;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * This class offers ways used for helping other module communication with the registry.
 * One must remember the MessageCodes, however in order to facilitate ease of use we
 * are wrapping the code. 
 */

class UnloaderRegistryHelper {
	/**
	 * The module's logger.
	 */
	protected static Logger log = LogService.loadLogger("com.sydalia.shared.unloader",null,"IN","INBA",null,null,false,null,null);
	
	/**
	 * this function receives the response element from the registry and transforms it to a Properties object 
	 * @param rh : the response handler creates it to us, the responder
	 * @param id : the id of the request
	 * @return mapping of values from the root to child and the most right value indicates the value
	 * @throws UnloaderException : the response contained an error or could not be handled
	 * 
	 */
	public static Properties transformResponseToProerties (RegistryResponseHandler rh, int id)  throws UnloaderException{
		Properties ht = null;
		Element e=null;
		int currentElement = 0;
		List<?> eList = null;
		try{
			// Any failure reading the response leaves eList null, and the method then returns null
			// rather than throwing.
			eList = rh.getResponse().getChildren();
		}
		catch(Exception ec){
		}
		while ((null == e) && (null != eList) && (currentElement < eList.size())){
			e = (Element)(eList.get(currentElement));
			// Every child must carry an id attribute, or this comparison throws
			// NullPointerException; the first child whose id matches is used.
			if (!e.getAttributeValue("id").equals(Integer.toString(id)))
			{
				// this element is not the right one go on
				e = null;
				currentElement++;
			}
		}
		if (null != e){
			// we have an element lets see if there were an error
			String errorCode = e.getChild("error").getChildText("code");
			if (null == errorCode){
				// this is bad no error code recieved unknoun error.
				throw new UnloaderException(log.getMSGTranslation("2050131",null,null));
			}
			// Only code "0" counts as success; any other code is reported inside the exception
			// message.
			if (!errorCode.equals("0")){	
				//if the code is not 0 than error has also arrived
				throw new UnloaderException(log.getMSGTranslation("2050132",null,new Object[]{errorCode}));			
			}
			// there werent any error we can continue and handle the data !
			if (e.removeChild("error")){
				ht = new Properties();
				buildProperties("",e.getChildren(),ht);
			}
			else {
			throw new UnloaderException(log.getMSGTranslation("2050133",null,null));	
			}
		}
		return ht;	
		
	}
	
	/**
	 * private function which goes in recursive on all the child of the predefine-request
	 * in order to insert them into a hashtable. The previous values are inserted to the
	 * string initial in order to have a key in the hashtable
	 * Assuming 
	 * <predefine-requst ... >
	 * 	<a>
	 * 		<b>7</b>
	 * 	</a>
	 * 	<b>
	 * 	<c>
	 * 		<d>18</d>
	 * 	</c>
	 * </predefine-requst>
	 *  a.b => 7
	 *  b => ""
	 *  c.d => 18 
	 * @param initial : the previous values in the chain
	 * @param elementList : the list of children n the node
	 * @param ht : the hashtable to insert the values to.
	 */
	private static void buildProperties (String initial , List<?> elementList, Properties ht){
		List<?> eList = null;
		String value = null;
		// Leaf elements become keys built from the dotted path of ancestor names; a repeated path
		// keeps the last value seen.
		if (0 == elementList.size()) return; 
		for (int listCounter =0 ; listCounter < elementList.size() ; listCounter++ ){
			eList = ((Element)(elementList.get(listCounter))).getChildren();
			if (eList.size() > 0){
				buildProperties((initial + (((Element)(elementList.get(listCounter))).getName() + ".")),eList,ht);
			}
			else {
				// getTextTrim never returns null, so empty leaves are stored as empty strings.
				if (null != (value = ((Element)(elementList.get(listCounter))).getTextTrim())){
					ht.put((initial + ((Element)(elementList.get(listCounter))).getName()),value);
				}
			}
		}
	}
}
