/*
 * Describes an environment table that takes its instance column name from the table shortcut and
 * reports its type as ENVIRONMENT. On SQL Server with composite partitioning it omits the
 * tablespace clause; in every other case it defers to the parent.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.partition.PartitionUtilitySQLServer;

import org.jdom.Element;

public class StsEnvironmentTable extends StsTable {
	
	/**
	 * Each row holds a column name, a data type, a category, a length (null for the timestamp
	 * rows) and a FALSE null flag.
	 */
	protected static String[][] mandatoryColumns = { 
			{ "ENV_ID", "INTEGER", "IDENTIFIER", "9", "FALSE" },
			{ "TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE" },
			{ "RECIEVED_TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE" }
	};
	
	public StsEnvironmentTable(Element inputTable) {
		super(inputTable);
	}
	
	@Override
	public String getInstanceColumnName() {
		// For example, shortcut ABCD yields ABCD_ENV_ID.
		return getShortcut() + "_ENV_ID";
	}
	
	@Override
	public String getTableType() {
		return "ENVIRONMENT";
	}
	
	//no tablespace clause when SQL Server composite partitioning is used
		@Override
		public String getTablespace(String dbms, String version, boolean usePartitions)
		{
			if(!dbms.equalsIgnoreCase("mssql"))
			{
				return super.getTablespace(dbms, version, usePartitions);
			}
			else
			{
				if(PartitionUtilitySQLServer.isCompositePartition(version, dbms, usePartitions))
				{
					return "";
				}
				else
				{
					return super.getTablespace(dbms, version, usePartitions);
				}
			}
		}
}
