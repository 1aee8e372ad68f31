/*
 * Presents the rows of a sub-query, run once for each row of a main-query result, as one
 * continuous row set. next() drives everything: when the open sub-result runs out, it closes it,
 * advances inputRows and runs the sub-query with that main row as bind variables. The sub-query
 * runs through a prepared statement, a batch on a fixed connection or a batch through a connection
 * manager, depending on which constructor filled the fields. Every data accessor reads from
 * currentRowSet, and close() releases the sub-result, the prepared statement and the main result
 * in that order.
 */
package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.RowSetToXML;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * This class represents a result that merges a result for a main query 
 * and sub-query. Sub-queries are executed for each row of the result of the main 
 * query row set.     
 */
public class MergeRowSet implements RowSet {
	private RowSet inputRows = null;        // result of main query
	private DBStatement subStmt = null;     // sub-query
	private SQLBatch subBatch = null;
	private DBConnection subBatchConn = null;
	private DBConnectionManager subBatchConnMgr = null;
	private Properties subBatchProperties = null;
	/**
	 * Null means no sub-query result is open; every data accessor then throws and getUpdateCount
	 * returns -2.
	 */
	protected RowSet currentRowSet = null;  // result of last executed sub-query
	private String columns[] = null;
	/**
	 * Kept apart from columns so next() can apply it again to each new sub-result.
	 */
	private String userDefinedColumns[] = null;
	private boolean isClosed = false;
	/**
	 * Holds the duration of the most recently closed result; each close replaces the value rather
	 * than adding to it.
	 */
	private long execDuration = 0;
	private Logger log = null;
	
	/**
	 * Constructor.
	 * @param intputRows result of the main database query.
	 * @param subBatch definition of the sub-query.
	 * @param conn connection used to execute the sub-query.
	 * @param props properties.
	 * @param log logger.
	 */
	public MergeRowSet(RowSet intputRows, SQLBatch subBatch, DBConnection conn, Properties props, Logger log) {
		// Whichever of subStmt, subBatchConn or subBatchConnMgr a constructor sets picks the
		// branch next() uses to run the sub-query.
		this.inputRows = intputRows;
		this.subBatch = subBatch;
		this.subBatchConn = conn;
		this.subBatchProperties = props;
		this.log = log;
	}

	/**
	 * Constructor.
	 * @param intputRows  result of the main database query.
	 * @param subBatch definition of the sub-query.
	 * @param connMgr connection manager
	 * @param props properties.
	 * @param log logger.
	 */
	public MergeRowSet(RowSet intputRows, SQLBatch subBatch, DBConnectionManager connMgr, Properties props, Logger log) {
		this.inputRows = intputRows;
		this.subBatch = subBatch;
		this.subBatchConnMgr = connMgr;
		this.subBatchProperties = props;
		this.log = log;
	}
	
	/**
	 * Constructor.
	 * @param intputRows  result of the main database query.
	 * @param subStmt prepared sub-query.
	 * @param log logger.
	 */
	public MergeRowSet(RowSet intputRows, DBStatement subStmt, Logger log) {
		this.inputRows = intputRows;
		this.subStmt = subStmt;
		this.log = log;
	}

	@Override
	public void setColumns(String[] columns) {
		// Applied to the open sub-result at once, and to later ones in next().
		userDefinedColumns = columns;
		this.columns = columns;
		if(currentRowSet != null) {
			currentRowSet.setColumns(userDefinedColumns);
		}
	}
	
	@Override
	public String[] getColumns() {
		return columns;
	}

	@Override
	public int[] getUpdateCounts() {
		if (currentRowSet != null) {
			return currentRowSet.getUpdateCounts();
		}
		return null;
	}

	@Override
	public int getUpdateCount() {
		if (currentRowSet != null) {
			return currentRowSet.getUpdateCount();
		}
		// -2 is the value SQLBatch treats as a result made of rows.
		return -2;
	}
	
	@Override
	public boolean next() throws DBLayerException {
		if(isClosed)
			return false;
		// Loops because a sub-query may return no rows, e.g. main rows A, B where A's sub-query is
		// empty: A's result is closed and B's runs in the same call.
		while(true) {
			if(currentRowSet == null || !currentRowSet.next()) {
				//	need move to next bind variable from the main query, 
				//  and next sub-query result
				closeCurrentResult(false);
				if(!inputRows.next())
					return false;
				// The whole main row becomes the bind array, so the sub-query's bind variables
				// must match the main query's columns in count and order.
				Object bindVariables[] = inputRows.getRow();
				if(subStmt != null) {
					currentRowSet = subStmt.execute(bindVariables);
				} else if(subBatchConn != null) {
					// commit is passed as false, so sub-batches do not commit for each main row.
					currentRowSet = subBatch.execute(subBatchConn, subBatchProperties, bindVariables, false);
				} else {
					currentRowSet = subBatch.execute(subBatchConnMgr, subBatchProperties, bindVariables, false);
				}
				if(userDefinedColumns != null) {
					currentRowSet.setColumns(userDefinedColumns);
				}
			} else {
				// Refreshed from the sub-result on each returned row, so after setColumns it holds
				// whatever the sub-result reports.
				columns = currentRowSet.getColumns();
				return true;
			}
		}
	}
	
	/**
	 * Closes result of the current sub-query.
	 * @param throwOnFailure indicates if method needs to throw exception.
	 * @throws DBLayerException
	 */
	private void closeCurrentResult(boolean throwOnFailure) throws DBLayerException {
		// close current sub-query result
		DBLayerException closeEx = null;
		if(currentRowSet != null) {
			try {
				currentRowSet.close();
			} catch (DBLayerException e) {
				closeEx = e;
			}
			// The duration is read and the reference cleared even when close threw, so the result
			// is never closed twice.
			execDuration = currentRowSet.getDuration();
			currentRowSet = null;
			if(closeEx != null) {
				if (throwOnFailure) {
					throw closeEx;
				} else {
					log.warning("5500204", null, new Object[] { "" }, closeEx);
				}
			}
		}
	}

	@Override
	public void close() throws DBLayerException {
		DBLayerException closeEx = null;
		
		// close current sub-query result
		try {
			// true makes a sub-result close failure throw; it is caught so the main result still
			// gets closed.
			closeCurrentResult(true);
		} catch (DBLayerException e) {
			closeEx = e;
		}
		
		// close sub-query
		if(subStmt != null) {
			subStmt.close();
			subStmt = null;
		}
		
		//  close main query result
		try {
			if(inputRows != null) {
				inputRows.close();
				execDuration = inputRows.getDuration();
				inputRows = null;
			}
		} catch (DBLayerException e) {
			// If both closes fail, the main result's exception replaces the sub-result's and is
			// the one thrown.
			closeEx = e;
		}

		if(closeEx != null) {
			throw closeEx;
		}

		// Reached only when no close failure was collected.
		isClosed = true;
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	@Override
	public boolean hasCurrentRow() {	
		// True from a successful next() until the sub-result is closed, including when the last
		// main row's sub-result runs out.
		return (currentRowSet != null);
	}

	@Override
	public Object get(int n) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.get(n);
	}

	@Override
	public Object get(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.get(colName);
	}
	

	@Override
	public String getString(int n) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getString(n);
	}

	@Override
	public String getString(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getString(colName);
	}

	@Override
	public int getInt(int n) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getInt(n);
	}

	@Override
	public int getInt(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getInt(colName);
	}

	@Override
	public long getLong(int n) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getLong(n);
	}

	@Override
	public long getLong(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getLong(colName);
	}

	@Override
	public float getFloat(int n) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getFloat(n);
	}

	@Override
	public float getFloat(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getFloat(colName);
	}

	@Override
	public double getDouble(int i) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getDouble(i);
	}

	@Override
	public double getDouble(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getDouble(colName);
	}

	@Override
	public byte getByte(int i) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getByte(i);
	}

	@Override
	public byte getByte(String colName) throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getByte(colName);
	}
	
	@Override
	public Object[] getRow() throws DBLayerException {
		if(currentRowSet == null)
			throw new DBLayerException("No more data available.");
		return currentRowSet.getRow();
	}

	@Override
	public List getRows(int rowNum) throws DBLayerException {
		// rowNum 0 reads all remaining rows; e.g. rowNum 2 with a current row X returns X and the
		// following row, because the first pass reuses the current row without advancing.
		ArrayList rows = new ArrayList();
		boolean first = true;
		
		for(int i = 0; i < rowNum || rowNum == 0; first = false, i++) {
			if (first && hasCurrentRow() || next()) {
				rows.add(getRow());
			}
			else break;
		} 
		return rows;
	}

	@Override
	public long getDuration() {
		// Adds the last closed result's time to the time of whatever results are still open.
		long totalDuration = execDuration;
		if(currentRowSet != null)
			totalDuration += currentRowSet.getDuration(); 
		if(inputRows != null)
			totalDuration += inputRows.getDuration();
		return totalDuration;
	}

	@Override
	public int printXML(OutputStream out, int maxRows, int skipRows, int firstRowNum) throws DBLayerException {
		// RowSetToXML walks this merged set, so next() runs sub-queries while the XML is written.
		return new RowSetToXML(this).printXML(out, maxRows, skipRows, firstRowNum);
	}

	@Override
	public int toXML(Element rsElem, int maxRows, int skipRows, int firstRowNum) throws DBLayerException {
		return new RowSetToXML(this).toXML(rsElem, maxRows, skipRows, firstRowNum);
	}
}
