/*
 * Collects the IndexItems of one q number; QuesIndexes keeps one such list per q.
 */
package com.sydalia.db2.tuner.highLight;

import java.util.LinkedList;
import java.util.List;

public class IndexItemsList {
	
	private final List<IndexItem> m_indexes = new LinkedList<IndexItem>();
	/**
	 * Name and key are set only from a "name as qN" match, else they stay null and 0.
	 */
	private String m_objName;
	private int m_key;
	
	public IndexItemsList() {
		super();
	}
	
	public final int getKey() {
		return m_key;
	}
	
	public final void setKey(int key) {
		m_key = key;
	}
	
	public final String getObjectName() {
		return m_objName;
	}
	
	public final void setObjectName(String name) {
		m_objName = name;
	}
	
	public final List<IndexItem> getIndexes() {
		return m_indexes;
	}

}
