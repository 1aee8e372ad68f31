/*
 * Fills statistics and column lists into a map of index entities with one query. The owner/name
 * pairs of every index, and of the table it belongs to, become two IN lists passed as statement
 * properties. Result rows are then read in order: an index row (type I) selects the entity and
 * sets its clustering factor, blocks and distinct keys, and each following row adds a column to
 * that entity. Database errors are ignored, so the map may be left partly filled.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumn;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleIndex;

import java.util.HashMap;
import java.util.Properties;

public class OracleIndexDataSource extends DBLayerDataSource<OracleIndex>
{

	private static final String LOAD_INDEX_STMT = "get-indexes-stmt";
	
	public OracleIndexDataSource(DBConnectionManager cm)
	{
		super(cm);
	}

	@Override
	public String getEntityType()
	{
		return "ORACLE_INDEX";
	}

	@Override
	public void load(HashMap<String, OracleIndex> entities)
	{
		SQLStatement loadIndexStmt = null;
		try
		{
			SQLBatchFactory factory = getFactory();
			// The statement is looked up by group and name in the factory's XML file.
			loadIndexStmt = factory.getStatement("object_recommend" + 
					"." + LOAD_INDEX_STMT);
			
			//Create IN lists for filtering
			StringBuffer indexInList = new StringBuffer();
			StringBuffer tableInList = new StringBuffer(); 
			// Each index adds a pair like ('HR','EMP_IX') and its table adds a pair like
			// ('HR','EMP'). Table pairs repeat when several indexes share a table.
			for (OracleIndex currIndex : entities.values())
			{
				indexInList.append("('").append(escapeLiteral(currIndex.getObjectOwner())).append("','")
					.append(escapeLiteral(currIndex.getObjectName())).append("'),");
				tableInList.append("('").append(escapeLiteral(currIndex.getTableOwner())).append("','")
					.append(escapeLiteral(currIndex.getTableName())).append("'),");
			}	
			// Drops the trailing comma from each list, so the map must hold at least one index.
			indexInList.deleteCharAt(indexInList.length() - 1);
			tableInList.deleteCharAt(tableInList.length() - 1);
			
			Properties props = new Properties();
			props.put("index-in-list", indexInList.toString());
			props.put("table-in-list", tableInList.toString());
			RowSet resultIndexes = loadIndexStmt.execute(getConnectionManager(), props, 
					null, false);
			// Kept across iterations so column rows attach to the most recent index row. The query
			// must return each index row before that index's columns.
			OracleIndex currIndex = null;
			
			while (resultIndexes.next())
			{
				if (resultIndexes.getString(1).equals("I"))
				{
					String tableName = resultIndexes.getString(2);
					String tableOwner = resultIndexes.getString(3);
					String indexName = resultIndexes.getString(4);
					String indexOwner = resultIndexes.getString(5);
					// The key has the form tableOwner.tableName|indexOwner.indexName, e.g.
					// HR.EMP|HR.EMP_IX, and must match how the map is keyed.
					currIndex = entities.get(tableOwner + "." + tableName + "|" +
							indexOwner + "." + indexName);							
					currIndex.setClusteringFactor(resultIndexes.getInt(6));
					currIndex.setBlocks(resultIndexes.getInt(7));
					currIndex.setDistinctKeys(resultIndexes.getInt(8));
				}
				else
				{
					// Column values come from result columns 9 to 15. The boolean is true only
					// when column 13 holds exactly Yes.
					OracleColumn col = new OracleColumn(resultIndexes.getString(9),
							resultIndexes.getInt(10), resultIndexes.getInt(11),
							resultIndexes.getInt(12), resultIndexes.getString(13).
							equals("Yes"), resultIndexes.getInt(14), resultIndexes.getInt(15));
					currIndex.addColumn(col); 
				}
			}				
		}
		catch (DBLayerException dble)
		{
			//Load errors are ignored
		}
	}

}
