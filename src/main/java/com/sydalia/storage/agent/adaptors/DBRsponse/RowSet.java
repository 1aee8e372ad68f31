package com.sydalia.storage.agent.adaptors.DBRsponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One rowset of a response: its rows of one row type together with the rowset's string
 * attributes; the constructor starts both empty rather than null.
 */
public class  RowSet<T extends RowAPI> {

	private List<T> rowApiList;
	private HashMap<String,String> attributes;

	public RowSet(){
		this.rowApiList = new ArrayList<T>();
		this.attributes = new HashMap<String,String>();
	}
	public List<T> getRowApiList() {
		return rowApiList;
	}
	public void setRowApiList(List<T> rowApiList) {
		this.rowApiList = rowApiList;
	}
	/**
	 * A repeated key overwrites the earlier value.
	 */
	public void addAttribut(String key,String value) {
		this.attributes.put(key,value);
	}
	/**
	 * Returns null when the rowset has no such attribute.
	 */
	public String getAttribute(String key) {
		return this.attributes.get(key);
	}
}
