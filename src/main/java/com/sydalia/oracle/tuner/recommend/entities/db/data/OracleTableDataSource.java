/*
 * Loads row counts, block counts and column lists into a map of table entities. One query is
 * filtered by an IN list of owner/name pairs. Result rows of type T pick a table by owner.name and
 * set its statistics. Every other row adds a column to the table picked last. Database errors are
 * ignored, so some entities may stay unfilled.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumn;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleTable;

import java.util.HashMap;
import java.util.Properties;

public class OracleTableDataSource extends DBLayerDataSource<OracleTable>
{

	private static final String LOAD_TABLE_STMT = "get-tables-stmt";
	
	public OracleTableDataSource(DBConnectionManager cm)
	{
		super(cm);
	}

	@Override
	public String getEntityType()
	{
		return "ORACLE_TABLE";
	}

	@Override
	public void load(HashMap<String, OracleTable> entities)
	{
		try
		{
			SQLBatchFactory factory = getFactory();
			SQLStatement loadTableStmt = factory.getStatement("object_recommend" + 
					"." + LOAD_TABLE_STMT);
			
			//Create IN lists for filtering
			StringBuffer inList = new StringBuffer();
			for (OracleTable currTable : entities.values())
			{
				// Each table adds a pair like ('HR','EMP'), and pairs are joined by commas.
				inList.append("('").append(escapeLiteral(currTable.getObjectOwner())).append("','")
					.append(escapeLiteral(currTable.getObjectName())).append("'),");
			}			
			// Drops the last comma, which assumes at least one table in the map.
			inList.deleteCharAt(inList.length() - 1);			
			Properties props = new Properties();
			props.put("table-in-list", inList.toString());
			RowSet resultTables = loadTableStmt.execute(getConnectionManager(), props, 
					null, false);
			// Carries the current table across rows, so the query must list each table row before
			// its column rows.
			OracleTable currTable = null;
			while (resultTables.next())
			{
				if (resultTables.getString(1).equals("T"))
				{
					String tableName = resultTables.getString(2);
					String tableOwner = resultTables.getString(3);
					// The key is owner.name, e.g. HR.EMP.
					currTable = entities.get(tableOwner + "." + tableName);							
					currTable.setNumRows(resultTables.getInt(4));
					currTable.setBlocks(resultTables.getInt(5));
				}
				else
				{
					// Column fields come from result columns 6 to 12. The boolean is true only
					// when column 10 is exactly Yes.
					OracleColumn col = new OracleColumn(resultTables.getString(6),
							resultTables.getInt(7), resultTables.getInt(8),
							resultTables.getInt(9), resultTables.getString(10).
							equals("Yes"), resultTables.getInt(11), resultTables.getInt(12));
					currTable.addColumn(col); 
				}
			}				
		}
		catch (DBLayerException dble)
		{
			//Load errors are ignored
		}
	}

}
