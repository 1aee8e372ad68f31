/*
 * Loads the defining text and column list of each view in the map through one query filtered by
 * owner/name pairs. A result row of type V selects the view by owner.name and stores its text.
 * Every other row adds a column to the view selected last, so rows must arrive grouped with the
 * view row first. Database errors are printed and stop further filling.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumn;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleView;

import java.util.HashMap;
import java.util.Properties;

public class OracleViewDataSource extends DBLayerDataSource<OracleView>
{

	private static final String LOAD_VIEW_STMT = "get-views-stmt";
	
	public OracleViewDataSource(DBConnectionManager cm)
	{
		super(cm);
	}

	@Override
	public String getEntityType()
	{
		return "ORACLE_VIEW";
	}

	@Override
	public void load(HashMap<String, OracleView> entities)
	{
		try
		{
			SQLBatchFactory factory = getFactory();
			SQLStatement loadViewStmt = factory.getStatement("object_recommend" + 
					"." + LOAD_VIEW_STMT);
			
			//Create IN lists for filtering
			StringBuffer inList = new StringBuffer();
			for (OracleView currView : entities.values())
			{
				// Each view adds a pair like ('HR','EMP_V').
				inList.append("('").append(escapeLiteral(currView.getObjectOwner())).append("','")
					.append(escapeLiteral(currView.getObjectName())).append("'),");
			}			
			// Removes the trailing comma, so at least one view must be in the map.
			inList.deleteCharAt(inList.length() - 1);			
			Properties props = new Properties();
			props.put("view-in-list", inList.toString());
			RowSet resultViews = loadViewStmt.execute(getConnectionManager(), props, 
					null, false);
			// Holds the view from the latest V row, which later column rows attach to.
			OracleView currView = null;
			while (resultViews.next())
			{
				if (resultViews.getString(1).equals("V"))
				{
					String viewName = resultViews.getString(2);
					String viewOwner = resultViews.getString(3);
					// Key is owner.name, e.g. HR.EMP_V, matching the map's keys.
					currView = entities.get(viewOwner + "." + viewName);							
					currView.setViewText(resultViews.getString(4));
				}
				else
				{
					// Column fields come from result columns 5 to 11. The boolean is true only
					// when column 9 is exactly Yes.
					OracleColumn col = new OracleColumn(resultViews.getString(5),
							resultViews.getInt(6), resultViews.getInt(7),
							resultViews.getInt(8), resultViews.getString(9).
							equals("Yes"), resultViews.getInt(10), resultViews.getInt(11));
					currView.addColumn(col); 
				}
			}				
		}
		catch (DBLayerException dble)
		{
			dble.printStackTrace();			
		}
	}
}
