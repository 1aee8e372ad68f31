/*
 * Builds a two-level query from an XML definition that holds exactly one main-query child and
 * exactly one sub-query child, each built through SQLBatchFactory. Execution runs the main query
 * and returns a MergeRowSet that runs the sub-query for each main row. A sub-query that is an
 * SQLStatement is prepared once and reused for every row; any other batch is executed again for
 * each row.
 */
package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Definition of two-levels nested query instance
 */
public class NestedQuery extends SQLBatch {
	private static final String MAIN_QUERY_ELEMENT = "main-query";
	private static final String SUB_QUERY_ELEMENT = "sub-query";
	private SQLBatch mainQuery = null;
	private SQLBatch subQuery = null;

	/**
	 * Constructor.
	 * @param name name of the nested query batch.
	 * @param fileName name of the file which is used to load instance definition.
	 * @param definition XML element which contains nested query definition.
	 * @exception BatchLoadException
	 */
	NestedQuery(String name, String fileName, Element definition) throws DBLayerException {
		super(name, fileName);
		// Replaces the superclass default with the attribute, which may be null; null sends the
		// connection-manager execute down the per-level connection path.
		connectionName = definition.getAttributeValue(CONNECTION_ATTR);
				
		Element mainQueryEl = definition.getChild(MAIN_QUERY_ELEMENT);
		if(mainQueryEl == null)
			throw new BatchLoadException(name(), MAIN_QUERY_ELEMENT + " defintion is expected.");
		List mainQueryDef = mainQueryEl.getChildren();
		// Zero or several child definitions are both rejected.
		if(mainQueryDef.size() != 1)
			throw new BatchLoadException(name(), MAIN_QUERY_ELEMENT + " defintion is expected.");
		mainQuery = SQLBatchFactory.getInstance().createBatch(fileName, (Element)mainQueryDef.get(0));

		Element subQueryEl = definition.getChild(SUB_QUERY_ELEMENT);
		if(subQueryEl == null)
			throw new BatchLoadException(name(), SUB_QUERY_ELEMENT + " defintion is expected.");
		List subQueryDef = subQueryEl.getChildren();
		if(subQueryDef.size() != 1)
			throw new BatchLoadException(name(), SUB_QUERY_ELEMENT + " defintion is expected.");
		subQuery = SQLBatchFactory.getInstance().createBatch(fileName, (Element)subQueryDef.get(0));
	}	

	@Override
	public RowSet execute(DBConnection conn, Properties batchProperties, Object[] bindVars, boolean commit) throws DBLayerException {
		// The main query always runs with commit false; this method does not use its commit
		// argument.
		RowSet mainQueryResult = mainQuery.execute(conn, batchProperties, bindVars, false);
		if(subQuery instanceof SQLStatement) {
			// Prepared on the same connection as the main query.
			DBStatement subStmt = conn.prepareStatement(null, (SQLStatement)subQuery, batchProperties);
			return new MergeRowSet(mainQueryResult, subStmt, conn.log());
		} else {
			return new MergeRowSet(mainQueryResult, subQuery, conn, batchProperties, conn.log());
		}
	}

	@Override
	public RowSet execute(DBConnectionManager connMgr, Properties batchProperties, Object[] bindVars, boolean commit) throws DBLayerException {
		RowSet rs  = null;
		// With a connection attribute, super.execute finds or opens that connection and calls the
		// connection-based execute, so both levels share it.
		if(connectionName !=  null) {
			return super.execute(connMgr, batchProperties, bindVars, commit);
		}
		
		RowSet mainQueryResult = mainQuery.execute(connMgr, batchProperties, bindVars, false);
		if(subQuery instanceof SQLStatement) {
			// The prepared sub-statement uses the sub-query's own connection, opened through the
			// manager if it is not already held.
			DBConnection conn = connMgr.get(subQuery.connectionName);
			if(conn == null) {
				conn = connMgr.connect(subQuery.connectionName, batchProperties);
			}
				
			DBStatement subStmt = conn.prepareStatement(null, (SQLStatement)subQuery, batchProperties);
			return new MergeRowSet(mainQueryResult, subStmt, conn.log());
		} else {
			// Other sub-batches get their connections through the manager each time a main row is
			// reached.
			return new MergeRowSet(mainQueryResult, subQuery, connMgr, batchProperties, connMgr.log);
		}	
	}
}
