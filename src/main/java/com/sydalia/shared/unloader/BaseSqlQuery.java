package com.sydalia.shared.unloader;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import oracle.jdbc.OraclePreparedStatement;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * <pre>
 * The base abstract class from which SQL text query classes derive from.
 * 
 * </pre>
 * 
 */

abstract class BaseSqlQuery extends BaseQuery implements SQLXMLCreator
{
	/**
	 * The query text to be executed.
	 */
	private String m_queryText = "";

	/**
	 * The number of rows to fetch from the current query.
	 * 
	 */
	private int m_queryFetchRows = -1;

	/**
	 * The number of rows to skip from the beginning of this query's result set.
	 * 
	 */
	private int m_querySkipRows = 0;

	/**
	 * The query's JDBC timeout.
	 * 
	 */
	private int m_queryTimeout = 30000;

	/**
	 * A ResultSet used to store the query's results.
	 */
	private ResultSet m_queryResultSet = null;

	/**
	 * The connection on which this query will be executed.
	 */
	private java.sql.Connection m_queryConnection = null;

	/**
	 * The prepared statement used for preparing queries.
	 */
	PreparedStatement m_pstmt = null;

	/**
	 * The name of the connection pool on which this query will be performed.
	 */
	private String m_connectionPoolName = null;

	/**
	 * A flag indicating if the reply has already been sent to the client.
	 */
	private boolean m_replySent = false;

	/*
	 * Prefix of the output file names.
	 */
	protected String m_path = null;

	protected int m_rowsInFile = 10000;
	protected int m_longMaxLength = -1;

	protected boolean m_singleInserts = false;
	protected boolean ignoreDuplicates = false;
	protected boolean isUpgrade = false;
	protected boolean gzipOutput = false;
    protected RowsetWriter rowsetWriter = null;

    protected String POST_FIX = null;

	private String m_poolType = null;
	private String poolVersion = null;

	/**
	 * Constructor for building with DOM or XMLBuilder+SAX.
	 * 
	 * @param queryRootElement
	 *            the root DOM element containing the query
	 * @param queryConnection
	 *            the connection on which the queries will be performed
	 * @param outputElement
	 *            the element that will hold the unloader's XML output
	 * @param connectionPoolName
	 *            the name of the relevant connection pool
	 * @param os
	 *            passed on to the base class
	 * @param types
	 *            "true" to return the column types
	 * @param rw
	 *            the writer of the unloaded rows
	 * @throws UnloaderException
	 */
	public BaseSqlQuery(Element queryRootElement,
			Connection queryConnection, Element outputElement,
			String connectionPoolName, OutputStream os, String types, RowsetWriter rw) throws UnloaderException {
		super(queryRootElement, outputElement, os, types);
		m_queryConnection = queryConnection;
		rowsetWriter = rw;
		m_connectionPoolName = connectionPoolName;
		errorInformationProps.setProperty("connection Pool Name", connectionPoolName);
	}

	/**
	 * Returns the name of the connection pool on which this query will be
	 * executed.
	 * 
	 * @return the name of the connection pool on which this query will be
	 *         executed
	 */
	public String getConnectionPoolName() {
		return m_connectionPoolName;
	}

	/**
	 * Returns the text of the current query.
	 * 
	 * @return the text of the current query
	 */
	public String getQueryText() {
		return m_queryText;
	}

	/**
	 * Sets the text for the current query.
	 * 
	 * @param queryText
	 *            the text for the current query
	 * @throws UnloaderException
	 *             if an error occurs while parsing this query
	 */
	public void setQueryText(String queryText) throws UnloaderException {

		// The pool type and version come from the connection itself when it is a
		// ConnectionTimestamp, otherwise from the named pool. Both decide how the text is
		// rewritten and how the statement is prepared.
		logger.finer("The query text before pres: " + queryText);
		String poolType = null;
		try {
			ConnectionManager cm = ConnectionManager.getInstance();

			if (m_queryConnection instanceof ConnectionTimestamp) {
				poolType = ((ConnectionTimestamp) m_queryConnection).getPoolType();
				poolVersion = ((ConnectionTimestamp) m_queryConnection).getPoolVersion();
			} else {
				poolType = cm.getPoolType(m_connectionPoolName);
				poolVersion = cm.getPoolVersion(m_connectionPoolName);
			}

			SyntaxParser parser = new SyntaxParser();

			m_queryText = parser.substitutePresCommands(queryText, poolType, poolVersion);

		} catch (ConnectionPoolException cpE) {
			throw new UnloaderException(logger.getMSGTranslation("2050092", null, null), cpE);
		} catch (Exception e) {
			throw new UnloaderException(e.getMessage(), e);
		}

		// Kept so that logProperties reports the SQL as actually prepared.
		errorInformationProps.setProperty("prepared SQL", m_queryText);
		logger.fine("The query text to prepare: " + m_queryText);

		try {
			// Every pool type other than mssql and hsql is taken to be Oracle, because the
			// statement is cast to OraclePreparedStatement for its row prefetch.
			if (poolType.equals("mssql") || poolType.equals("hsql")) {
				m_pstmt = m_queryConnection.prepareStatement(m_queryText,
						ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				m_pstmt.setFetchSize(1000);
			} else {
				m_pstmt = m_queryConnection.prepareStatement(m_queryText,
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				((OraclePreparedStatement) m_pstmt).setRowPrefetch(1000);
			}
		} catch (SQLException sqlE) {
			throw new UnloaderJDBCException(UnloaderJDBCException.toMessage(
					"2050093", getQueryID()), sqlE);
		}
	}

	/**
	 * Returns the connection for the current query.
	 * 
	 * @return the connection for the current query
	 */
	public Connection getQueryConnection() {
		return m_queryConnection;
	}

	/**
	 * Returns the number of fetch rows for the current query.
	 * 
	 * @return the number of fetch rows for the current query
	 */
	public int getQueryFetchRows() {
		return m_queryFetchRows;
	}

	/**
	 * Sets the number of fetch rows for the current query.
	 * 
	 * @param queryFetchRows
	 *            the number of fetch rows for the current query
	 */
	public void setQueryFetchRows(int queryFetchRows) {
		m_queryFetchRows = queryFetchRows;
	}

	/**
	 * Returns the number of rows to skip from the beginning of this query's
	 * result set.
	 * 
	 * @return the number of rows to skip from the beginning of this query's
	 *         result set
	 */
	public int getQuerySkipRows() {
		return m_querySkipRows;
	}

	/**
	 * Sets the number of rows to skip from the beginning of this query's result
	 * set.
	 * 
	 * @param querySkipRows
	 *            the number of rows to skip from the beginning of this query's
	 *            result set
	 */
	public void setQuerySkipRows(int querySkipRows) {
		m_querySkipRows = querySkipRows;
	}

	/**
	 * Returns the query's JDBC timeout period.
	 * 
	 * @return the query's JDBC timeout period.
	 */
	public int getQueryTimeout() {
		return m_queryTimeout;
	}

	/**
	 * Sets the query's JDBC timeout period.
	 * 
	 * @param queryTimeout
	 *            the query's JDBC timeout period
	 */
	public void setQueryTimeout(int queryTimeout) {
		m_queryTimeout = queryTimeout;
	}

	/**
	 * Returns the query's result set.
	 * 
	 * @return the query's result set
	 */
	public ResultSet getQueryResultSet() {
		return m_queryResultSet;
	}

	/**
	 * Sets the query's result set.
	 * 
	 * @param queryResultSet
	 *            the query's result set
	 */
	public void setQueryResultSet(ResultSet queryResultSet) {
		m_queryResultSet = queryResultSet;
	}

	/**
	 * Retrieves the parsed SQL statement.
	 * 
	 * @return the parsed SQL statement
	 */
	public PreparedStatement getPreparedStatement() {
		return m_pstmt;
	}

	/**
	 * Sets the parsed SQL statement.
	 * 
	 * @param pstmt
	 *            the parsed SQL statement
	 */
	public void setPreparedStatement(PreparedStatement pstmt) {
		m_pstmt = pstmt;
	}

	/**
	 * <pre>
	 * Returns whether the reply for the current query has already been sent
	 * to the client.
	 * 
	 * @return whether the reply for the current query has already been sent
	 *         to the client
	 * </pre>
	 */
	protected boolean getWasReplySent() {
		return m_replySent;
	}

	/**
	 * <pre>
	 * Sets the flag regarding whether the reply for the current query has 
	 * already been sent to the client.
	 * 
	 * @param replySent
	 *            flag regarding whether the reply for the current query has
	 *            already been sent to the client
	 * </pre>
	 */
	protected void setWasReplySent(boolean replySent) {
		m_replySent = replySent;
	}

	/**
	 * Reads optional child elements that override the current settings, and absent children change
	 * nothing. A child that is present must carry a value attribute. A non-numeric value raises
	 * UnloaderXMLException naming the setting and the query.
	 */
	public void handleMetaData(Element metaDataElement)
			throws UnloaderXMLException {
		if (metaDataElement != null) {
			// 'fetch-rows' meta-data provided...
			Element e = metaDataElement.getChild("fetch-rows");
			if (e != null) {
				try {
					m_queryFetchRows = e.getAttribute("value").getIntValue();
				} catch (DataConversionException dce) {
					throw new UnloaderXMLException(UnloaderXMLException.toMessage(
							logger.getMSGTranslation("2050048", null, new Object[] { "fetch-rows" }) + getQueryID(), e), dce);
				}
			}

			// 'skip-rows' meta-data provided...
			e = metaDataElement.getChild("skip-rows");
			if (e != null) {
				try {
					setQuerySkipRows(e.getAttribute("value").getIntValue());
				} catch (DataConversionException dce) {
					throw new UnloaderXMLException(
							UnloaderXMLException
									.toMessage(
											logger.getMSGTranslation("2050048", null,
													new Object[] { "skip-rows" }) + getQueryID(), e), dce);
				}
			}

			// 'timeout' meta-data provided...
			e = metaDataElement.getChild("timeout");
			if (e != null) {
				try {
					setQueryTimeout(e.getAttribute("value").getIntValue());
				} catch (DataConversionException dce) {
					throw new UnloaderXMLException(UnloaderXMLException.toMessage(
							logger.getMSGTranslation("2050048", null, new Object[] { "timeout" }) + getQueryID(), e), dce);
				}
			}

			e = metaDataElement.getChild("path");
			if (e != null) {
				m_path = e.getAttributeValue("value");
			}

			e = metaDataElement.getChild("rows-in-file");
			if (e != null) {
				try {
					m_rowsInFile = e.getAttribute("value").getIntValue();
				} catch (DataConversionException dce) {
					throw new UnloaderXMLException(UnloaderXMLException.toMessage(
							logger.getMSGTranslation("2050048", null, new Object[] { "rows-in-file" })
									+ getQueryID(), e), dce);
				}
			}
			e = metaDataElement.getChild("long-max-length");
			if (e != null) {
				try {
					m_longMaxLength = e.getAttribute("value").getIntValue();
				} catch (DataConversionException dce) {
					throw new UnloaderXMLException(UnloaderXMLException.toMessage(
							logger.getMSGTranslation("2050048", null, new Object[] { "long-max-length" })
									+ getQueryID(), e), dce);
				}
			}
			// These flags can only be switched on here. A value other than "true" leaves them as
			// they were.
			e = metaDataElement.getChild("single-inserts");
			if (e != null) {
				if (e.getAttributeValue("value").equals("true")) {
					m_singleInserts = true;
				}
			}
			e = metaDataElement.getChild("ignore-duplicates");
			if (e != null) {
				if (e.getAttributeValue("value").equals("true")) {
					ignoreDuplicates = true;
				}
			}
			e = metaDataElement.getChild("upgrade");
			if (e != null) {
				if (e.getAttributeValue("value").equals("true")) {
					isUpgrade = true;
				}
			}
			e = metaDataElement.getChild("gzip");
			if (e != null) {
				if (e.getAttributeValue("value").equals("true")) {
					gzipOutput = true;
				}
			}
			// The suffix is appended to every output file name. Without a suffix child, files end
			// in ".dat".
			e = metaDataElement.getChild("suffix");
			if (e != null) {
				POST_FIX = e.getAttribute("value").getValue();
			} else {
				POST_FIX = ".dat";
			}
		}
	}

	/**
	 * Executes the current query. The results are saved in the queryResultSet
	 * 
	 * @throws UnloaderJDBCException 
	 */
	public void executeQuery() throws UnloaderJDBCException 
	{
		// The statement has a single timeout, so it is set to the query
		// timeout, and maxRows is set to the fetch and skip rows, or left
		// unlimited when no fetch rows are given.
		try {
			// Rows are skipped on the client in XMLCreateStream, so the skipped rows must be
			// counted in maxRows. With fetch-rows 100 and skip-rows 20, maxRows is 120. A negative
			// fetch-rows gives 0, which JDBC treats as no limit.
			m_pstmt.setMaxRows(m_queryFetchRows < 0 ? 0 : m_queryFetchRows + m_querySkipRows);
			m_pstmt.setQueryTimeout(m_queryTimeout);
		} catch (SQLException sqle) {
			throw new UnloaderJDBCException(UnloaderJDBCException.toMessage(
					"2050094", getQueryID()), sqle);
		}
		try {
			ResultSet rs = m_pstmt.executeQuery();
			setQueryResultSet(rs);
		} catch (SQLException sqle) {
			throw new UnloaderJDBCException(UnloaderJDBCException.toMessage(
					"2050095", getQueryID()), sqle);
		}
	}

	/**
	 * Runs the query and writes its rows, closing the statement either way. On failure an error
	 * rowset is appended in place of the result rowset, so the output element receives one rowset
	 * per query. Does nothing once the reply has been sent.
	 */
	public void executeBuildAndAddQuery() throws UnloaderException 
	{
		if (getWasReplySent())
			return;
		try {
			executeQuery();
			XMLCreateStream();
			try {
				m_pstmt.close();
			} catch (SQLException sqlE) {
				logger.log(Level.SEVERE, "2050099", null, null, sqlE);
			}
		} catch (UnloaderException re) {
			logger.log(Level.SEVERE, "2050098", null, null, re);
			try {
				m_pstmt.close();
			} catch (SQLException sqlE) {
				logger.log(Level.SEVERE, "2050099", null, null, sqlE);
			}
			Element error = XMLCreateErrorMessage(this, ErrorCodesHolder.RETRIEVER_ERROR_CODE, re
					.toString(), re);
			addQuery(error, getOutputElement());
		}
	}

	/**
	 * run cannot throw checked exceptions, so anything escaping is only logged.
	 */
	public void run() 
	{
		try 
		{
			executeBuildAndAddQuery();
		} 
		catch (UnloaderException re) 
		{
			logger.log(Level.SEVERE, "2050101", null, null, re);
		}
	}

	  
	/**
	 * <pre>
	 * This method builds a message in the XML format
	 * 
	 * @param baseQuery
	 *            the query whose ID is given to the rowset
	 * @param returnCode
	 *            the return code to write into the element; replaced by the
	 *            mapped code when the exception's cause is an SQLException
	 * @param errorMessage
	 *            the message, or null
	 * @param re
	 *            the exception that caused the error, or null
	 * @return the root element "rowset"
	 * 
	 * </pre>
	 */
	public synchronized Element XMLCreateErrorMessage(BaseQuery baseQuery,
			int returnCode, String errorMessage, UnloaderException re)
			throws UnloaderException {

		// Builds the rowset envelope used for both results and errors: a rowset with the query ID
		// holds an error element. That element has an optional description and the code, and for
		// an exception also its external code and message. XMLCreateStream calls this with code 0
		// and no exception to wrap its row count.
		Throwable cause = null;

		// An SQLException cause is mapped to a pool specific return code
		if (re != null) {
			if (re.getCause() instanceof SQLException) {
				cause = re.getCause();

				// Determine the return code from the ErrorCodesHolder
				try {
					// Any failure while mapping the code is ignored, leaving the return code that
					// was passed in.
					ErrorCodesHolder ech = ErrorCodesHolder.getInstance();
					if (m_queryConnection instanceof ConnectionTimestamp) {
						m_poolType = ((ConnectionTimestamp) m_queryConnection)
								.getPoolType();
					} else {
						m_poolType = ConnectionManager.getInstance()
								.getPoolType(m_connectionPoolName);
					}
					returnCode = ech.returnCodeForSqlError(
							0, getConnectionPoolName(),
							m_poolType, ((SQLException) cause).getErrorCode());
				} catch (Exception e) {
				}
			}

		}

		Element rowset = null;
		String requestID = null;

		requestID = baseQuery.getQueryID();
		rowset = new Element("rowset");
		rowset.setAttribute(new Attribute("id", requestID));

		Element error;
		Element code;

		String strReturnCode = (new Integer(returnCode)).toString();

		code = (new Element("code")).setText(strReturnCode);
		error = new Element("error");

		if (null != errorMessage) 
		{
			Element errorElement = (new Element("description"))
					.setText(errorMessage);
			error.addContent(errorElement);
		}
		rowset.addContent(error);
		error.addContent(code);

		if (re != null) 
		{
			if (cause != null) 
			{
				Element params = new Element("parameters");
				Element param = new Element("parameter");
				param.setAttribute("name", "message");

				// The UnloaderException has a SQLException cause that has
				// a non-null message - use that.
				if (cause instanceof SQLException) 
				{
					String SQLCode = Integer.toString(((SQLException) cause).getErrorCode());
					String SQLMsg = ((SQLException) cause).getMessage();

					error
							.addContent((new Element("external-code"))
									.setText(SQLCode));
					error
							.addContent((new Element(
									"external-description")).setText(SQLMsg));

					// For example, error code 42 with message m gives "42 : m".
					param.setAttribute("value", SQLCode + " : " + SQLMsg);
				} 
				else 
				{
					param.setAttribute("value", re.getMessage());
				}

				params.addContent(param);
				error.addContent(params);
			} 
			else 
			{ // else use the instance exception's message
				Element params = new Element("parameters");
				Element param = new Element("parameter");
				param.setAttribute("name", "message");
				param.setAttribute("value", re.getMessage());
				params.addContent(param);
				error.addContent(params);
			}
		}

		return rowset;

	}

	/**
	 * <pre>
	 * When this method is called, it is assumed executeQuery method has
	 * been previously called, and the m_queryResultSet member contains a 
	 * ResultSet of a ran query. The rows are written by the given query's
	 * XMLCreateStream.
	 * @param baseSqlQuery the query whose results are written
	 * @return always null
	 * </pre>
	 */
	public synchronized Element XMLCreateResultSet(BaseSqlQuery baseSqlQuery)
				throws UnloaderException 
	{
		baseSqlQuery.XMLCreateStream();
		return null;
	}

	/**
	 * Writes the result set to one or more files named path, query ID, "_", five-digit file number
	 * and suffix, each file holding at most rows-in-file rows. Requires executeQuery to have run
	 * first. On success a rowset with the affected-rows count is appended to the output element.
	 * On any failure nothing is appended and the error is wrapped in UnloaderJDBCException.
	 */
	public synchronized void XMLCreateStream() throws UnloaderException {
		String requestID = null;
		int rowCount = 0;
		int totalRows = 0;
		List<Object> columns;
		List<Object> values;

		try {
			requestID = getQueryID();
			ResultSet rs = getQueryResultSet();

			if (null == rs) {
				throw new UnloaderJDBCException(UnloaderJDBCException.toMessage(
						"2050102", getQueryID()));
			}

			ResultSetMetaData resultSetMeteData = rs.getMetaData();
			int numCols = resultSetMeteData.getColumnCount();

			// Skip the requested number of rows
			for (rowCount = 0; rowCount < m_querySkipRows; rowCount++) 
			{
				// If the result has fewer rows than the skip count, the loop stops early and no
				// rows are written.
				if (!rs.next()) {
					break;
				}
			}

			columns = new ArrayList<Object>();
			values = new ArrayList<Object>();
			for (int counter = 1; counter <= numCols; counter++) 
			{
				// Columns whose label ends in "_ROWID" are left out of the header. The value loop
				// below applies the same test so that values stay aligned with it.
				if (!(resultSetMeteData.getColumnLabel(counter)
						.endsWith("_ROWID"))) 
				{
					columns.add(resultSetMeteData.getColumnLabel(counter));
				}
			}

			// From here rowCount is the position of the next row within the current file, and 1
			// means a new file has to be opened.
			rowCount = 1;

			// ...write all the rows returned from executing the query
			while (rs.next()) {
				// Files are opened only when a row arrives, so an empty result creates no file.
				if (rowCount == 1) {
					// For example, path "/out/", query ID "q1", file 7 and suffix ".dat" give
					// "/out/q1_00007.dat".
					String newFileName = m_path
							+ streamFileName
							+ ZEROS.substring(0, ZEROS.length()
									- Integer.toString(currentFileNo).length())
							+ Integer.toString(currentFileNo) + POST_FIX;

					if (gzipOutput) {
						m_os = new GZIPOutputStream(new FileOutputStream(
								newFileName));
					} else {
						m_os = new FileOutputStream(newFileName);
					}

					try {
						// Each new file gets fresh writer state and a rowset header with the
						// column list.
						rowsetWriter.Init( m_os, m_connectionPoolName );
						rowsetWriter.addRowset(requestID, columns, false, false, true,
								ignoreDuplicates, m_singleInserts, isUpgrade, false, null);
					} catch (IOException ex) {
						throw new UnloaderException(logger.getMSGTranslation("2050039", null, null), ex);
					}
				}

				for (int colNum = 1; colNum <= numCols - 1; colNum++) {
					String value;

					try {
						if (!(resultSetMeteData.getColumnLabel(colNum)
								.endsWith("_ROWID"))) {
							value = null;
							// DATE columns are read as Timestamp so the time of day is kept. A
							// null stays null.
							if (resultSetMeteData.getColumnType(colNum) == Types.DATE) {
								Timestamp temp = rs.getTimestamp(colNum);
								if (temp != null)
									value = temp.toString();
							} else {
								value = replaceIllegalChars(rs.getString(colNum));
							}
							// An empty string is written as "***EMPTY" to keep it apart from null.
							if (value != null && value.equals("")) {
								value = "***EMPTY";
							}
							values.add(value);
						}
					} catch (SQLException sqlE) {
						// When the driver fails a UTF-8 conversion, the raw bytes are decoded as
						// UTF-8 instead. The decoded text and the bytes just past its length are
						// recorded for the log, and indexes beyond the array are ignored.
						if (sqlE.getMessage().indexOf("failUTF8Conv") > 0) {
							byte[] bb = rs.getBytes(colNum);
							String columnValue = new String(bb, "UTF-8");

							logger.finer("Encountered illigel utf-8 value returning "
											+ columnValue);
							errorInformationProps.setProperty("UTF-8 Col-" + colNum, columnValue);
							try {
								errorInformationProps.setProperty("Byte 1 col-"  + colNum, 
										Integer.toHexString(new Byte( bb[columnValue.length()] ).intValue()));
								errorInformationProps.setProperty("Byte 2 col-"  + colNum, 
										Integer.toHexString(new Byte( bb[columnValue.length() + 1] ).intValue()));
								errorInformationProps.setProperty("Byte 3 col-"  + colNum, 
										Integer.toHexString(new Byte( bb[columnValue.length() + 2] ).intValue()));														
							}catch(Exception e){;}
							logProperties(Level.FINER);
							values.add(columnValue);
						} else {
							throw (sqlE);
						}
					}
				} // for

				// The last column is handled apart from the others because only it can be cut to
				// long-max-length.
				String lastValue = null;

				try {
					if (resultSetMeteData.getColumnType(numCols) == Types.DATE) {
						Timestamp temp = rs.getTimestamp(numCols);
						if (temp != null)
							lastValue = temp.toString();
					} else {
						lastValue = replaceIllegalChars(rs.getString(numCols));
					}
				} catch (SQLException sqlE) {
					if (sqlE.getMessage().indexOf("failUTF8Conv") > 0) {
						byte[] bb = rs.getBytes(numCols);
						lastValue = new String(bb, "UTF-8");

						logger.finer("Encountered illigel utf-8 value returning "
										+ lastValue);
						errorInformationProps.setProperty("UTF-8 Col-" + numCols, lastValue);
						try {
							errorInformationProps.setProperty("Byte 1 col-"  + numCols, 
									Integer.toHexString(new Byte( bb[lastValue.length()] ).intValue()));
							errorInformationProps.setProperty("Byte 2 col-"  + numCols, 
									Integer.toHexString(new Byte( bb[lastValue.length() + 1] ).intValue()));
							errorInformationProps.setProperty("Byte 3 col-"  + numCols, 
									Integer.toHexString(new Byte( bb[lastValue.length() + 2] ).intValue()));														
						}catch(Exception e){;}
						logProperties(Level.FINER);
					} else {
						throw (sqlE);
					}
				}

				// Only a LONGVARCHAR last column is cut, and only when long-max-length is set.
				// With a limit of 4000, a 5000-character value keeps its first 4000 characters.
				if (lastValue != null
						&& m_longMaxLength > -1
						&& resultSetMeteData.getColumnType(numCols) == Types.LONGVARCHAR
						&& lastValue.length() > m_longMaxLength) {
					values.add(lastValue.substring(0, m_longMaxLength));
				} else {
					values.add(lastValue);
				}
				rowsetWriter.addRowToRowset(values);
				// The same list is refilled for every row, so the writer must not keep a reference
				// to it.
				values.clear();
				totalRows++;

				// This code has been inserted in order to support the rows-in-
				// file feature.
				if (rowCount >= m_rowsInFile) {
					rowsetWriter.flushStream();
					m_os.close();
					currentFileNo++;
					rowCount = 1;
				} else {
					rowCount++;
				}

			} // while
			// A rowCount above 1 means the current file holds rows and is still open. With 25000
			// rows and 10000 per file, file 00002 is closed here. With exactly 20000 rows, the
			// loop has already closed the last file.
			if (rowCount > 1) {
				rowsetWriter.flushStream();
				m_os.close();
			}
		} catch (Exception e) {
			throw new UnloaderJDBCException(UnloaderJDBCException.toMessage(
					"2050104", getQueryID()), e);
		}

		// Add the rowset-info element to the XML Element representing the query
		Element rowsetInfo = new Element("rowset-info");
		Element element = (new Element("affected-rows"))
				.setText(Integer.toString(totalRows));
		rowsetInfo.addContent(element);
		// The result uses the same envelope as an error, with code 0 and no description.
		Element resultRowset = XMLCreateErrorMessage(this, 0,
				null, null);
		resultRowset.addContent(rowsetInfo);
		addQuery(resultRowset, getOutputElement());
	}

	/**
	 * Set only when an SQL error is mapped to a return code, so this is null until then.
	 */
	public String getPoolType() {
		return m_poolType;
	}

	public String getPoolVersion() {
		return poolVersion;
	}
	/*
	 * For the XML to be consumed without errors, we need to replace any
	 * illegal chars to a question mark
	 */
	private String replaceIllegalChars(String s) {
		if (s != null) {
			char[] temp = s.toCharArray();
			for (int i = 0; i < s.length(); i++) {
				char c = temp[i];
				if (!((c > 31 && c < 55296) || (c > 57343 && c < 65534)
						|| (c == 9) || (c == 10) || (c == 13))) {
					temp[i] = 63;
				}
			}
			return String.valueOf(temp);
		}
		return null;
	}

	/**
	 * Prepares the SQL text for the current query.
	 * 
	 * @throws UnloaderException
	 *             if an error occurs while parsing this query
	 */
	public abstract void prepareSQLText() throws UnloaderException;

}//class
