/*
 * Keeps an ordered list of name/value fields that makes up one record and can be written as a
 * <row> XML element. Lookups scan the list and match names exactly: getField returns the first
 * match or null, and updateField changes every match. The two update*ActionField methods rewrite
 * field "A" and add derived fields. getRecordInXml emits the fields in insertion order.
 */
package com.sydalia.insight.tac;

import java.util.ArrayList;
import java.util.StringTokenizer;

import com.sydalia.shared.util.xml.XmlUtility;

public class J2eeRecord {
	
	private ArrayList fieldsList = new ArrayList();
	 
	public J2eeRecord() {
		
	}
	
	public void addField(String fieldName, String value) {
		this.fieldsList.add(new J2eeField(fieldName, value));
	}
	
	public void removeField(String fieldName) {
		for (int i=0; i < this.fieldsList.size(); i++)	{ 
			J2eeField currField = (J2eeField)this.fieldsList.get(i); 
			if (currField.FieldName.equals(fieldName))	{
				this.fieldsList.remove(i);
			}
		}                                   
	}
	
	public String getField(String fieldName) {
		for (int i=0; i < this.fieldsList.size(); i++)	{ 
			J2eeField currField = (J2eeField)this.fieldsList.get(i); 
			if (currField.FieldName.equals(fieldName))	{
				return currField.FieldValue;
			}
		} 
		return null;
	}
	
	public void updateField(String fieldName, String fieldValue) {                                                
		for (int i=0; i < this.fieldsList.size(); i++)	{ 
			J2eeField currField = (J2eeField)this.fieldsList.get(i); 
			if (currField.FieldName.equals(fieldName))	{
				currField.FieldValue = fieldValue;
			}
		}                                                 
	}

	public void updateHttpActionField() {
		String actionValue = this.getField("A");
		String className = actionValue.substring(0, actionValue.indexOf("?"));
		String URL = actionValue.substring(actionValue.indexOf("http://")+7, actionValue.indexOf("^"));
		URL=URL.substring(URL.indexOf("/"));
		this.updateField("A", className);
		this.addField("URL", URL);
	}
	
	/**
	 * Each custom record's A value is split on '^'. The first token is dropped, and the second
	 * token is the service name, joined with '^' across records. Only the first record supplies
	 * the session id (cut before '!'), the user, and the value stored as CID.
	 */
	public void updateCustomActionField(ArrayList customRecordList) {
		//construct Tuxedo service
		String tuxedoService="";
		String timeStamp = null;
		String sessionId = null;
		String psUser = null;
		String hTimestamp = null;
		for (int i=0; i < customRecordList.size(); i++)	{
			J2eeRecord currCustomRec = (J2eeRecord)(customRecordList.get(i));
			String actionValue = currCustomRec.getField("A");
			StringTokenizer stz = new StringTokenizer(actionValue, "^");
			stz.nextToken();
			if (i==0)
				tuxedoService = stz.nextToken();
			else
				tuxedoService += "^" + stz.nextToken();
			//get time-stamp and sessionId and user and hTimeStamp only from the first row
			if (i <= 0)	{
				timeStamp = stz.nextToken();
				sessionId = stz.nextToken();
				sessionId = sessionId.substring(0, sessionId.indexOf("!"));
				psUser = stz.nextToken();
				hTimestamp = stz.nextToken();
			}
		}
		
		this.addField("SID", sessionId);
		// URL is removed and added again so that it follows SID, which gives the closing field
		// order SID, URL, SRV, CID, USR.
		String URL = this.getField("URL");
		this.removeField("URL");
		this.addField("URL", URL);
		this.addField("SRV", tuxedoService);
		this.addField("CID", hTimestamp);
		this.addField("USR", psUser);
		
	}

	/**
	 * Values are appended with XML special characters escaped.
	 */
	public String getRecordInXml() {
		StringBuffer outputRec = new StringBuffer();
		
		//Write Row Open
		outputRec.append("<row>");

		for (int i=0; i < this.fieldsList.size(); i++)	{ 
			J2eeField currField = (J2eeField)this.fieldsList.get(i);
			outputRec.append("<");
			outputRec.append(currField.FieldName);
			outputRec.append(">");
			// String.valueOf turns a null value into the text "null" before escaping.
			outputRec.append(XmlUtility.xmlEncoder(String.valueOf(currField.FieldValue)));
			outputRec.append("</");
			outputRec.append(currField.FieldName);
			outputRec.append(">");
		} 
		
		//Write Row Close
		outputRec.append("</row>");
		
		//return the full-row, as string, in xml
		return outputRec.toString();
	}
}
