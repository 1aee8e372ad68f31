/*
 * Static helpers for XML requests: strict child lookup, running a predefined query with paging,
 * and building error elements. performQuery takes number-of-records and page-number from the
 * parameters, runs the query through InfraQueriesBuilder, then checks the reply root and each
 * rowset child for an error element and throws when its code isn't "0".
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.util.exception.InfraException;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;

public class DBUtils {

	/**
	 * Throws an exception naming the missing child rather than returning null, so callers never go
	 * on with an absent element.
	 */
	public static Element getSubElement(Element e, String name) throws Exception {
		Element node = e.getChild(name);
  
		if(node == null)
			throw new Exception("element (" + name + ") not found in xml");
		return node;
	}
	public static String getSubElementText(Element e, String name) throws Exception {
		Element node = e.getChild(name);
  
		if(node == null)
			throw new Exception("element (" + name + ") not found in xml");
		return node.getText();
	}	
	
	public static Element performQuery(Parameters parms, String file, String query, String dbName) throws Exception {
		Integer fetchRows ;
		Integer skipRows ;
		InfraQueriesBuilder qb = new InfraQueriesBuilder( dbName, false);

		fetchRows =  parms.getParameterValueAsInteger("number-of-records", false );
		if( fetchRows == null){    // no NOR, get all 
			fetchRows = new Integer(-1);
		}
		skipRows =  parms.getParameterValueAsInteger("page-number", false );
		if( skipRows == null){    // no skip rows number skip ZERO ( from the beggining)
			skipRows = new Integer(0);
		}
		else { // need to calculate the number of rows to skip if there is a need, according to page-number
			// Pages count from 1: number-of-records 20 and page-number 3 give a skip of (3-1)*20 =
			// 40 rows, while page 1 skips none.
			skipRows = new Integer( (skipRows.intValue()-1) * fetchRows.intValue() ) ;
		}
		
		MetaDataBuilder metaData = new MetaDataBuilder( fetchRows.intValue(), skipRows.intValue(), 1000 );
		qb.addPredefinedInfra("in", query, null, null,
		file,  metaData
		,parms.getJre14Parameters(), null);

		Document doc;
		try{
			doc = qb.runRequestInFocal();	
		}catch(Exception e){
			// Any failure of the run is rewrapped as an InfraException carrying the query name, so
			// the caller can tell which predefined query failed.
			throw new InfraException(e, "error in query " + query);
		}	
		Element main = doc.getRootElement();

		// A run that succeeds can still return an error element, so the reply is checked before
		// the root is handed back.
		checkError(main);
		
		return main;
	}
	
	private static void checkError(Element e) throws Exception {
		//The error can be either in the base element or in its "rowset" elements
		checkElementError(e);
		Iterator rowsets = e.getChildren("rowset").iterator();
		while( rowsets.hasNext() )
		{
			Element rowset = (Element) rowsets.next();
			checkElementError(rowset);
		}

	}

	static void checkElementError(Element e) throws Exception {
		Element error = e.getChild("error");
		if(error == null) return; // OK
		// A code of "0" counts as success; any other code raises an exception holding the element
		// name, the code and the description.
		if ( !error.getChildText("code").equals( "0" ) )
			throw new Exception("Error in element (" + e.getName() + ")" + error.getChildText("code") + " " + error.getChildText("description"));
	}
	
	/**
	 * Builds an error element whose code child holds the given text; GlobalRequest passes a
	 * readable message here rather than a code.
	 */
	public static Element getErrorElement(String errorCode){
		Element errorElement = new Element("error");
		Element errorCodeElement = new Element("code");
		errorCodeElement.setText(errorCode);
		try {
			errorElement.addContent(errorCodeElement);
		} catch (IllegalAddException e) {
			e.printStackTrace();
		}
		return errorElement;
	}
	
	public static Element getErrorElement(String errorCode,String errorDescription){
		Element errorElement = new Element("error");
		Element errorCodeElement = new Element("code");
		Element errorDescriptionElem =  new Element("description");
		errorCodeElement.setText(errorCode);
		errorDescriptionElem.setText(errorDescription);
		try {
			errorElement.addContent(errorCodeElement);
			errorElement.addContent(errorDescriptionElem);
		} catch (IllegalAddException e) {
			e.printStackTrace();
		}
		return errorElement;
	}
	
	
}
