/*
 * Formats each result row as one pipe-separated line of instance name, server name, client, server
 * and network values, under a heading line.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class InstancesDataQueryVerifier extends AbstractQueryOutputVerifier {

	@SuppressWarnings("unchecked")
	protected String getResultStr(Document doc) {
		StringBuffer returnStr = new StringBuffer("Instances Data:\n");

		Element rootElem = doc.getRootElement();
		if(rootElem!=null){
			// Copies the row elements into a new list; with no rows the loop does nothing and only
			// the heading is returned.
			ArrayList<Element> rowList = new ArrayList<Element>(rootElem.getChild("rowset").getChildren("row"));			
			Element row = null;
			
			if(rowList!=null){
				for(int i=0;i<rowList.size();i++){
					
					row = rowList.get(i);
							
					returnStr.append("Instance Name: ");
					// getChildText gives null for a missing column, which the buffer appends as
					// the text null.
					returnStr.append(row.getChildText("INSTANCE_NAME"));
					returnStr.append("    |    ");
					
					returnStr.append("Server Name: ");
					returnStr.append(row.getChildText("SERVER_NAME"));
					returnStr.append("    |    ");
					
					returnStr.append("Client: ");
					returnStr.append(row.getChildText("CLIENT"));
					returnStr.append("    |    ");
					
					returnStr.append("Server: ");
					returnStr.append(row.getChildText("SERVER"));
					returnStr.append("    |    ");
					
					returnStr.append("Network: ");
					returnStr.append(row.getChildText("NETWORK"));
					// Each row line ends with a newline, so the rows stack in the status file.
					returnStr.append("\n");										
					
				}
			}
		}
		
		return returnStr.toString();
	}
}
