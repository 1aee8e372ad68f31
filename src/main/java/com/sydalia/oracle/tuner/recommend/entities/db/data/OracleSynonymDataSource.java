/*
 * Resolves each synonym in the map to its base object with one query filtered by the synonyms'
 * owner/name pairs. Each result row names a synonym and its owner, which are joined as owner.name
 * to find the entity. The base object's name and owner are then copied into that entity. Database
 * errors are printed, and entities not yet reached keep their earlier values.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleSynonym;

import java.util.HashMap;
import java.util.Properties;

public class OracleSynonymDataSource extends DBLayerDataSource<OracleSynonym>
{

	private static final String LOAD_SYNONYM_STMT = "get-synonyms-stmt";
	
	public OracleSynonymDataSource(DBConnectionManager cm)
	{
		super(cm);
	}

	@Override
	public String getEntityType()
	{
		return "ORACLE_SYNONYM";
	}

	@Override
	public void load(HashMap<String, OracleSynonym> entities)
	{
		try
		{
			SQLBatchFactory factory = getFactory();
			SQLStatement loadSynStmt = factory.getStatement("object_recommend" + 
					"." + LOAD_SYNONYM_STMT);
			
			//Create IN lists for filtering
			StringBuffer inList = new StringBuffer();
			for (OracleSynonym currSyn : entities.values())
			{
				// Each synonym adds a pair like ('HR','EMP_SYN'), and pairs are separated by
				// commas.
				inList.append("('").append(escapeLiteral(currSyn.getObjectOwner())).append("','")
					.append(escapeLiteral(currSyn.getObjectName())).append("'),");
			}			
			// Removes the final comma, so the map must not be empty.
			inList.deleteCharAt(inList.length() - 1);			
			Properties props = new Properties();
			props.put("synonym-in-list", inList.toString());
			RowSet resultSyns = loadSynStmt.execute(getConnectionManager(), props, 
					null, false);
			OracleSynonym currSyn = null;
			while (resultSyns.next())
			{
				String synName = resultSyns.getString(1);
				String synOwner = resultSyns.getString(2);
				// The lookup key is owner.name, e.g. HR.EMP_SYN, so the map has to be keyed the
				// same way.
				currSyn = entities.get(synOwner + "." + synName);
				currSyn.setBaseObjectName(resultSyns.getString(3));
				currSyn.setBaseObjectOwner(resultSyns.getString(4));
			}				
		}
		catch (DBLayerException dble)
		{
			dble.printStackTrace();
		}
	}
}
