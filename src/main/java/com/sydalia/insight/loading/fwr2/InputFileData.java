/*
 * Holds the attributes of a file's rowset element and the dictionary table they select. The savvy
 * and type attributes, type defaulting to ACTION, form the table alias, e.g. savvy "AB" without
 * type gives "AB_ACTION", which fetches the TableData whose columns InputRecordData turns into
 * fields.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.dictionary.LoadDictionary;
import com.sydalia.insight.loading.dictionary.TableData;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/** 
 * keeps information about the current file to load
 */
public class InputFileData
{		
	public String fileName;
	public String fileType;
	public String savvy;
	public String tableType; //ACTION by default
	public String tableAlias;
	public TableData techDictEntry;	

	public boolean isFiltered = false;

	// For JE-jdbc files - instance id taken from the file name
	private int InstanceId = -1;	

	private Map attrMap = new HashMap();	
	
	public InputFileData() { }

	public InputFileData(String fileName, String fileType, Attributes atts)
		throws InsightException
	{
		this.fileName = fileName;
		this.fileType = fileType;

		fillAttrMap(atts);
		this.savvy = getAttrValue("savvy");
		this.tableType = getAttrValue("type");

		if(this.tableType == null)
			this.tableType = "ACTION";

		this.tableAlias = this.savvy + "_" + this.tableType;
		this.techDictEntry = 
			LoadDictionary.getInstance().getSourceTableData(this.tableAlias);
		this.isFiltered = getAttrBooleanValue("filter");

		// For "/in/JE-jdbc_12_345.xml" the id is the text between "JE-jdbc_" (eight characters)
		// and the last '_', here 12; non-numeric text throws NumberFormatException.
		if(this.fileType.equals("JE-jdbc")) {
			this.InstanceId = new Integer(this.fileName.substring(
				this.fileName.lastIndexOf("JE-jdbc_")+8, 
				this.fileName.lastIndexOf("_")
			));
		}		
	}
	
	public int getInstanceId() {
		
		return this.InstanceId;
	}
	
	private void fillAttrMap(Attributes atts)
	{
		// Attributes.getValue returns null past the last index, ending the loop; entries are keyed
		// by local name.
		for(int i=0; atts.getValue(i) != null; i++)
		{
			this.attrMap.put(atts.getLocalName(i), atts.getValue(i));
		}
	}	

	// ----------------------------------------------------------- 
	//                   Attributes methods
	// -----------------------------------------------------------
	
	public boolean isAttrExists(String attrName)
	{
		return this.attrMap.containsKey(attrName);
	}
		
	public String getAttrValue(String attrName)
	{
		return (this.isAttrExists(attrName)? 
				(String)this.attrMap.get(attrName): null);
	}		
	
	public boolean getAttrBooleanValue(String attrName)
	{
		// Only "true", in any case, counts as true; an absent attribute gives false.
		return (this.isAttrExists(attrName)? 
				((String)this.attrMap.get(attrName)).
					equalsIgnoreCase("true") : false);
	}
	
	public int getAttrIntValue(String attrName)
	{
		// Absent gives -1; a present non-numeric value throws NumberFormatException.
		return (this.isAttrExists(attrName)? 
				Integer.parseInt((String)this.attrMap.get(attrName)) : -1);
	}

	public void setAttrValue(String attrName, String attrVal)
	{		
		this.attrMap.put(attrName, attrVal);
	}	
	
}
