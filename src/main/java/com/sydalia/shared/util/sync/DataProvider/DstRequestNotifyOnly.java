/*
 * Holds a table configuration and exposes it and its source table name.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

public class DstRequestNotifyOnly {
	public DstRequestNotifyOnly(TableConfig tc)
	{
		m_tc = tc;
	}
	
	public String getSourceTable()
	{
		return m_tc.getSrcNode().getTableName();
	}
	
	public TableConfig getConfig()
	{
		return m_tc;
	}
	
	private TableConfig m_tc;

}
