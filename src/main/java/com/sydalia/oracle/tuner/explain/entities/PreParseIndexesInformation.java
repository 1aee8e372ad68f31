package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.entities.preparse.OracleIndex;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseRawData;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The class represents pre parse information for each column within index.
 * 
 */
public final class PreParseIndexesInformation implements Serializable {

	private static final long serialVersionUID = 35468464346846L;

	/**
	 * Key of the prepared statement in the connection manager; the same key is used to close it in
	 * the finally block.
	 */
	private static final String GET_PRE_PARSE_INDEX_INFO = "get-preparse-index-info";

	// class members
	private final HashMap<String, PreParseObject> m_objects = new HashMap<String, PreParseObject>();

	/**
	 * Constructor - loads pre parse index information from physical explain
	 * table. The data of the index columns would be loaded to m_objects as
	 * OracleIndex object.
	 * 
	 * @param indexOwnerName
	 *            - the index owner name
	 * @param indexName
	 *            - the index name
	 * @param connectionManager
	 *            - the connection to physical explain schema
	 * @throws ExplainException
	 */
	public PreParseIndexesInformation(String indexOwnerName, String indexName, ExplainConnectionManager connectionManager) throws ExplainException {

		try {
			PreparedStatement preParseInfoStmt = connectionManager.getPhysicalExplainPreparedStatement(GET_PRE_PARSE_INDEX_INFO);
			PreParseRawData preParseRawData;
			int rowNum = 0;
			preParseInfoStmt.setString(1, indexOwnerName);
			preParseInfoStmt.setString(2, indexName);
			preParseRawData = new PreParseRawData(preParseInfoStmt.executeQuery());
			// The reader has to be advanced once before isAfterLast and rowNum mean anything.
			preParseRawData.next(); // this is done in order to make the cursor
									// be initialized
			OracleIndex object = null;
			while (!preParseRawData.isAfterLast()) {

				try {
					rowNum = preParseRawData.rowNum();
					// A row number of 0 means the query returned no index columns; the map is then
					// left empty.
					if (rowNum == 0) {
						TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
								"The pre-parse index info has no items for index name: "  + indexOwnerName + '.' + indexName);
						break;
					}

					// All rows belong to one index, so a single OracleIndex is created on the
					// first row and every column is added to it.
					if (object == null) {
						object = new OracleIndex(-1, indexName, indexOwnerName);
						addObject(object);
					}

					object.addIndexColumn(preParseRawData.getColumnName(), preParseRawData.getColumnType(), preParseRawData.getColIndexPos());
				} catch (Throwable error) {
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
							"Received unexcpected error while trying load dictionary items for index: " + indexOwnerName + '.' + indexName, error);
					throw new ExplainException("Unable to load pre parse information", error);
				}

				preParseRawData.next();
			}
			preParseRawData.close();

		} catch (SQLException sqle) {
			throw new ExplainException("Unable to load pre parse index information!!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE, sqle,
					1);
		} finally {
			// Runs on success and on failure, so the prepared statement is always closed.
			connectionManager.closeStatement(GET_PRE_PARSE_INDEX_INFO);
		}
	}

	/**
	 * Add the given PreParseObject to m_objects
	 * 
	 * @param object
	 */
	private void addObject(PreParseObject object) {

		if (object != null) {
			m_objects.put(object.getKey(), object);
		}
	}

	/**
	 * Return the data contained m_objects
	 * 
	 * @return
	 */
	public HashMap<String, PreParseObject> getObjects() {
		return m_objects;
	}

	/**
	 * Print to log all the data contain in PreParseIndexesInformation
	 * m_objects
	 */
	public void print() {
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "pre parse info");
		Iterator iterator = m_objects.values().iterator();
		while (iterator.hasNext()) {
			PreParseObject obj = (PreParseObject) iterator.next();
			obj.print();
		}
	}
}
