/*
 * Holds a tree page's state: an ordered list of ColumnData that index-based getters read for the
 * default name, width, header offset width and sort-link flag; the tree's AppServerMetricsMetaData
 * array alongside a separate collection that callers store and fetch; and a save-in-progress flag.
 * Only the flag accessors lock on this instance.
 */
package com.sydalia.javaperf.ui.tree;

import com.sydalia.javaperf.ixp.ui.PageState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TreePageState extends PageState {

	public static final String SESSION_KEY = "com.sydalia.javaperf.ui.tree.TreePageState";

	private AppServerMetricsMetaData[] data = null;
	private Collection original_data = null;
	private ArrayList columns = new ArrayList();

	private boolean save_in_process = false;

	public boolean isSaveInProgress() { synchronized(this) { return save_in_process; } }
	/**
	 * Returns the value just stored, so a caller can set the flag and test it in one expression.
	 */
	public boolean setSaveInProgress(boolean s) { synchronized(this) { save_in_process = s; return save_in_process; } }

	public void addColumn(ColumnData d) {
		columns.add(d);
	}
	
	/**
	 * Names follow the order in which addColumn was called; with no columns the array is empty.
	 */
	public String[] getColumnNames() {
		String c[] = new String[columns.size()];
		int x = 0;
		Iterator i = columns.iterator();
		while (i.hasNext()) {
			ColumnData d = (ColumnData)i.next();
			c[x++] = d.getDefaultName();
		}
		return c;
	}
	
	public int getNumColumns() {
		return columns.size();
	}
	
	/**
	 * idx must lie in 0 to getNumColumns() minus one, or the list throws
	 * IndexOutOfBoundsException; the same holds for the three getters below.
	 */
	public String getColumnName(int idx) {
		ColumnData d = (ColumnData)columns.get(idx);
		return d.getDefaultName();
	}

	public int getColumnWidth(int idx) {
		ColumnData d = (ColumnData)columns.get(idx);
		return d.getWidth();
	}
	
	public int getOffsetHeaderWidth(int idx) {
		ColumnData d = (ColumnData)columns.get(idx);
		return d.getOffsetHeaderWidth();
	}
	
	public boolean getShowHeaderSortLink(int idx) {
		ColumnData d = (ColumnData)columns.get(idx);
		return d.getShowHeaderSortLink();
	}

	public void setTreeData(AppServerMetricsMetaData[] o) {
		data = o;
	}
	
	public AppServerMetricsMetaData[] getTreeData() {
		return data;
	}
	
	public Collection getOriginalData() {
		return original_data;
	}
	
	public void setOriginalData(Collection o) {
		original_data = o;
	}

}
