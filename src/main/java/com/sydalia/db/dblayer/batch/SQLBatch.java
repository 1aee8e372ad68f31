package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.RequestsUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This abstract class is a base class in SQL statement hierarchy.
 * Instances of the sub-classes represent SQL commands like select/update, 
 * stored procedures calls, or some combination of SQL statements. 
 */
public abstract class SQLBatch {
	public static final int SUCCESS_CODE = 0;
	public static final int NO_DATA_ERR_CODE = 110; 
	public static final int INTERNAL_ERROR_CODE = 100;
	public static final String NO_ERROR_MESSAGE = "No Error";
	public static final String NO_DATA_MESSAGE = "No data found.";
	
    public static final String PW_CONNECTION = "pw";
	public static final String INSTANCE_CONNECTION = "instance";
	
	protected static final String CONNECTION_ATTR = "connection";
	protected static final String FILE_NAME_DELIMITER = ".";
	
	protected String name = null;
    protected String fileName = null;
    protected String fullName = null;
	protected String connectionName = null;
	
	/**
	 * Constructor 
	 * @param name name of the batch 
	 * @param fileName name of the file from which the batch is loaded.
	 */
	protected SQLBatch(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
		// For example, file "a" and name "b" give "a.b"; without a file it is just "b".
		this.fullName = (fileName != null ? fileName + FILE_NAME_DELIMITER : "")
				+ (name != null ? name : "");
		// Batches default to the pw connection when none is named.
		connectionName = PW_CONNECTION;
	}

	/**
	 * Constructor 
	 * @param name name of the batch 
	 * @param fileName name of the file from which the batch is loaded. 
	 * @param connectionName connection name for the batch
	 */
	protected SQLBatch(String name, String fileName, String connectionName) {
		this.name = name;
		this.fileName = fileName;
		this.fullName = (fileName != null ? fileName + FILE_NAME_DELIMITER : "")
						+ (name != null ? name : "");
		this.connectionName = (connectionName == null) ? PW_CONNECTION : connectionName;
	}
	
	/**
	 * Constructor
	 * @param name name of the batch.
	 * @param fileName name of the file from which the batch is loaded.
	 * @param definition XML definition of the batch.
	 */
	protected SQLBatch(String name, String fileName, Element definition) {
		this.name = name;
		this.fileName = fileName;
		this.fullName = (fileName != null ? fileName + FILE_NAME_DELIMITER : "")
						+ (name != null ? name : "");
		connectionName = definition.getAttributeValue(CONNECTION_ATTR);
		if(connectionName == null)
			connectionName = PW_CONNECTION;
	}

	/**
	 * Returns name of the batch.
	 * @return name of the batch.
	 */
	public String name() {
		return name;
	}
	
    public String fileName() {
    	return fileName;
    }

	/**
	 * Returns full name of the batch. 
	 * @return full name of the batch.
	 */
	public String fullName() {
		return fullName;
	}
	
	/**
	 * Execute the batch and redirect output into output stream in XML format. The method makes its own connection's management.
	 * @param out output stream for the result.  
	 * @param batchProperties properties. 
	 * @param bindVars bind variables. 
	 * @param maxRows maximal number of rows which could be displayed in result.
	 * @param skipRows number of rows to skip starting from first row of result
	 * @param rowsOnly if TRUE describes that the result has to contain only rows (without status information) 
	 * @param rowsetId Identification number of the result.
	 * @param log logger.
	 * @throws  DBLayerException. 
	 */
	public void execute(OutputStream out, Properties batchProperties, Object[] bindVars, int maxRows,
			int skipRows, boolean rowsOnly, String rowsetId, Logger log) throws DBLayerException {
		execute(out, true, batchProperties, bindVars, maxRows, skipRows, rowsOnly, rowsetId, log);
	}

	/**
	 * Execute the batch and returns result as a row set. The method does not make its own 
	 * connection's management.
	 * @param conn connection where SQL statements are executed.
	 * @param batchProperties properties.
	 * @param bindVars bind variables.
	 * @param commit indicates if the method needs to commit transaction or not.
	 * @return RowSet.
	 * @throws DBLayerException 
	 */
	public abstract RowSet execute(DBConnection conn, Properties batchProperties, Object[] bindVars,
			boolean commit) throws DBLayerException;

	/**
	 * Execute the batch and returns all rows of the result as a list. The method makes its own 
	 * connection's management.
	 * @param props properties.
	 * @param bindVars bind variables.
	 * @return list of rows.
	 * @throws DBLayerException 
	 */
	public List execute(Properties props, Object[] bindVars) throws DBLayerException {
		DBConnectionManager dbcm = new DBConnectionManager();
		try {
			RowSet rowSet = execute(dbcm, props, bindVars, true);
			// Reads every row before the finally block releases the connections that the row set
			// depends on.
			return rowSet.getRows(0);
		} finally	{
			dbcm.releaseAll();			
		}	
	}	
	
	/**
	 * 
	 * Execute the batch and returns result as an XML Element. The method makes its own 
	 * connection's management.
	 * @param props properties.
	 * @param bindVars bind variables.
	 * @param maxRows maximal number of rows which could be displayed in result.
	 * @param skipRows number of rows to skip starting from first row of result
	 * @param rowsetId Identification number of the result.
	 * @param log logger. 
	 * @return result of the batch execution XML format
	 */
	public Element execute(Properties props, Object[] bindVars,
			int maxRows, int skipRows, String rowsetId, Logger log) {
		Element rowSetElem = new Element("rowset");
		rowSetElem.setAttribute("id", rowsetId);
		
		try {
			execute(rowSetElem, false, props, bindVars, maxRows, skipRows, false, rowsetId, log);
		} catch(Throwable t) {
			// Errors are logged, not thrown. The caller always gets a rowset element, which may
			// hold an error entry.
			log.severe("5500205", null, new Object[] { fullName }, t);
		}
		return rowSetElem;
	}

	/**
	 * Execute the batch and returns result as a row set. The connection is taken from 
	 * the given connection manager.
	 * @param connMgr connection manager.
	 * @param props properties.
	 * @param bindVars bind variables.
	 * @param commit indicates if the method needs to commit transaction or not.
	 * @return RowSet.
	 */
	public RowSet execute(DBConnectionManager connMgr, Properties props, Object[] bindVars, boolean commit) throws DBLayerException {
		// get connection
		DBConnection conn = connMgr.get(connectionName);
		if(conn == null) {
			conn = connMgr.connect(connectionName, props);
		}
		return execute(conn, props, bindVars, commit);
	}

	/*
	 * Execute SQL batch and send result as an XML Element or result as output stream.
	 * @param out output stream to redirect rows or an XML Element to store result.
	 * @param stream indicates if output is stream or an XML Element..
	 * @param batchProperties properties.
	 * @param bindVars bind variables.
	 * @param maxRows maximal number of rows which could be displayed in result.
	 * @param skipRows number of rows to skip starting from first row of result
	 * @param rowsOnly if TRUE the result contains only rows (without status information)
	 * @param rowsetId Rowset identification number.
	 * @param log logger.
	 */
	private void execute(Object out, boolean stream, Properties batchProperties, Object[] bindVars,
			int maxRows, int skipRows, boolean rowsOnly, String rowsetId, Logger log) throws DBLayerException {
		OutputStream outStream = null;
		Element rowSetElment = null;
		if(stream)  {
			outStream = (OutputStream)out;
		} else {
			rowSetElment = (Element)out;
		}
		// create a new connection manager
		DBConnectionManager dbcm = new DBConnectionManager(log);
		XMLOutputter outputter = new XMLOutputter();
		
		try {
			if(!rowsOnly) {
				if(stream) {
					// The opening tag is written by hand so rows can be streamed into it before
					// the info and error elements are known.
					outStream.write(("<rowset id=\"" + outputter.escapeAttributeEntities(String.valueOf(rowsetId)) + "\">").getBytes("UTF-8"));
				}
			}
			
			RowSet rowSet  = execute(dbcm, batchProperties, bindVars, true); 
			int affectedRows = rowSet.getUpdateCount();
			boolean hasMore = false;
			// -2 marks a result that consists of rows
			if( affectedRows == -2) {
				if(stream) {
					affectedRows = rowSet.printXML(outStream, maxRows, skipRows, 1);
				} else {
					affectedRows = rowSet.toXML(rowSetElment, maxRows, skipRows, 1);
				}
				// Called after the rows are written to tell whether rows beyond maxRows remain.
				hasMore = rowSet.next();
			}

			if(!rowsOnly) {
				// write rowset information
				Element rowSetInfoElem = new  Element("rowset-info");
				Element affectedRowsElem = new  Element("affected-rows");
				affectedRowsElem.setText(Integer.toString(affectedRows));
				Element hasMoreDataElem = new  Element("more-rows");
				hasMoreDataElem.setText(Boolean.toString(hasMore));
				rowSetInfoElem.addContent(affectedRowsElem);
				rowSetInfoElem.addContent(hasMoreDataElem);
				Element error = null;
				// Zero rows read or updated is reported as no data, not as success.
				if (affectedRows == 0) {
					error = RequestsUtils.makeError(NO_DATA_ERR_CODE, NO_DATA_MESSAGE);
				}
				else
				{
					error = RequestsUtils.makeError(SUCCESS_CODE, NO_ERROR_MESSAGE);
				}
				if(stream) {
					outputter.output(rowSetInfoElem, outStream);
					outputter.output(error, outStream);
					outStream.write("</rowset>".getBytes("UTF-8"));
				} else {
					rowSetElment.addContent(rowSetInfoElem);
					rowSetElment.addContent(error);
				}							
			}
		} catch(Throwable t) {
			// With status output, the failure is written into the rowset and logged, not thrown.
			// In rows-only mode there is nowhere to put it, so it is thrown as a DBLayerException.
			if(!rowsOnly) {
				// write the exception 
				Element error = RequestsUtils.makeError(INTERNAL_ERROR_CODE, t.getMessage());
				try {
					if(stream) {
						outputter.output(error, outStream);
						// Closes the element opened at the start, so the stream still ends in a
						// closed rowset.
						outStream.write("</rowset>".getBytes("UTF-8"));
					} else {
						rowSetElment.addContent(error);
					}
				} catch(IOException ioe) {
					log.severe("5500205", null, new Object[] { fullName }, ioe);
				}
				log.severe("5500205", null, new Object[] { fullName }, t);
			}
			else {
				if(t instanceof DBLayerException)
					throw (DBLayerException)t;
				else throw new DBLayerException(t);
			}
		} finally {
			try {
				dbcm.releaseAll();
			} catch(Throwable t) {
				log.warning("5500200", null, new Object[] {connectionName}, t);
			}
		}
	}
}
