package com.sydalia.shared.retriever;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Text;
import org.jdom.Verifier;
import org.jdom.output.XMLOutputter;

/**
 * Base class for SQL queries that are executed on a pooled connection and
 * whose results are streamed as XML to an output stream.
 */
public abstract class BaseSqlQuery extends BaseQuery
{
  /**
   * The number of rows the driver fetches from the DB at a time.
   */
  private static final int FETCH_SIZE = 55;

  /**
   * The text of the query, obviously. (The XML in the <code>query</code>
   * element contains a <code>CDATA</code>, which will be in this
   * <code>String</code>).
   */
  private String m_queryText = "";

  private String m_queryName = "";
  
  private String m_queryFileName = "";

  /**
   * A new <code>MetaDataBuilder</code> to hold the meta data for the query if
   * it is given.
   */
  private MetaDataBuilder m_mdb = new MetaDataBuilder(-1, 0, 600, null);

  /**
   * The result of the query.
   */
  private ResultSet m_queryResultSet = null;

  /**
   * The <code>Connection</code> through which the query will be executed.
   */
  private Connection m_queryConnection = null;

  /**
   * A statement for executing the query.
   */
  private Statement m_stmt = null;

  /**
   * The logical name of the pool that has the connection to the SQL server for
   * the query.
   */
  private String m_connectionPoolName = null;

  /**
   * Did the execution of the query produce a result set?
   */
  private boolean m_isAResultSetQuery = false;

  /**
   * There could be timeouts while trying to send the reply to the client. But
   * some times the querys manage to get a response from the DB - but not send
   * them the client. This state is maintained incase the query threads get
   * notified for a timeout after there was a succesfull query and the reply
   * messages getting wasted.
   */
  private boolean m_replySent = false;

  /**
   * Holds the value of fill holes command.
   */
  private boolean m_fillHoles = false;

  /**
   * Holds the state of the current rowsetWritten.
   */
  private boolean rowsetWritten = false;

  private boolean m_isCommitRequired = false;

  private String m_poolType = null;
  private String m_poolVersion = null;

  private String m_smartLinkColor = null;

  /**
   * The constructor.
   * 
   * @param queryRootElement
   *          The root Element that has the query command.
   * @param queryConnection
   *          the connection to perform the query on
   * @param connectionPoolName
   *          the logical name of the pool that you got the connection from
   * @param os
   *          the <code>OutputStream</code> object that results from the query
   *          are written to.
   * @param types
   *          how the types of the columns are returned.
   */
  public BaseSqlQuery (Element queryRootElement, Connection queryConnection,
      String connectionPoolName, OutputStream os, String types,
      String poolType, String poolVersion)
  {
    super(queryRootElement, os, types);
    m_queryConnection = queryConnection;
    m_connectionPoolName = connectionPoolName;

    // errorInformationProps - written to the log when an error is reported
    errorInformationProps.setProperty("connection Pool Name",
        connectionPoolName);
    
    m_poolType = poolType;
    m_poolVersion = poolVersion;
    m_queryFileName = queryRootElement.getAttributeValue("file-name");
    m_queryName = queryRootElement.getAttributeValue("name");
    
  }

  /**
   * Returns the name of the connection pool that owns the connection.
   * 
   * @return the name of the connection pool that owns the connection.
   */
  public String getConnectionPoolName ()
  {
    return m_connectionPoolName;
  }

  /**
   * Returns the text of the query.
   * 
   * @return the text of the query.
   */
  public String getQueryText ()
  {
    return m_queryText;
  }

  /**
   * Sets the SQL text of the query and creates the statement for it.
   * 
   * @param queryText
   *          The new SQL query that needs to be executed.
   * @param inputVariables -
   *          if not empty, will create a PreparedStatement
   * @throws RetrieverException
   */
  public void setQueryText (String queryText, List<Element> inputVariables)
      throws RetrieverException
  {
    // if count only needed, wrap query in SELECT COUNT()
    if (this.getPerformCountQueriesOnly())
      queryText = "SELECT COUNT(*) CNT FROM (" + queryText + ") COUNT_SUB_QUERY";

    // A count-only query wraps the text before the pres commands are substituted, so the wrapper
    // goes through substitution too.
    logger.finer("The query text before pres: " + queryText + " id: "
        + queryId);

    try
    {
    	// Use the syntax parser to replace the pres command (the syntax line with the command will be replaced
    	// to the syntax line that needs to be executed according to the pool's details)
    	SyntaxParser spser = new SyntaxParser();
    	m_queryText = spser.substitutePresCommands(queryText, m_poolType, m_poolVersion);
    }
    catch (Exception e)
    {
      throw new RetrieverException(e.getMessage(),  e);
    }

    // store text of prepared query
    errorInformationProps.setProperty("prepared SQL", m_queryText);

    logger.fine("The query text to prepare: " + m_queryText + " id: " + queryId);

    try
    {
      // If there are input variables, then create a prepared statement
      if ((inputVariables != null) && (!inputVariables.isEmpty()))
      {
        m_stmt = m_queryConnection.prepareStatement(m_queryText);
      }

      // Else create a statement
      else
        m_stmt = m_queryConnection.createStatement();
    }
    catch (SQLException sqlE)
    {
      logger.info(getQueryText(), sqlE);
      throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050093", queryId, m_queryText, m_queryName, m_queryFileName), sqlE);
    }
  }

  /**
   * Returns the connection that this query is executing on.
   * 
   * @return the connection that this query is executing on.
   */
  public Connection getQueryConnection ()
  {
    return m_queryConnection;
  }

  /**
   * Returns the value of "fetchRows".
   * 
   * @return the value of fetchRows.
   */
  public int getQueryFetchRows ()
  {
    // The getters return -1 or false when there is no meta data. The setters expect m_mdb to be
    // present.
    return (m_mdb == null ? -1 : m_mdb.getFetchRows());
  }

  /**
   * Returns the value of the "performCountQueriesOnly" flag.
   * 
   * @return the value of the "performCountQueriesOnly" flag.
   */
  public boolean getPerformCountQueriesOnly ()
  {
    return (m_mdb == null ? false : m_mdb.getPerformCountQueries());
  }

  /**
   * Sets the value of "fetchRows" (used by the user of a
   * <code>Query</code> that has not been given a <code>meta-data</code>
   * element in its <code>query</code> element).
   * 
   * @param queryFetchRows
   *          the value of fetchRows.
   */
  public void setQueryFetchRows (int queryFetchRows)
  {
    m_mdb.setFetchRows(queryFetchRows);
  }

  /**
   * Returns the value of "skipRows".
   * 
   * @return the value of "skipRows".
   */
  public int getQuerySkipRows ()
  {
    return (m_mdb == null ? -1 : m_mdb.getSkipRows());
  }

  /**
   * Sets "skipRows" (used by the user of a <code>Query</code> that
   * has not been given a <code>meta-data</code> element in its
   * <code>query</code> element).
   * 
   * @param querySkipRows
   *          the value of "skipRows".
   */
  public void setQuerySkipRows (int querySkipRows)
  {
    m_mdb.setSkipRows(querySkipRows);
  }

  /**
   * Returns the value of the "query timeout".
   * 
   * @return the value of the "query timeout".
   */
  public int getQueryTimeout ()
  {
    return (m_mdb == null ? -1 : m_mdb.getTimeout());
  }

  /**
   * Sets the "query timeout" (used by the user of a <code>Query</code>
   * that has not been given a <code>meta-data</code> element in its
   * <code>query</code> element).
   * 
   * @param queryTimeout
   *          the "query timeout" (in seconds).
   */
  public void setQueryTimeout (int queryTimeout)
  {
    m_mdb.setTimeout(queryTimeout);
  }

  /**
   * Sets the result set of the query.
   * 
   * @param queryResultSet
   *          the query result set.
   */
  public void setQueryResultSet (ResultSet queryResultSet)
  {
    m_queryResultSet = queryResultSet;
  }

  /**
   * Returns the query result set.
   * 
   * @return the query result set.
   */
  public ResultSet getQueryResultSet ()
  {
    return m_queryResultSet;
  }

  /**
   * Returns the statement object for the query.
   * 
   * @return the statement object for the query.
   */
  protected Statement getStatement ()
  {
    return m_stmt;
  }

  /**
   * Returns the status of sending the reply to the client.
   * 
   * @return was the reply already sent to the client?
   */
  protected boolean getWasReplySent ()
  {
    return m_replySent;
  }

  /**
   * Sets the status of sending the reply to the client.
   * 
   * @param replySent
   *          Has the reply already been sent to the client?.
   */
  protected void setWasReplySent (boolean replySent)
  {
    m_replySent = replySent;
  }

  /**
   * Handles a <code>meta-data</code> element. Defines the internal data
   * structure (a <code>MetaDataBuilder</code> object) for all the information
   * coming from this element. A <code>RetrieverXMLException</code> is thrown
   * if there were format or save problems.
   * 
   * @param metaDataElement
   *          the <code>meta-data</code> element.
   * @throws RetrieverXMLException
   */
  public void handleMetaData (Element metaDataElement)
      throws RetrieverXMLException
  {
    m_mdb.fromElement(metaDataElement);
  }

  /**
   * Executes the query. <code>Statement</code> member field should be
   * initiallized before calling this method. Sets the <code>ResultSet</code>
   * that this method builds accordingly (can be <code>null</code>).
   * <p>
   * If <code>executeQuery</code> has some problems when executing the query
   * (the SQL method has thrown an <code>SQLException</code>) a
   * <code>RetrieverJDBCException</code> is thrown.
   * 
   * @throws RetrieverJDBCException
   */
  @Override
  public void executeQuery () throws RetrieverJDBCException
  {
    try
    {
      m_stmt.setFetchSize(FETCH_SIZE);
      // The limit is fetch rows plus skip rows plus one, so the driver returns one row beyond the
      // page and the loop below can tell whether more rows exist. For example, fetch 100 and skip
      // 20 give a limit of 121. With fetch -1 the limit is 0, which JDBC treats as no limit.
      m_stmt.setMaxRows(m_mdb.getFetchRows() == -1 ? 0 : m_mdb.getFetchRows() + m_mdb.getSkipRows() + 1);
      // Set the time-out on the statement
      if ((m_mdb.getTimeout() > -1) && (m_mdb.getTimeout() < 2147483))
        m_stmt.setQueryTimeout(m_mdb.getTimeout());
    }
    catch (SQLException sqle)
    {
      throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050094", queryId, getQueryText(), m_queryName, m_queryFileName), sqle);
    }

    try
    {
      // A prepared statement already holds its SQL text, so it is executed without arguments. A
      // plain statement gets the text here.
      if (m_stmt instanceof PreparedStatement)
        m_isAResultSetQuery = ((PreparedStatement) m_stmt).execute();
      else
        m_isAResultSetQuery = m_stmt.execute(m_queryText);
      // This is read even when execute returned false. In that case it is normally null and only
      // the update count is used.
      setQueryResultSet(m_stmt.getResultSet());
      logger.finer("Query executed successfully id: " + queryId
          + ". Query text: " + m_queryText);
    }
    catch (SQLException sqle)
    {
      throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050095", queryId, getQueryText(), m_queryName, m_queryFileName), sqle);
    }
  }

  /**
   * Executes the query and writes its result, or the error, to the output
   * stream.
   * 
   * @param stopOnError
   *          if true, the error is rethrown after it has been written.
   * @param returnResultSet
   *          if true, nothing is written and the result set is left for the
   *          caller.
   * @throws RetrieverException
   */
  public void executeBuildAndAddQuery (boolean stopOnError,
      boolean returnResultSet) throws RetrieverException
  {
    try
    {
      if (m_queryConnection instanceof ConnectionTimestamp)
        ((ConnectionTimestamp) m_queryConnection).isAlive();

      // the reply was already sent, nothing left to do
      if (getWasReplySent())
        return;

      executeQuery();

      // Nothing is written and the statement stays open, because the caller now owns the result
      // set and has to close it.
      if (returnResultSet)
        return;

      if (m_isAResultSetQuery)
        XMLCreateStream();
      else
      {
        XMLCreateNonResultSet();
        // Only the non-result-set path marks the reply as sent here.
        setWasReplySent(true);
      }
      // The statement is closed before the commit. The commit happens only after setCommitRequired
      // was called.
      m_stmt.close();
      if (m_isCommitRequired)
        m_queryConnection.commit();
    }
    catch (RetrieverException re)
    {
      // Each failure path closes the statement, writes an error rowset with return code 8200 and
      // rethrows only when stopOnError is set. A failure while closing is logged and never hides
      // the original error.
      try
      {
        if (m_stmt != null)
          m_stmt.close();
      }
      catch (SQLException sqlE)
      {
        logger.log(Level.CONFIG, "2050099", null, null, sqlE);
      }
      StringWriter sw = new StringWriter();
      PrintWriter print = new PrintWriter(sw);
      re.printMessageStackTrace(print);
      String exceptionMsg = sw.toString();
      XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, exceptionMsg, re);
      if (stopOnError)
        throw re;
    }
    catch (SQLException sqlE)
    {
      try
      {
        if (m_stmt != null)
          m_stmt.close();
      }
      catch (SQLException e)
      {
        logger.log(Level.CONFIG, "2050099", null, null, e);
      }
      // A raw SQLException is wrapped so the error writer can map its vendor code through the
      // pool's error table.
      RetrieverException re = new RetrieverException(logger.getMSGTranslation("2050099", null, null), sqlE);
      XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, sqlE.toString(), re);
      if (stopOnError)
        throw re;
    }
    catch (Throwable th)
    {
      try
      {
        if (m_stmt != null)
          m_stmt.close();
      }
      catch (SQLException sqlE)
      {
        logger.log(Level.CONFIG, "2050099", null, null, sqlE);
      }
      RetrieverException re = new RetrieverException(logger.getMSGTranslation("2050100", null, null), th);
      XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, th.toString(), re);
      if (stopOnError)
        throw re;
    }
    logger.fine("Finished handling the query id: " + queryId);
  }

  /**
   * Is the method that is defined in the <code>java.lang.Runnable</code>
   * interface needed for multithreading. This method is the method that will be
   * called when a new thread calls the <code>start()</code> method of this
   * <code>Query</code> object.
   */
  @Override
  public void run ()
  {
    try
    {
      Thread.currentThread().setName(
          "Retriever-" + this.m_connectionPoolName + "-" + queryId);
      // Errors are written to the stream and not rethrown, so only a failure of the error writer
      // itself reaches the catch below.
      executeBuildAndAddQuery(false, false);
    }
    catch (RetrieverException re)
    {
      logger.log(Level.CONFIG, "2050101", null, null, re);
      logProperties(Level.CONFIG, true);
    }
  }

  /**
   * Writes a SUCCESSFUL XML query response (without resultset) to the
   * <code>OutputStream</code>. The response will look like:
   * <p>
   * 
   * <pre>
   * 
   *  &lt;rowset id='...'&gt;
   *    &lt;error&gt;
   *      &lt;code&gt;0&lt;/code&gt;
   *    &lt;/error&gt;
   *    &lt;rowset-info&gt;
   *      &lt;affected-rows&gt;&lt;/affected-rows&gt;
   *    &lt;/rowset-info&gt;
   *  &lt;/rowset&gt;
   *  
   * </pre>
   * 
   * <p>
   * 
   * If building or writing this reply fails, a
   * <code>RetrieverJDBCException</code> is thrown.
   * 
   * @throws RetrieverException
   */
  public void XMLCreateNonResultSet () throws RetrieverException
  {
    // Sync so multiple threads don't write together in the output stream
    synchronized (m_os)
    {
      // The writer is created inside the lock, so the whole reply is written while no other query
      // holds the same stream.
      OutputStreamWriter osWriter = new OutputStreamWriter(m_os);

      Element rowset = null;
      String requestID = null;

      try
      {
        requestID = queryId;

        // Create the opening tag of the XML message
        rowset = new Element("rowset");
        rowset.setAttribute(new Attribute("id", requestID));

        Element error = new Element("error");
        Element code = new Element("code").setText("0");
        error.addContent(code);

        // Create the rowset-info object and initialize the rowset-info element
        Element rowsetInfo = new Element("rowset-info");

        Element affected = new Element("affected-rows").setText(Integer
            .toString(m_stmt.getUpdateCount()));
        rowsetInfo.addContent(affected);

        // Add the Header to the XML message
        rowset.addContent(error);
        rowset.addContent(rowsetInfo);

        // Add the rowset header
        osWriter.writeOutputElement(rowset);
        // This rowset is already closed, so a later error reply writes a rowset of its own.
        rowsetWritten = false;
      }
      catch (Exception e)
      {
        throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050096", queryId, getQueryText(), m_queryName, m_queryFileName), e);
      }

      logger.finer("Finished building Good XML response (without resultset) id: "
          + queryId);
    }
  }

  /**
   * Writes an ERROR XML query response (without resultset) to the
   * <code>OutputStream</code> supplied by the underlying layer. The response
   * will look like:
   * <p>
   * 
   * <pre>
   *  &lt;rowset id='...'&gt;
   *   &lt;error&gt;
   *     &lt;code&gt;&lt;/code&gt;
   *     &lt;description&gt;&lt;/description&gt;
   *     &lt;external-code&gt;&lt;/external-code&gt;
   *     &lt;external-description&gt;&lt;/external-description&gt;
   *     &lt;parameters&gt;
   *       &lt;parameter name='message' value='...'/&gt;
   *     &lt;/parameters&gt;
   *   &lt;/error&gt;
   *  &lt;/rowset&gt;
   *  
   * </pre>
   * 
   * <p>
   * 
   * If the <code>OutputStream</code> has not been set
   * (<code>(m_os == null)</code>) the exception is rethrown.
   * 
   * @param errorMessage
   *          the error message to write together with the XML stream.
   * @param re
   *          The exception thrown while trying to preform the operation.
   * @throws RetrieverException
   */
  public void XMLCreateErrorMessage (int returnCode, String errorMessage,
      RetrieverException re) throws RetrieverException
  {
    // Sync so multiple threads don't write together in the output stream
    if (m_os != null)
    {
      // Queries that share the output stream lock on it, so their replies never interleave.
      synchronized (m_os)
      {
        // store information about the error for the log
        logProperties(Level.FINE, true);
        OutputStreamWriter osWriter = null;
        osWriter = new OutputStreamWriter(m_os);

        // if we get an sql exception map it to retriever codes
        Throwable cause = null;
        // A SQLException cause replaces the caller's return code with the one mapped for the pool.
        // If the mapping fails, the given code is kept.
        if (re != null)
        {
          cause = re.getCause();
          if (cause instanceof SQLException)
          {
            try
            {
              ErrorCodesHolder ech = ErrorCodesHolder.getInstance();

              int errorCode = ech.returnCodeForSqlError(0
                  , getConnectionPoolName(), null,
                  ((SQLException) cause).getErrorCode());
              returnCode = errorCode;
            }
            catch (Exception e)
            {
              // No need to take care of the exception.
              // In case of failure the original return code is kept
            }
          }
        }

        Element rowset = null;
        String requestID = null;

        // Create the opening tag of the XML message
        requestID = queryId;
        rowset = new Element("rowset");
        rowset.setAttribute(new Attribute("id", requestID));

        String strReturnCode = (new Integer(returnCode)).toString();

        // Add the Header to the XML message
        Element code = new Element("code").setText(strReturnCode);

        Element error = new Element("error");

        rowset.addContent(error);
        error.addContent(code);

        // Add the Error Message if it is given
        if (null != errorMessage)
        {
          Element errorElement = new Element("description").setText(errorMessage);
          error.addContent(errorElement);
        }

        // Add message parameter according to the type of the cause:
        // either SQLException or other.
        if ((re != null) && (cause != null))
        {
          Element params = new Element("parameters");
          Element param = new Element("parameter");
          param.setAttribute("name", "message");
          if (cause instanceof SQLException)
          {
            // add the external error code and message of the SQL cause
            String SQLCode = Integer.toString(((SQLException) cause).getErrorCode());
            String SQLMsg = ((SQLException) cause).getMessage();
            error.addContent(new Element("external-code").setText(SQLCode));
            error.addContent(new Element("external-description").setText(SQLMsg));

            // Add SQL Code to message
            param.setAttribute("value", SQLCode + " : " + SQLMsg);
          }
          else
          {
            // if it is not SQLException take the
            // RetrieverException message as it is
            String msg = re.getMessage();
            // A null message is written as an empty value attribute, so the parameter element
            // always has a value.
            if (msg != null)
              param.setAttribute("value", re.getMessage());
            else
              param.setAttribute("value", "");
          }

          params.addContent(param);
          error.addContent(params);
        }
        else if (re != null)
        {
          Element params = new Element("parameters");
          Element param = new Element("parameter");
          param.setAttribute("name", "message");
          String msg = re.getMessage();
          if (msg != null)
            param.setAttribute("value", re.getMessage());
          else
            param.setAttribute("value", "");

          params.addContent(param);
          error.addContent(params);
        }

        // if rowset is already written, writes the error in that element only
        if (rowsetWritten)
        {
          osWriter.writeOutputElement(error);
          osWriter.writeOutput("</rowset>");
          
        }
        else
          osWriter.writeOutputElement(rowset);

      }
    }
    else
      throw re;
  }

  /**
   * Writes a SUCCESSFUL XML query response (with resultset) to the
   * <code>OutputStream</code> supplied by the underlying layer. This method
   * will also handle meta data commands (fill holes, skip rows and fetch rows).
   * The response will look like:
   * <p>
   * 
   * <pre>
   * 
   *  
   *         &lt;rowset id="..."&gt;
   *             &lt;row rownum="..." filled="..."&gt;
   *                 &lt;col-name&gt;&lt;/col-name&gt;
   *                 
   *                 ...
   *                 
   *             &lt;/row&gt;
   *            
   *             ... 
   *               
   *             &lt;rowset-info&gt;
   *                 &lt;affected-rows&gt;&lt;/affected-rows&gt;
   *                 &lt;more-rows&gt;&lt;/more-rows&gt;
   *             &lt;/rowset-info&gt;
   *             &lt;error&gt;
   *                 &lt;code&gt;0&lt;/code&gt;
   *             &lt;/error&gt;
   *         &lt;/rowset&gt;
   *  
   * </pre>
   * 
   * <p>
   * 
   * If building or writing the reply fails, a
   * <code>RetrieverJDBCException</code> is thrown.
   * 
   * @throws RetrieverException
   */
  public void XMLCreateStream () throws RetrieverException
  {
    // Sync so multiple threads don't write together in the output stream
    OutputStream os = getOutputStream();

    synchronized (os)
    {
      OutputStreamWriter osWriter = new OutputStreamWriter(os);
      String requestID = null;
      try
      {
        requestID = queryId;
        // The opening tag is written as raw text because rows are streamed one by one between it
        // and the closing tag, not built as one tree.
        osWriter.writeOutput("<rowset id=\"" + requestID + "\">");
        // This is set before any row is read. Any failure after this point therefore closes this
        // rowset rather than writing a separate one.
        rowsetWritten = true;
        Element currRow = null;
        Element prevRow = null;
        Element copyRow = null;
        // Holds the ResultSet of this query
        ResultSet rs = m_queryResultSet;
        if (null == rs)
        {
          throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050102", queryId, getQueryText(), m_queryName, m_queryFileName));
        }

        ResultSetMetaData resultSetMeteData = rs.getMetaData();

        // The amount of columns in the query. The numbering of the columns
        // starts with 1
        int numCols = resultSetMeteData.getColumnCount();

        int rowCount = 0;

        // skip beginning of result
        while ((rowCount < m_mdb.getSkipRows()) && (rs.next()))
          rowCount++;

        // The start of the fill range is aligned to the sum level, so filled axis values fall on
        // the same grid that advanceTime steps through.
        String fromValue = roundTimeToSumLevel(m_mdb.getFromValue());
        String toValue = m_mdb.getToValue();
        int axisColumnPos = -1;
        // Holes are filled only when both an axis column and a sum level are configured.
        m_fillHoles = (m_mdb.getAxisColumn() != null && m_mdb.getSumLevel() != null);
        String currValue = null;

        if (m_fillHoles)
        {
          try
          {
            axisColumnPos = rs.findColumn(m_mdb.getAxisColumn());
          }
          catch (SQLException sqlE)
          {
            throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050103", queryId, getQueryText(), m_queryName, m_queryFileName), sqlE);
          }
        }

        // create empty row object, serves as a formatted rowset
        Element emptyRow = new Element("row");
        // This template row carries the configured fill values. It stays the copy source until a
        // real row has been read.
        emptyRow.setAttribute(new Attribute("rownum", m_mdb.getFillValue()));
        emptyRow.setAttribute(new Attribute("filled", "true"));
        for (int colNum = 1; colNum <= numCols; colNum++)
        {
          String columnName = resultSetMeteData.getColumnLabel(colNum);
          Element column = new Element(columnName).setText(m_mdb.getFillValue(columnName));
          if (returnTypes)
            column.setAttribute("type", String.valueOf(resultSetMeteData.getColumnType(colNum)));
          emptyRow.addContent(column);
        }

        copyRow = emptyRow;
        rowCount = 0;
        boolean hasMoreRows = true;
        boolean rowAdded = true;
        // If there are more rows to fetch, retrieve them from the
        // DB, get the relevent meta data (rownum, filled, type), and add
        // the row to the XML stream.
        // A row is added to the XMLstream unless there is an explicit "to"
        // value in the query tag and the current values has passed the
        // "to" value.
        while (((m_mdb.getFetchRows() == -1) || (rowCount < m_mdb.getFetchRows()))
            && (hasMoreRows))
        {
          // Move rs to the next row
          if (rs.next())
          {
            // Find the next row from resultset
            currRow = getNextRowElement(rs, resultSetMeteData, numCols);
            // Fill the holes (if not fill hole flag then currValue == null)
            if (m_fillHoles)
            {
              currValue = rs.getString(axisColumnPos);
              // Without a configured from value, the first row's axis value starts the range, so
              // no rows are filled before it.
              if ((rowCount == 0) && (fromValue == null))
              {
                fromValue = rs.getString(axisColumnPos);
              }
              // if no prev row (first row) use curr instead
              if (m_mdb.isFillBefore())
                copyRow = (prevRow != null) ? prevRow : currRow;
              else if (m_mdb.isFillAfter())
                copyRow = currRow;
              else if (m_mdb.isFillAvg())
                copyRow = createAvgRow(axisColumnPos, numCols,
                    resultSetMeteData, prevRow, currRow);

              // A clone is taken so the fill overrides never change the real row that is written
              // later.
              copyRow = createCopyRow(copyRow);
              // Rows before the range start are not written, but they still serve as the "before"
              // source for the next fill.
              if (isValueBefore(currValue, fromValue))
              {
                prevRow = copyRow;
                continue;
              }
              // if the current value is past toValue, break
              // (toValue CAN be NULL)
              if ((toValue != null) && (isValueBefore(toValue, currValue)))
                break;
              if (m_mdb.isFillingDates())
              {
                Timestamp currTime = Timestamp.valueOf(currValue);
                Timestamp fromTime = Timestamp.valueOf(fromValue);
                Timestamp toTime = (toValue != null) ? Timestamp.valueOf(toValue) : null;
                rowCount = fillMissingTimeValues(currTime, fromTime, toTime,
                    copyRow, rowCount, resultSetMeteData
                        .getColumnLabel(axisColumnPos), osWriter, false);
              }
              else
              {
                Integer currNum = new Integer(currValue);
                Integer fromNum = new Integer(fromValue);
                Integer toNum = (toValue != null) ? new Integer(toValue) : null;
                rowCount = fillMissingIntegerValues(currNum, fromNum, toNum,
                    copyRow, rowCount, resultSetMeteData
                        .getColumnLabel(axisColumnPos), osWriter, false);
              }
            }

            // did fill holes reach the end?
            // A real row is written unless filling has already used up the fetch limit or its axis
            // value lies past the to value.
            if (!m_fillHoles
                || !((m_mdb.getFetchRows() != -1)
                    && (rowCount >= m_mdb.getFetchRows()) || (toValue != null
                    && !isValueBefore(currValue, toValue) && !isValueEquals(currValue, toValue))))
            {
              addNewRow(osWriter, currRow, rowCount++, false);
              prevRow = currRow;
              // After the row is written, the range start moves one step past it. For example,
              // with an integer sum level of 5, a row at 10 makes the next expected value 15.
              fromValue = currValue;
              rowAdded = true;
            }
            else
              rowAdded = false;
            // Always increment time/int value for fill holes
            if (m_fillHoles && rowAdded)
            {
              if (m_mdb.isFillingDates())
              {
                Timestamp fromTime = Timestamp.valueOf(fromValue);
                fromTime = advanceTime(fromTime);
                fromValue = fromTime.toString();
              }
              else
              {
                fromValue = String.valueOf(Integer.parseInt(fromValue)
                    + Integer.parseInt(m_mdb.getSumLevel()));
              }
            }
          }
          else
            hasMoreRows = false;
        }
        // Once the fetch limit is reached, check whether one more row exists. A row read but not
        // written (filling used up the limit) is itself a further row.
        if (hasMoreRows && rowAdded && (m_mdb.getFetchRows() != -1) && (rowCount >= m_mdb.getFetchRows()))
          hasMoreRows = rs.next();

        // if this was last set from DB and we have a toValue, fill till toValue
        if ((m_fillHoles) && (rowCount > 0) && (toValue != null))
        {
          if (m_mdb.isFillBefore())
            copyRow = createCopyRow((currRow != null) ? currRow : emptyRow);
          if (m_mdb.isFillingDates())
          {
            Timestamp fromTime = Timestamp.valueOf(fromValue);
            Timestamp toTime = Timestamp.valueOf(toValue);

            rowCount = fillMissingTimeValues(toTime, fromTime, toTime, copyRow,
                rowCount, resultSetMeteData.getColumnLabel(axisColumnPos),
                osWriter, true);
          }
          else
          {
            Integer fromNum = new Integer(fromValue);
            Integer toNum = new Integer(toValue);
            rowCount = fillMissingIntegerValues(toNum, fromNum, toNum, copyRow,
                rowCount, resultSetMeteData.getColumnLabel(axisColumnPos),
                osWriter, true);
          }
        }

        // Create the rowset-info object and initialize the rowset-info element
        Element rowsetInfo = new Element("rowset-info");

        // The count includes the filled rows, not only the rows that came from the database.
        Element element2 = new Element("affected-rows").setText(Integer
            .toString(rowCount));
        rowsetInfo.addContent(element2);
        element2 = new Element("more-rows").setText((hasMoreRows ? "true"
            : "false"));
        rowsetInfo.addContent(element2);

        // Add the Header to the XML message
        osWriter.writeOutputElement(rowsetInfo);

        // Create the error element
        Element error = new Element("error");

        Element code = new Element("code").setText("0");
        error.addContent(code);

        osWriter.writeOutputElement(error);

        osWriter.writeOutput("</rowset>");

        logger.finer("Finished building Good Stream response id: " + queryId);
      }
      catch (Exception e)
      {
        throw new RetrieverJDBCException(RetrieverJDBCException.toMessage("2050104", queryId, getQueryText(), m_queryName, m_queryFileName), e);
      }
    }
  }

  /**
   * Duplicate row object, and then sets a row with the configured fill
   * values. Fill values override fill before, etc..
   */
  private Element createCopyRow (Element srcRow)
  {
    // The source row is cloned, so templates and real rows stay unchanged.
    Element row = (Element) srcRow.clone();
    // if there are fill before values, overwrite
    // defaults will also be used if they are:
    // "col1","col2",... is NOT set
    // * is set, and it is not in the list
    HashMap<String, String> ht = m_mdb.getFillValues();
    // The __DEFAULT__ entry is not a column and is skipped. Every other key has to be a column
    // label of the row, because getChild would otherwise return null.
    for (String columnName : ht.keySet())
      if (!columnName.equals("__DEFAULT__"))
        // should not fail, assuming "col1","col2" is correct
        row.getChild(columnName).setText(ht.get(columnName));
    return row;
  }

  /**
   * Builds an avarage row between the two input rows.
   */
  private Element createAvgRow (int axisColumnPos, int numCols,
      ResultSetMetaData resultSetMeteData, Element row1, Element row2)
      throws SQLException
  {
    // With only one neighbour, that neighbour is used as it is. With none, the result is null.
    if (row1 == null)
    {
      if (row2 == null)
        return null;
      else
        return row2;
    }
    else if (row2 == null)
      return row1;

    HashMap<String, String> ht = m_mdb.getFillValues();
    Element avgRow = new Element("row");
    Element column = null;
    avgRow.setAttribute(new Attribute("rownum", m_mdb.getFillValue()));
    avgRow.setAttribute(new Attribute("filled", "true"));

    for (int colNum = 1; colNum <= numCols; colNum++)
    {
      String colLabel = resultSetMeteData.getColumnLabel(colNum);
      // The axis column takes the fill value, because its real value is set later when the filled
      // row is written.
      if (colNum == axisColumnPos)
        column = new Element(colLabel).setText(m_mdb.getFillValue(colLabel));
      else if (ht.get(colLabel) == null)
      {
        // retrieve the text from the element's first content
        Float value1 = new Float (((Text)row1.getChild(colLabel).getContent().get(0)).getText());
        Float value2 = new Float (((Text)row2.getChild(colLabel).getContent().get(0)).getText());
        column = new Element(colLabel).setText(String.valueOf((value1.floatValue() + value2
            .floatValue()) / 2));
      }
      else
        column = new Element(colLabel).setText(ht.get(colLabel));
      if (returnTypes)
        column.setAttribute("type", String.valueOf(resultSetMeteData.getColumnType(colNum)));
      avgRow.addContent(column);
    }

    return avgRow;
  }

  /**
   * Checks if current value is before limited value<br>
   * <br>
   * the function deals with strings in 2 forms:<br>
   * for numbers: string with the representation <br>
   * for date: string format exactly like the database string format<br>
   * 
   * @param currValue
   * @param toValue
   * @return true if currValue is before toValue
   */
  private boolean isValueBefore (String currValue, String toValue)
  {
    // Dates have to be in Timestamp.valueOf format, yyyy-mm-dd hh:mm:ss. Numbers have to parse as
    // int.
    if (m_mdb.isFillingDates())
    {
      Timestamp currTime = Timestamp.valueOf(currValue);
      Timestamp fromTime = Timestamp.valueOf(toValue);
      return currTime.before(fromTime);
    }
    else
    {
      int currNum = Integer.parseInt(currValue);
      int fromNum = Integer.parseInt(toValue);
      return (currNum < fromNum);
    }
  }

  /**
   * Checks if current value equals to the limited value<br>
   * <br>
   * the function deals with strings in 2 forms:<br>
   * for numbers: string with the representation <br>
   * for date: string format exactly like the database string format<br>
   * 
   * @param currValue
   * @param toValue
   * @return -
   *         true if the strings represent equal values
   */
  private boolean isValueEquals (String currValue, String toValue)
  {
    if (m_mdb.isFillingDates())
    {
      Timestamp currTime = Timestamp.valueOf(currValue);
      Timestamp fromTime = Timestamp.valueOf(toValue);
      return currTime.equals(fromTime);
    }
    else
    {
      int currNum = Integer.parseInt(currValue);
      int fromNum = Integer.parseInt(toValue);
      return (currNum == fromNum);
    }
  }

  /**
   * The rownum and filled attributes are overwritten here, so any rownum copied from a template is
   * replaced by the running count.
   */
  private void addNewRow (OutputStreamWriter osWriter, Element rowHeader,
      int rowCount, boolean filledRow) throws RetrieverException
  {
    // Create a new row object in the document
    String currentRow = (new Integer(rowCount)).toString();

    rowHeader.setAttribute(new Attribute("rownum", currentRow));
    rowHeader.setAttribute(new Attribute("filled", (filledRow ? "true"
        : "false")));

    // Add the new row to the document
    osWriter.writeOutputElement(rowHeader);
  }

  /**
   * Returns the next row element from the rs.
   */
  private Element getNextRowElement (ResultSet rs,
      ResultSetMetaData resultSetMeteData, int numCols) throws SQLException,
      UnsupportedEncodingException
  {
    String columnValue = null;
    Element rowHeader = new Element("row");
    for (int colNum = 1; colNum <= numCols; colNum++)
    {
      try
      {
        // this catches when the driver itself fails in
        // parsing the data
        columnValue = rs.getString(colNum);
      }
      catch (Throwable th)
      {
        logger.warning("-1", "Error occured while trying to get the column: "
            + resultSetMeteData.getColumnLabel(colNum), null, th);
        logger.info("-1", "The row: "
            + new XMLOutputter().outputString(rowHeader), null);
        // The raw bytes are decoded again only when the driver's message contains failUTF8Conv
        // after its first character. Any other read failure becomes a SQLException.
        if (th.getMessage().indexOf("failUTF8Conv") > 0)
        {
          // get the bytes without conversion
          columnValue = new String(rs.getBytes(colNum), "UTF-8");
          // The bytes are fetched a second time only so the details can be recorded in the error
          // properties.
          handleUTF8Failure(rs.getBytes(colNum), columnValue, colNum);
        }
        else
          throw new SQLException(th.getMessage());
      }
      Element column = new Element(resultSetMeteData.getColumnLabel(colNum));
      try
      {
        // A SQL NULL is written as an empty element, so every column element is always present.
        if (columnValue != null)
          column.setText(columnValue);
        else
          column.setText("");
      }
      catch (IllegalDataException exp)
      {
        // check if this is a problem with CData
        // if it is a problem with the query then only a warning will be furthure
        // logged.
        EnhancedString columnValueStr = new EnhancedString(columnValue);
        columnValueStr.replaceUtf8IllegalChars();
        String replacedString = columnValueStr.toString();
        // The check returns a reason only when the replaced text is still not legal character
        // data. In that case the original value is wrapped as CDATA text.
        if (Verifier.checkCharacterData(replacedString) != null)
        {
          try
          {
            column.setText((new CDATA(columnValue)).toString());
          }
          catch (IllegalDataException illexp)
          {
            // "replace" the illegal CDATA chars with '?'
            columnValue = replaceIllegalCDATAChars(columnValue, '?');
            column.setText((new CDATA(columnValue)).toString());
          }
        }
        else
          column.setText(replacedString);
        logger.log(Level.WARNING, "-1", "Encountered illegal utf-8 value."
            + " The value will be replaced by '?'. In query ("
            + m_queryName + " : " + m_queryFileName + ") ",  null, exp);
      }

      // Add the column to the row header
      if (returnTypes)
        column.setAttribute("type", String.valueOf(resultSetMeteData.getColumnType(colNum)));
      rowHeader.addContent(column);
    }
    return rowHeader;
  }

  /**
   * Replaces ALL the Illegal character in a String that should have CDATA
   * section.
   */
  private String replaceIllegalCDATAChars (String text, char replaceChar)
  {
    // A null input returns null. Each character is checked on its own, so the length of the text
    // never changes.
    if (text == null)
      return null;
    char[] temp = text.toCharArray();
    for (int charIndex = 0; charIndex < temp.length; ++charIndex)
    {
      char c = temp[charIndex];
      if (Verifier.checkCDATASection(String.valueOf(c)) != null)
      {
        temp[charIndex] = replaceChar;
      }
    }
    return String.valueOf(temp);
  }

  /**
   * This writes filled rows for each step from fromTime up to currTime, and also at currTime when
   * addEqualRow is set. It stops at the fetch limit and returns the updated row count. Nothing is
   * written when currTime lies after toTime.
   */
  private int fillMissingTimeValues (Timestamp currTime, Timestamp fromTime,
      Timestamp toTime, Element copyRow, int rowCount, String axisColumn,
      OutputStreamWriter osWriter, boolean addEqualRow)
      throws RetrieverException
  {

    Element tmpHeader = null;
    // found a result in the Timestamps range
    if ((toTime == null) || (currTime.before(toTime))
        || (currTime.equals(toTime)))
    {
      // fromTime is a local copy, so the caller's range start does not move here.
      while (((fromTime.before(currTime)) || (addEqualRow && (fromTime
          .equals(currTime))))
          && ((m_mdb.getFetchRows() == -1) || (rowCount < m_mdb.getFetchRows())))
      {
        tmpHeader = createCopyRow(copyRow);
        tmpHeader.getChild(axisColumn).setText(fromTime.toString());
        fromTime = advanceTime(fromTime);
        addNewRow(osWriter, tmpHeader, rowCount++, true);
      }
    }
    return rowCount;
  }

  /**
   * This is the integer version of fillMissingTimeValues. For example, with from 10, current 25
   * and a sum level of 5, it writes filled rows for 10, 15 and 20, and also for 25 when
   * addEqualRow is set.
   */
  private int fillMissingIntegerValues (Integer currNum, Integer fromNum,
      Integer toNum, Element copyRow, int rowCount, String axisColumn,
      OutputStreamWriter osWriter, boolean addEqualRow)
      throws RetrieverException
  {

    Element tmpHeader = null;
    // found a result in the below range
    if ((toNum == null) || (currNum.intValue() <= toNum.intValue()))
    {
      // A sum level of 0 or less never moves fromNum forward, so only the fetch limit ends this
      // loop.
      while (((fromNum.intValue() < currNum.intValue()) || (addEqualRow && (fromNum
          .intValue() == currNum.intValue())))
          && ((m_mdb.getFetchRows() == -1) || (rowCount < m_mdb.getFetchRows())))
      {
        tmpHeader = createCopyRow(copyRow);
        tmpHeader.getChild(axisColumn).setText(fromNum.toString());
        // The step is the sum level parsed as an integer, so it must be numeric text when dates
        // are not being filled.
        fromNum = new Integer(fromNum.intValue()
            + Integer.parseInt(m_mdb.getSumLevel()));
        addNewRow(osWriter, tmpHeader, rowCount++, true);
      }
    }
    return rowCount;
  }

  /**
   * Rounds the input time str to the sum levels.
   */
  private String roundTimeToSumLevel (String timeStr)
  {
    String sumLevel = m_mdb.getSumLevel();
    // Integer axes are returned unchanged. For dates, a missing sum level or time gives null.
    if (!m_mdb.isFillingDates())
      return timeStr;

    else if (sumLevel != null && timeStr != null)
    {
      Calendar c1 = Calendar.getInstance();
      // The fixed offsets expect yyyy-MM-dd HH:mm:ss.
      int mon = Integer.parseInt(timeStr.substring(5, 7));
      int year = Integer.parseInt(timeStr.substring(0, 4));
      int day = Integer.parseInt(timeStr.substring(8, 10));
      int hour = Integer.parseInt(timeStr.substring(11, 13));
      int minutes = Integer.parseInt(timeStr.substring(14, 16));
      int seconds = Integer.parseInt(timeStr.substring(17, 19));

      // With S, the seconds go down to a multiple of 30. For example, 45 becomes 30.
      if (sumLevel.equalsIgnoreCase("S"))
        seconds = seconds - seconds % 30;
      else if (sumLevel.equalsIgnoreCase("U"))
        seconds = 0;
      else if (sumLevel.equalsIgnoreCase("V"))
      {
        // With V, time is aligned to 90-second blocks within the hour. For example, 04:10 is 250
        // seconds, 250 / 90 = 2, which is even, so the seconds become 0 and the minutes become 180
        // / 60 = 3, giving 03:00.
        int totalSeconds = seconds + 60 * minutes;
        if (((totalSeconds / 90) % 2) == 0)
          seconds = 0;
        else
          seconds = 30;
        minutes = ((totalSeconds / 90) * 90) / 60;
      }
      else if (sumLevel.equalsIgnoreCase("X"))
      {
        seconds = 0;
        // With X, the minutes go down to an even value. For example, 7 becomes 6.
        minutes = minutes - minutes % 2;
      }
      else if (sumLevel.equalsIgnoreCase("T5") || sumLevel.equalsIgnoreCase("Z"))
      {
        minutes = minutes - minutes % 5;
        seconds = 0;
      }
      else if (sumLevel.equalsIgnoreCase("T"))
      {
        // With T, the minutes go down to a quarter hour. For example, 37 becomes 30.
        minutes = minutes - minutes % 15;
        seconds = 0;
      }
      else if (sumLevel.equalsIgnoreCase("H"))
      {
        minutes = 0;
        seconds = 0;
      }
      else if (sumLevel.equalsIgnoreCase("G"))
      {
        // With G, the hour goes down to a multiple of 4. For example, 15 becomes 12.
        hour = hour - hour % 4;
        minutes = 0;
        seconds = 0;
      }
      else if (sumLevel.equalsIgnoreCase("D"))
      {
        hour = 0;
        minutes = 0;
        seconds = 0;
      }
      else if (sumLevel.equalsIgnoreCase("W"))
      {
        // A week starts at the day returned by DateUtil. The fields parsed above are not used for
        // this level.
        Timestamp t = DateUtil.getFirstDayOfWeekTimestamp(Timestamp
            .valueOf(timeStr));
        c1.setTime(t);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
      }
      else if (sumLevel.equalsIgnoreCase("M"))
      {
        day = 1;
        hour = 0;
        minutes = 0;
        seconds = 0;
      }
      if (!sumLevel.equalsIgnoreCase("W"))
      {
        // The month of Calendar counts from 0.
        c1.set(year, mon - 1, day, hour, minutes, seconds);
      }

      // The nanos are cleared so the string has no sub-second part beyond .0 and compares equal
      // with values that were advanced.
      Timestamp t = new Timestamp((c1.getTime()).getTime());
      t.setNanos(0);
      return t.toString();
    }
    else
      return null;
  }

  /**
   * Advances a time by sumLevel.
   */
  private Timestamp advanceTime (Timestamp time)
  {
    String sumLevel = m_mdb.getSumLevel();
    if (sumLevel != null && time != null)
    {
      // Each step matches the rounding in roundTimeToSumLevel: S is 30 s, U is 60 s, V is 90 s, X
      // is 120 s, T5 and Z are 300 s, and T is 900 s. An unknown level leaves the time unchanged,
      // which keeps fill loops from moving forward.
      if (sumLevel.equalsIgnoreCase("S"))
        time = DateUtil.addSecs(time, 30);
      else if (sumLevel.equalsIgnoreCase("U"))
        time = DateUtil.addSecs(time, 60);
      else if (sumLevel.equalsIgnoreCase("V"))
        time = DateUtil.addSecs(time, 90);
      else if (sumLevel.equalsIgnoreCase("X"))
        time = DateUtil.addSecs(time, 120);
      else if (sumLevel.equalsIgnoreCase("T5") || sumLevel.equalsIgnoreCase("Z"))
        time = DateUtil.addSecs(time, 300);
      else if (sumLevel.equalsIgnoreCase("T"))
        time = DateUtil.addSecs(time, 900);
      else if (sumLevel.equalsIgnoreCase("H"))
        time = DateUtil.addHour(time);
      else if (sumLevel.equalsIgnoreCase("G"))
        time = DateUtil.addHours(time, 4);
      else if (sumLevel.equalsIgnoreCase("D"))
        time = DateUtil.addDays(time, 1);
      else if (sumLevel.equalsIgnoreCase("W"))
        time = DateUtil.addWeeks(time, 1);
      else if (sumLevel.equalsIgnoreCase("M"))
        time = DateUtil.addMonths(time, 1);

      time.setNanos(0);
      return time;
    }
    else
      return null;
  }

  /**
   * Records the decoded value and the bytes following it for a column that
   * failed UTF-8 conversion, and logs them.
   */
  private void handleUTF8Failure (byte[] bytes, String columnValue, int colNum)
  {
    logger.finer("Encountered illigel utf-8 value returning " + columnValue);
    errorInformationProps.setProperty("UTF-8 Col-" + colNum, columnValue);
    try
    {
      // The three bytes after the decoded length are recorded. The string length counts chars, not
      // bytes, and any index that falls outside the array is dropped by the catch.
      errorInformationProps.setProperty("Byte 1 col-" + colNum, Integer
          .toHexString(new Byte(bytes[columnValue.length()]).intValue()));
      errorInformationProps.setProperty("Byte 2 col-" + colNum, Integer
          .toHexString(new Byte(bytes[columnValue.length() + 1]).intValue()));
      errorInformationProps.setProperty("Byte 3 col-" + colNum, Integer
          .toHexString(new Byte(bytes[columnValue.length() + 2]).intValue()));
    }
    catch (Exception e)
    {
      // ignored: the byte array may be shorter than expected
    }
    logProperties(Level.FINER, true);
  }
  
  /**
   * Subclasses build their SQL here and pass it on through setQueryText.
   */
  public abstract void prepareSQLText () throws RetrieverException;

  public String getPoolType()
  {
    return m_poolType;
  }
  
  public String getPoolVersion()
  {
    return m_poolVersion;
  }
  
  protected void setCommitRequired()
  {
    m_isCommitRequired = true;
  }
  
  public void setParallelExecution() 
  {

  }

  @Override
  public void setSmartLinkColor(String smartLinkColor)
  {
    this.m_smartLinkColor = smartLinkColor;
  }

  @Override
  public String getSmartLinkColor()
  {
    return this.m_smartLinkColor;
  }


}
