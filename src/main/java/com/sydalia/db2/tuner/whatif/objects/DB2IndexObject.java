/*
 * Models a candidate DB2 index read from a Properties bag and turns it into SQL text and bind
 * values. The constructor reads the cluster ratio, the reverse-scan flag and the include columns,
 * on top of what the parent class reads. generateCreateStmt renders a CREATE INDEX statement from
 * the key columns, include columns and reverse-scan flag, and getColumnsNames encodes the same
 * columns as one signed string. getBinds packs both into an eleven-slot array, and
 * generateDropStmt builds a delete against advice_index keyed by name, creator and table.
 */
package com.sydalia.db2.tuner.whatif.objects;

import com.sydalia.db.tuner.whatIf.IndexObject;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;

public class DB2IndexObject extends IndexObject{

	private int m_indexClusterRatio;
	private String m_indexAllowReverseScan;
	private ArrayList<Properties> m_indexIncludeColumns;
		
	public DB2IndexObject(Properties indexProps){
		super(indexProps);
		// Integer.parseInt throws NumberFormatException when "cluster-ratio" is missing or not
		// numeric, so construction fails before the object exists.
		m_indexClusterRatio = Integer.parseInt(indexProps.getProperty("cluster-ratio"));
		m_indexAllowReverseScan = indexProps.getProperty("reverse-scan");
		// Stored as an object value, not a string property; later methods call size() on it, so
		// callers must supply a list, even an empty one.
		m_indexIncludeColumns = (ArrayList<Properties>)indexProps.get("include-columns");
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Finish initalizing DB2 index");
	}
	
	@Override
	public String generateCreateStmt() {
		String uniqueIndication = "";
		// Only the code "U" makes the index unique; isUnique applies the same test.
		if (m_indexUniqueRule.equals("U"))
			uniqueIndication = "UNIQUE";
		
		// The index name and the table are both qualified by the table owner, not the index owner.
		// For example, owner S, index I, table T, keys A ASC and B DESC, include C, reverse flag Y
		// gives "CREATE UNIQUE INDEX S.I ON S.T(A ASC, B DESC) INCLUDE (C) ALLOW REVERSE SCANS".
		String createStatement = "CREATE "+ uniqueIndication +" INDEX " + m_indexTableOwner + "." + m_indexName + " ON " + m_indexTableOwner + "." + m_indexTableName + "(";
		for(int currColumn = 0; currColumn < m_indexColumns.size(); currColumn++)
		{
			if (currColumn==0)
			{
				createStatement = createStatement + m_indexColumns.get(currColumn).get("name").toString() + " " + m_indexColumns.get(currColumn).get("sort").toString();
			}
			else
			{
					createStatement = createStatement + ", " + m_indexColumns.get(currColumn).get("name").toString() + " " + m_indexColumns.get(currColumn).get("sort").toString();
			}
		}
		createStatement = createStatement + ")";
		for(int currColumn = 0; currColumn < m_indexIncludeColumns.size(); currColumn++)
		{
			if (currColumn==0)
				createStatement = createStatement + " INCLUDE (" + m_indexIncludeColumns.get(currColumn).get("name").toString();
			else
				createStatement = createStatement + ", " + m_indexIncludeColumns.get(currColumn).get("name").toString();
		}
		// Only the first include column opens "INCLUDE (", so the closing parenthesis is added
		// only when at least one include column exists.
		if (m_indexIncludeColumns.size() > 0)
			createStatement = createStatement + ")";
		// Any value other than "Y", including "N", produces DISALLOW.
		if (m_indexAllowReverseScan.equals("Y"))
			createStatement = createStatement + " ALLOW REVERSE SCANS";
		else
			createStatement = createStatement + " DISALLOW REVERSE SCANS";
		return createStatement;
	}

	public String generateDropStmt() {		
		// Each value passes through quoteLiteral before being spliced into the quoted literals.
		// The creator here is the index owner, while generateCreateStmt qualifies with the table
		// owner.
		return "delete from advice_index where name = '" + quoteLiteral(m_indexName) +
		"' and creator = '" + quoteLiteral(m_indexOwner) +
		"' and TBNAME = '" + quoteLiteral(m_indexTableName) +  
		"' and TBCREATOR = '" + quoteLiteral(m_indexTableOwner) + "'";
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String quoteLiteral(String value) {
		// A null value stays null, and string concatenation then renders it as the text null.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
	
	public String allowReverseScan() {		
		return m_indexAllowReverseScan;
	}
	
	public int getIndexClusterRatio() {		
		return m_indexClusterRatio;
	}
	
	@Override
	public Object[] getBinds(Timestamp explainTime) {
		// The slot order has to match the placeholders of INSERT_INDEX_ADVISE_V8, which receives
		// this array in DB2MonitoredInstance.createObjects.
		Object[] indexBinds = new Object[11];
		indexBinds[0] = explainTime;
		indexBinds[1] = m_indexName;
		indexBinds[2] = m_indexTableName;
		indexBinds[3] = m_indexTableOwner;
		indexBinds[4] = getColumnsNames();
		indexBinds[5] = m_indexUniqueRule;
		// Counts key and include columns together, so two keys plus one include column gives 3.
		indexBinds[6] = m_indexColumns.size() + m_indexIncludeColumns.size();
		indexBinds[7] = m_indexClusterRatio;
		// If the index is unique, add UNIQCOLUMNS
		if (isUnique()) {
			// Only key columns count as unique columns; with two keys and one include column this
			// is 2, while a non-unique index stores -1.
			indexBinds[8] = m_indexColumns.size();
		} else {
			indexBinds[8] = -1;
		}
		indexBinds[9] = m_indexAllowReverseScan;
		indexBinds[10] = generateCreateStmt();
		return indexBinds;
	}
	
	
	
	protected boolean isUnique() {
		if (m_indexUniqueRule.equals("U"))
			return true;
		return false;		
	}
	
	public String getColumnsNames()
	{
		String colsList = "";
		String sortDir = "";
		String sortDirSign = "";
		// Prefixes each key column with "+" when its sort is exactly "ASC" and with "-" for any
		// other value. Include columns always get "+", so keys A ASC and B DESC with include C
		// give "+A-B+C".
		for(int indCurrColum = 0; indCurrColum < m_indexColumns.size(); indCurrColum++)
		{
			sortDir = m_indexColumns.get(indCurrColum).get("sort").toString();
			if (sortDir.equals("ASC"))
				sortDirSign = "+";
			else
				sortDirSign = "-";
			colsList = colsList + sortDirSign + m_indexColumns.get(indCurrColum).get("name").toString();
		}	
		for(int indCurrColum = 0; indCurrColum < m_indexIncludeColumns.size(); indCurrColum++)
		{
			colsList = colsList + "+" + m_indexIncludeColumns.get(indCurrColum).get("name").toString();
		}	
		return colsList;
	}

}
