package com.sydalia.shared.unloader;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is the Unloader module main class. It creates Unloader module queries
 * and using the connection pool supplied by the client, executes the queries
 * and composes the results (as well as errors, if there are any) in the
 * appropriate Jdom element.
 * 
 */

public class QueriesHandler implements ServerClassInterface {
    // returned data.
    private Element m_outputElement = new Element("rowsets");
    /**
     * A single error element is shared per handler; each returnGeneralError call and the final
     * success code append to it, so one instance should handle one request only.
     */
    private Element error = new Element("error");
    // saves threads during multi rowsets.
    private ArrayList<Thread> threadsList = new ArrayList<Thread>();
    // saves the connection of the threads.
    private ArrayList<Connection> connectionList = new ArrayList<Connection>(1);
    // use streams
    private boolean useStream = false;
    // the currently used connection.
    private String m_connectionPoolName = null;
    // the currently used connection type.
    private String m_connectionPoolType = "";

    private RowsetWriter rowsetWriter = null;
    
    /**
     * the logger for this class.
     */
    protected static final Logger logger = LogService.loadLogger(
	    "com.sydalia.shared.unloader", null, "IN", "INBA", null, null,
	    false, null);

    public QueriesHandler() {
    }
    
    
    /**
     * Only UnloaderException and ConnectionPoolException become error XML; any other exception
     * propagates to the caller.
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface myData)
    throws Exception {
	Element queriesElement = null;

	// get the xml element there.
	queriesElement = myData.getXml().getRootElement();

	// checkOuputStream always returns false, so the stream branch below never runs and results
	// always go back as XML.
	useStream = checkOuputStream(queriesElement);

	OutputStream os = null;
	if (useStream) {
	    os = myData.getOutputStream();
	    if (os == null) {
		throw new UnloaderException(logger.getMSGTranslation(
			"2050122", null, null));
	    }
	}

	try {
	    Document doc = handleQueries(queriesElement, m_outputElement, os);
	    if (!useStream)
		myData.putXml(doc);
	}
	// catch internal exception.
	catch (UnloaderException re) {
	    if (!useStream) {
		// The error is added to m_outputElement, which is then wrapped in a new Document and sent
		// back as the reply.
		returnGeneralError(re.getMessage(), null, re, false);
		myData.putXml(new Document(m_outputElement));
	    }
	    else
		returnGeneralError(re.getMessage(), os, re, true);
	}
	// handle connection pool errors
	catch (ConnectionPoolException cpE) {
	    // put error xml.
	    if (!useStream) {
		returnGeneralError(cpE.getMessage(), null, cpE, false);
		myData.putXml(new Document(m_outputElement));
	    }
	    else
		returnGeneralError(cpE.getMessage(), os, cpE, true);
	}
	
    }

    /**
     * Call this function whenever we have an error.
     * 
     * @param message
     *            the message of the error.
     * @param os
     *            OutputStream to write to in case there is one
     * @param exception
     *            the exception that caused this error.
     * @param send
     *            true in case we have passed the previous error (note in case
     *            of writing the the OS, we are not allow to write to the
     *            OutputStream before reading all the input).
     */
    private synchronized void returnGeneralError(String message,
	    OutputStream os, PssInternalException exception, boolean send)
	    throws UnloaderException {
	// add error element
	ErrorCodesHolder ech = null;
	// The exception is logged before any XML is built, so a failure later on still leaves a log
	// record.
	logger.log(Level.SEVERE, "2050045", null, exception);
	try {
	    // If the error code registry cannot be loaded, SQL errors keep the default code rather
	    // than a mapped one.
	    ech = ErrorCodesHolder.getInstance();
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "2050069", null, null, e);
	}
	// calculate error.
	int code = ErrorCodesHolder.RETRIEVER_ERROR_CODE;
	int module = 0;
	// general
	String desc = null;
	// sql
	String externalDesc = null;
	int externalCode = -1;
	Throwable cause = null;

	// build code & desc
	if (null == exception)
	    desc = message;
	else {
	    cause = exception.getCause();
	    desc = exception.getMessage();
	    // connection pool error
	    if (exception instanceof ConnectionPoolException) {
		code = ErrorCodesHolder.CONNECTION_POOL_ERROR_CODE;
		module = 1;
	    }
	    // The SQL state, vendor message and vendor code replace the plain description; for example
	    // state 42000 gives "ERROR at statement 42000".
	    if (cause instanceof SQLException) {
		// SQL Exception
		desc = "ERROR at statement "
			+ ((SQLException) cause).getSQLState();
		externalDesc = ((SQLException) cause).getMessage();
		externalCode = ((SQLException) cause).getErrorCode();
		// The mapped code depends on the current pool name and type, which are set only once
		// handleQueries has read them.
		if (ech != null)
		    code = ech.returnCodeForSqlError(module,
			    m_connectionPoolName, m_connectionPoolType,
			    externalCode);
	    }
	}
	// create code & desc element.
	String strReturnCode = Integer.toString(code);
	Element codeElem = new Element("code").setText(strReturnCode);
	error.addContent(codeElem);
	if (null != desc) {
	    Element errorElement = new Element("description").setText(desc);
	    error.addContent(errorElement);
	}

	// create PW style.
	if (exception != null && cause != null) {
	    Element params = new Element("parameters");
	    Element param = new Element("parameter");
	    param.setAttribute("name", "message");
	    if (cause instanceof SQLException) {
		error.addContent(new Element("external-code")
		.setText(Integer.toString(externalCode)));
		error.addContent(new Element("external-description")
		.setText(externalDesc));
		param.setAttribute("value", externalCode + " : "
			+ externalDesc);
	    } else {
		param.setAttribute("value", exception.getMessage());
	    }
	    params.addContent(param);
	    error.addContent(params);
	} else if (exception != null) {
	    Element params = new Element("parameters");
	    Element param = new Element("parameter");
	    param.setAttribute("name", "message");
	    param.setAttribute("value", exception.getMessage());
	    params.addContent(param);
	    error.addContent(params);
	}

	// add to output element.
	m_outputElement.addContent(error);
	// write to stream (in case of stream mode).
	if (send) {
	    // In stream mode the whole output element so far is written, not only the error.
	    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
	    try {
		outputter.output(new Document(m_outputElement), os);
	    } catch (IOException ioE) {
		throw new UnloaderException(logger.getMSGTranslation(
			"2050044", null, null), ioE);
	    }
	}
    }

    /**
     * The main constructor, called when we obtain an Unloader module queries
     * document.
     * 
     * 
     * @param xmlDocument
     *            The queries Jdom document.
     * @param os
     *            OutputStream to write to in case one was available.
     * @param rw
     *            The rowset writer to use.
     */
    public QueriesHandler(Document xmlDocument, OutputStream os,
	    RowsetWriter rw) throws UnloaderException {
	Element queriesElement = null;
	// Get the root element
	queriesElement = xmlDocument.getRootElement();
	// if there is no root, we have a problem.
	if (queriesElement == null && os != null) {
	    returnGeneralError(logger.getMSGTranslation("2050124", null, null),
		    os, null, true);
	}
	// A null writer is replaced with LoadBuilderWriter inside handleQueries.
	rowsetWriter = rw;
	Document doc = null;
	try {
	    doc = handleQueries(queriesElement, m_outputElement, os);
	}
	// catch internal exception.
	catch (UnloaderException re) {
	    if (os != null)
		returnGeneralError(re.getMessage(), os, re, true);
	}
	// handle connection pool errors
	catch (ConnectionPoolException cpE) {
	    if (os != null)
		returnGeneralError(cpE.getMessage(), os, cpE, true);
	}
	// doc stays null when handleQueries threw; the error has then already been written, so
	// nothing more is written here.
	XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
	try {
	    if (doc != null && os != null)
		output.output(doc, os);
	} catch (IOException io) {
	    throw new UnloaderException(logger.getMSGTranslation("2050043",
		    null, null), io);
	}
    }

    /**
     * Performs all the data handling required to fulfill the client's request.
     * 
     * @param queriesElement
     *            The Unloader module queries document (client's request)
     * @param outputElement
     *            The end result element to add the query results to
     * @return The final Jdom document with all the query results (or errors)
     * @throws com.sydalia.shared.connectionpool.ConnectionPoolException
     *             Occurs when there is a Connection pool failure.
     * @throws com.sydalia.shared.unloader.UnloaderException
     *             Occurs when an Unloader failure occurs.
     */
    private synchronized Document handleQueries(Element queriesElement,
	    Element outputElement, OutputStream os) throws UnloaderException,
	    ConnectionPoolException {
	boolean isSingleConnection = false;
	Connection conn = null;
	String value = null;

	// Stream mode is decided again here, and os is cleared whenever streaming is off.
	useStream = checkOuputStream(queriesElement);
	if (!useStream) {
	    os = null;
	}
	PreciseOutputStreamWriter osWriter = null;
	if (useStream) {
	    osWriter = new PreciseOutputStreamWriter(os);
	    osWriter.writeOutput("<rowsets>");
	}
	// Get the connection pool name and state
	if ((m_connectionPoolName = queriesElement
		.getAttributeValue("connection-pool")) == null) {
	    throw new UnloaderXMLException(UnloaderXMLException.toMessage(
		    logger.getMSGTranslation("2050125", null, null),
		    queriesElement));
	}
	if (rowsetWriter == null) {
	    rowsetWriter = new LoadBuilderWriter();
	}
	logger.finer("connection pool requested: " + m_connectionPoolName);
	// Get the connection manager
	ConnectionManager cm = null;
	cm = ConnectionManager.getInstance();
	// Handle the single connection indication
	if ((value = queriesElement.getAttributeValue("single-connection")) != null
		&& value.equals("true")) {
	    isSingleConnection = true;
	    logger.finer("Single connection is true");
	    // In single-connection mode one connection with auto-commit off is shared by all queries
	    // and committed once at the end.
	    conn = cm.getConnection(m_connectionPoolName);
	    ((ConnectionTimestamp) conn).setCheckTime(-1);
	    m_connectionPoolType = cm.getPoolType(m_connectionPoolName);
	    try {
		// If auto-commit cannot be switched off, the connection goes back to the pool before the
		// error is raised.
		conn.setAutoCommit(false);
	    } catch (SQLException sqle) {
		// get rid of bad connection.
		cm.freeConnection(m_connectionPoolName, conn);
		throw new UnloaderException(logger.getMSGTranslation("2050126",
			null, null), sqle);

	    }
	}
	// Read the types attribute used when building the queries.
	String types = queriesElement.getAttributeValue("types");
	// if there were no types attributes, assume no types.
	if (types == null)
	    types = "false";

	/*
	 * Handle each query (only predefined-request queries are supported).
	 */
	List<?> queriesList = queriesElement.getChildren();
	Element e = null;
	// Children are processed in document order; element names other than predefined-request are
	// only logged and skipped.
	for (int counter = 0; counter < queriesList.size(); counter++) {
	    e = (Element) (queriesList.get(counter));
	    // When single connection not marked, insert all rowsets
	    // separate
	    if (!isSingleConnection) {
		conn = null;
		try {
		    // make new connection for this thread.
		    conn = cm.getConnection(m_connectionPoolName);
		    ((ConnectionTimestamp) conn).setCheckTime(-1);
		    BaseSqlQuery query = null;
		    query = QueryFactory(e.getName(), e, conn, outputElement,
			    m_connectionPoolName, types, os, rowsetWriter);
		    // When QueryFactory returns null the connection just taken is not put back in
		    // connectionList, so it is freed here.
		    if (query != null) {
			Thread t = new Thread(query);
			t.start();
			threadsList.add(t);
			connectionList.add(conn);
		    } else
			cm.freeConnection(m_connectionPoolName, conn);
		} catch (UnloaderException re) {
		    abandonQueries(cm, conn);
		    throw re;
		} catch (ConnectionPoolException cpE) {
		    abandonQueries(cm, conn);
		    throw cpE;
		}
	    }// When single connection marked all rowsets are built in 1 go,
	    // send only when done.
	    else {
		BaseSqlQuery query = null;
		try {
		    query = QueryFactory(e.getName(), e, conn, outputElement,
			    m_connectionPoolName, types, os, rowsetWriter);
		    if (query != null) {
			// this will execute the query, and if possible add the
			// results to the data being sent.
			query.executeBuildAndAddQuery();
		    }
		} catch (UnloaderException re) {
		    // get rid of bad connection.
		    cm.freeConnection(m_connectionPoolName, conn);
		    throw re;
		}
	    }
	}

	// if single connection, free before wait?
	if ((value = queriesElement.getAttributeValue("single-connection")) != null
		&& value.equals("true")) {
	    // Commit happens only after every query has run; a commit failure frees the connection and
	    // reports code 2050127.
	    try {
		if (conn != null)
		    conn.commit();
		// free the connection.
		cm.freeConnection(m_connectionPoolName, conn);
	    } catch (SQLException sqle) {
		// get rid of bad connection.
		cm.freeConnection(m_connectionPoolName, conn);
		throw new UnloaderException(logger.getMSGTranslation("2050127",
			null, null), sqle);

	    }
	}
	// Thread is alive? (only used for non-single connection.
	if (threadsList.size() > 0) {
	    // go to sleep, until everybody is dead
	    boolean isOneAlive = true;
	    // The loop polls every 100 ms until no thread is alive; the join loop below then frees
	    // each connection in the same order it was added.
	    while (isOneAlive) {
		isOneAlive = false;
		for (int counter = 0; counter < threadsList.size()
		&& !isOneAlive; counter++) {
		    if (((threadsList.get(counter))).isAlive()) {
			isOneAlive = true;
		    }
		}
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ie) {

		}
	    }
	    // everybody is dead..
	    // wait for all to die.
	    while (threadsList.size() > 0) {
		try {
		    ((threadsList.get(0))).join();
		    // remove this thread from the list.
		    threadsList.remove(0);
		    // free the connection.
		    cm.freeConnection(m_connectionPoolName, connectionList
			    .get(0));
		    // remove this connection from the list.
		    connectionList.remove(0);
		} catch (InterruptedException ie) {
		    // keep going.
		}
	    }
	}

	// put the error checking element.
	error.addContent(new Element("code").setText("0"));

    	if (useStream && osWriter != null) {
    		osWriter.writeOutputElement(error);
    		osWriter.writeOutput("</rowsets>");
    	} else
    		outputElement.addContent(error);
	return new Document(outputElement);
    }

    /**
     * Create the appropriate query (PredefinedQuery for example)
     * 
     * @param queryType
     *            query types (only predefined-request is supported).
     * @param queryElement
     *            Element query information
     * @param conn
     *            current connection to use to perform the query.
     * @param outputElement
     *            output element to add the results to, in case of output
     *            streaming, the os is instead used.
     * @param connectionPoolName
     *            current connection pool name
     * @param types
     *            types attribute.
     * @param os
     *            output stream to protocol write in case of output stream
     *            usage.
     * @return BaseSqlQuery - if there is a new query, else null.
     */
    private BaseSqlQuery QueryFactory(String queryType, Element queryElement,
	    Connection conn, Element outputElement, String connectionPoolName,
	    String types, OutputStream os, RowsetWriter rw)
	    throws UnloaderException {
	BaseSqlQuery bse = null;
	try {
	    // Only predefined-request builds a query; any other type is logged and yields null.
	    if (queryType.equals("predefined-request")) {
		bse = new PredefinedQuery(queryElement, conn, outputElement,
			connectionPoolName, os, types, rw);
	    } else {
		logger
		.warning("2050130", null, new Object[] { queryType });
	    }
	    return bse;
	} catch (UnloaderException e) {
	    logger.log(Level.SEVERE, e.getMessage(), e);
	    throw e;
	}
    }

    /**
     * Frees the given connection (if any), waits for the started threads and frees their
     * connections.
     */
    private void abandonQueries(ConnectionManager cm, Connection conn)
	    throws ConnectionPoolException {
	if (conn != null)
	    cm.freeConnection(m_connectionPoolName, conn);
	while (threadsList.size() > 0) {
	    try {
		threadsList.get(0).join();
	    } catch (InterruptedException ie) {
		// keep going.
		continue;
	    }
	    threadsList.remove(0);
	    cm.freeConnection(m_connectionPoolName, connectionList.remove(0));
	}
    }

    /**
     * This always returns false, so streaming is off no matter what the request holds.
     */
    private boolean checkOuputStream(Element queriesElement) {
	return false;
    }
}
