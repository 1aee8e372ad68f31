/*
 * Groups a list of RowSet objects of one row type with a string attribute map; both start empty,
 * and the add methods append a row set or put an attribute.
 */
package com.sydalia.storage.agent.adaptors.DBRsponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class  Rowsets<T extends RowAPI> {

	private List<RowSet<T>> rowSetList;
	private HashMap<String,String> attributes; 
	
	public Rowsets(){
		this.rowSetList = new ArrayList<RowSet<T>>();
		this.attributes = new HashMap<String,String>();
	}
	public List<RowSet<T>> getRowsetList() {
		return rowSetList;
	}
	/**
	 * Later addRowsetList calls append to the list given here.
	 */
	public void setRowsetList(List<RowSet<T>> rowApiList) {
		this.rowSetList = rowApiList;
	}
	public void addRowsetList(RowSet<T> rowset) {
		this.rowSetList.add(rowset);
	}
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
	/**
	 * A repeated key overwrites the previous value.
	 */
	public void addAttribut(String key,String value) {
		this.attributes.put(key,value);
	}
	
}
