package com.sydalia.shared.retriever;

import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * A declaration of the QueriesHandler Class.
 */
public class QueriesHandler implements ServerClassInterface, Runnable {

	/**
	 * Attribute names read from the conn-info element, which describes a direct database
	 * connection instead of a pool.
	 */
	private static final String PASSWORD = "password";
	private static final String USER = "user";
	private static final String DBNAME = "dbname";
	private static final String SERVICE_NAME = "service-name";
	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String DBMS_TYPE = "dbms-type";
	private static final String CONN_INFO = "conn-info";

	// The error element written at the end of the output
	private Element error = new Element("error");

	// The threads object
	private ArrayList<Thread> threadsList = new ArrayList<Thread>();

	// The connections object
	private ArrayList<Connection> connectionList = new ArrayList<Connection>(1);

	// The connection pool name
	private String m_connectionPoolName = null;

	// The connection pool type
	private String m_connectionPoolType = "";

	// The connection manager instance
	private ConnectionManager cm = null;

	// Are we running in a local environment.
	private boolean isLocal = true;

	/**
	 * Stream and request used only by run().
	 */
	private OutputStream m_os = null;
	
	private Document m_request = null;

	// Determine whether the execution should be done in a single connection
	private boolean m_isSingleConnection = false;
	
	// Determine whether the execution should be done in a non connection pool connection (usually in case of webservices)
	private boolean m_isNotFromPoolConnection = false;

	// log for severe errors
	protected Logger log = RetrieverLogger.getLogger();

	/**
	 * Used by run() so that each run starts from empty lists, flags and error element.
	 */
	public QueriesHandler() {
	}
	
	/**
	 * Keeps the stream and request for run(); nothing executes until run() is called.
	 */
	public QueriesHandler(OutputStream os, Document request) {
        m_os = os;
        m_request = request;
    }	

	/**
	 * Serves as an interface between the communication and this class.
	 * 
	 * @param myData
	 *            Update Data Interface
	 * 
	 * @throws CommunicationException
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws CommunicationException, RetrieverException {
		// Marks a remote call, so single queries rename the current thread after the pool and
		// query id while they run.
		isLocal = false;

		OutputStream os = null;
		Element queriesElement = null;

		queriesElement = myData.getXml().getRootElement();
		os = myData.getOutputStream();
		// Any failure is written back as an error that quotes the whole request XML. With no
		// stream, nothing is reported at all.
		try {
			if (os == null)
				throw new RetrieverException(log.getMSGTranslation("2050122", null, null));
			handleQueriesOutputStream(os, queriesElement);
		} catch (Throwable th) {
			XMLOutputter xmlOutputter = new XMLOutputter();
			if (os != null) {
				returnGeneralError(log.getMSGTranslation("2050100", null, new Object[] { xmlOutputter.outputString(myData.getXml()) }), os, new PssInternalException(th.getMessage(), th));
			}
		}
	}

	/**
	 * Turns query failures into an error element on the stream instead of propagating them.
	 */
	private void handleQueriesOutputStream(OutputStream os, Element queriesElement) throws RetrieverException {

		try {
			handleQueries(queriesElement, os);
		} catch (RetrieverException re) {
			returnGeneralError(re.getMessage(), os, re);
		} catch (ConnectionPoolException cpE) {
			returnGeneralError(cpE.getMessage(), os, cpE);
		}
	}

	/**
	 * Writes the error element and then the closing rowsets tag, so the caller must already have
	 * written "<rowsets>". The code starts as the retriever default. A ConnectionPoolException
	 * replaces it with the pool code, and a specific UiMessage code overrides that. Last, the SQL
	 * mapping applies when the cause is an SQLException.
	 */
	private synchronized void returnGeneralError(String message, OutputStream os, PssInternalException exception) throws RetrieverException {

		ErrorCodesHolder ech = null;

		// RetrieverException exception is the error.
		log.log(Level.WARNING, "2050097", null, null, exception);

		// If the code table can't be loaded, SQL errors keep the code chosen before the mapping
		// step.
		try {
			ech = ErrorCodesHolder.getInstance();
		} catch (Exception e) {
			log.log(Level.SEVERE, "2050069", null, null, e);
		}
		// set default code
		int code = ErrorCodesHolder.RETRIEVER_ERROR_CODE;
		int module = 0;
		String desc = null;
		String externalDesc = null;
		int externalCode = -1;
		Throwable cause = null;
		UiMessage uiMessage = null;

		// With no exception, only the message is reported, under the default code.
		if (null == exception) {
			desc = message;
		} else {

			if (exception instanceof ConnectionPoolException) {
				code = ErrorCodesHolder.CONNECTION_POOL_ERROR_CODE;
				// Module 1 marks pool errors when SQL codes are mapped below; other errors use
				// module 0.
				module = 1;
			}

			uiMessage = PssInternalException.getError(exception);
			// A general-error UiMessage is dropped, so the generic parameters element is written
			// instead.
			if (uiMessage.getCode() != UiMessage.CODE_GENERAL_ERROR)
				code = uiMessage.getCode();
			else
				uiMessage = null;

			cause = exception.getCause();
			// The description carries the full stack trace, not just the message.
			desc = PssInternalException.getMessageStackTrace(exception, true);

			if (cause instanceof SQLException) {
				desc = desc + "\nCaused by:\n ERROR at statement " + ((SQLException) cause).getSQLState();
				externalDesc = ((SQLException) cause).getMessage();
				externalCode = ((SQLException) cause).getErrorCode();
				if (ech != null) {
					// Maps the vendor code for this module and pool; this overrides any code set
					// above.
					code = ech.returnCodeForSqlError(module, m_connectionPoolName, m_connectionPoolType, externalCode);
				}
			}

		}

		String strReturnCode = Integer.toString(code);

		Element codeElem = new Element("code").setText(strReturnCode);
		error.addContent(codeElem);

		if (null != desc) {
			Element errorElement = new Element("description").setText(desc);
			error.addContent(errorElement);
		}

		if (uiMessage != null) {
			try {
				error.addContent(ParametersXml.toXml(uiMessage.getParameters()));
			} catch (Exception e) {
			}
		} else if (exception != null) {
			// If there is no UiMessage, we add an element with the exception
			// message.
			Element params = new Element("parameters");
			Element param = new Element("parameter");
			param.setAttribute("name", "message");

			// for SQLException, internal message is not clear at all, so we
			// enrich it with more details (external error code and error
			// description)
			if ((cause != null) && (cause instanceof SQLException)) {
				// For example, vendor code 1017 gives "1017 : " followed by the driver message.
				param.setAttribute("value", externalCode + " : " + externalDesc);
			} else {
				param.setAttribute("value", exception.getMessage());
			}

			params.addContent(param);

			error.addContent(params);
		}

		// adds details about SQL failures
		if ((cause != null) && (cause instanceof SQLException)) {
			// The vendor code and message are also written as separate elements.
			error.addContent(new Element("external-code").setText(Integer.toString(externalCode)));
			error.addContent(new Element("external-description").setText(externalDesc));
		}

		// Closing the rowsets here ends the response; nothing else is written after an error.
		OutputStreamWriter osWriter = new OutputStreamWriter(os);
		osWriter.writeOutputElement(error);
		osWriter.writeOutput("</rowsets>");
	}

	/**
	 * Parses and runs the request file during construction. Parse and query failures become an
	 * error element on os, and nothing is written when os is null.
	 */
	public QueriesHandler(File xmlFile, OutputStream os) throws RetrieverException {

		Element queriesElement = null;

		try {
			SAXBuilder builder = new SAXBuilder();
			// no external entities in the request
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			Document doc = builder.build(xmlFile);
			queriesElement = doc.getRootElement();
		} catch (JDOMException e) {
			if (os != null) {
				try {
					// returnGeneralError writes only the error and the closing tag, so the opening
					// tag is written here first.
					os.write(new String("<rowsets>").getBytes("UTF-8"));
				} catch (IOException io) {
					throw new RetrieverException(log.getMSGTranslation("2050080", null, null), io);
				}
				returnGeneralError(log.getMSGTranslation("2050113", null, new Object[] { xmlFile }), os, null);
			}
			return;
		} catch (IOException e) {
			if (os != null) {
				try {
					os.write(new String("<rowsets>").getBytes("UTF-8"));
				} catch (IOException io) {
					throw new RetrieverException(log.getMSGTranslation("2050080", null, null), io);
				}
				returnGeneralError(log.getMSGTranslation("2050113", null, new Object[] { xmlFile }), os, null);
			}
			return;
		}

		try {
			handleQueries(queriesElement, os);
		} catch (PssInternalException pe) {
			if (os != null) {
				returnGeneralError(pe.getMessage(), os, pe);
			}
		}
	}
	
	/**
	 * Same as the file constructor, but parses the request from a string.
	 */
	public QueriesHandler(String xmlStr, OutputStream os) throws RetrieverException {
	    
	    Element queriesElement = null;
	    
	    try {

	        boolean throwIOException = false;
	        if (throwIOException) {
	            throw new IOException("never");
	        }
	        
            SAXBuilder builder = new SAXBuilder();
            // no external entities in the request
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            Document doc = builder.build(new StringReader(xmlStr));
            queriesElement = doc.getRootElement();
        } catch (JDOMException e) {
            if (os != null) {
                try {
                    os.write(new String("<rowsets>").getBytes("UTF-8"));
                } catch (IOException io) {
                    throw new RetrieverException(log.getMSGTranslation("2050080", null, null), io);
                }
                returnGeneralError(log.getMSGTranslation("2050123", null, new Object[] { xmlStr }), os, null);
            }
            return;
        } catch (IOException e) {
            if (os != null) {
                try {
                    os.write(new String("<rowsets>").getBytes("UTF-8"));
                } catch (IOException io) {
                    throw new RetrieverException(log.getMSGTranslation("2050080", null, null), io);
                }
                returnGeneralError(log.getMSGTranslation("2050123", null, new Object[] { xmlStr }), os, null);
            }
            return;
        }

        try {
            handleQueries(queriesElement, os);
        } catch (PssInternalException pe) {
            if (os != null) {
                returnGeneralError(pe.getMessage(), os, pe);
            }
        }
        
	}
	

	/**
	 * Runs an already parsed request; a document without a root element is reported as an error.
	 */
	public QueriesHandler(Document xmlDocument, OutputStream os) throws RetrieverException {

		Element queriesElement = null;

		queriesElement = xmlDocument.getRootElement();
		if (queriesElement == null) {
			if (os != null) {
				try {
					os.write(new String("<rowsets>").getBytes("UTF-8"));
				} catch (IOException io) {
					throw new RetrieverException(log.getMSGTranslation("2050080", null, null), io);
				}
				returnGeneralError(log.getMSGTranslation("2050124", null, null), os, null);
			}
			return;
		}

		try {
			handleQueries(queriesElement, os);
		} catch (RetrieverException re) {
			if (os != null) {
				returnGeneralError(re.getMessage(), os, re);
			}
		} catch (ConnectionPoolException cpE) {
			if (os != null) {
				returnGeneralError(cpE.getMessage(), os, cpE);
			}
		}
	}

	/**
	 * Returns the stream the results went to. When none is given, a new in-memory buffer is used
	 * so the caller can read the output back. Query failures are written into that stream as an
	 * error element.
	 */
	public OutputStream runQueriesHandler(Document xmlDocument, OutputStream os) throws RetrieverException {

		try {

			Element queriesElement = null;

			queriesElement = xmlDocument.getRootElement();
			if (queriesElement == null) {
				throw new RetrieverException(log.getMSGTranslation("2050124", null, null));
			}

			if (os == null) {
				// You don't have to send me results...
				os = new DynamicBufferOutputStream();
			}
			handleQueries(queriesElement, os);
			os.close();
		} catch (PssInternalException pe) {
			returnGeneralError(pe.getMessage(), os, pe);
			try {
				os.close();
			} catch (Exception exp) {
			}
		} catch (IOException ioe) {
			returnGeneralError(ioe.getMessage(), os, new PssInternalException(ioe.getMessage(), ioe));
		} catch (Throwable th) {
			returnGeneralError(th.getMessage(), os, new PssInternalException(th.getMessage(), th));
		}
		return os;
	}

	/**
	 * Writes "<rowsets>", then the query results, then an error element with code 0.
	 * Single-connection mode runs the queries one after another on one connection and commits at
	 * the end. Otherwise each query gets its own pooled connection and thread. On any failure the
	 * held connection is released and started threads are awaited. A RetrieverException is then
	 * thrown, and returnGeneralError writes the closing tag.
	 */
	private synchronized void handleQueries(Element queriesElement, OutputStream os) throws RetrieverException,
			ConnectionPoolException {

		// we can't move the definition of conn till the single connection part
		// because in few places, we are freeing it...
		Connection conn = null;

		try {

			OutputStreamWriter osWriter = null;
			String types = null;

			// The header goes out before a connection is taken, so an error written later still
			// closes a well-formed document.
			osWriter = new OutputStreamWriter(os);

			// Create the header
			osWriter.writeOutput("<rowsets>");
			// getting connection
			conn = setConnection(queriesElement);
			// Types determines whether to get the column types in the rowset
			types = queriesElement.getAttributeValue("types");
			// Column types are left out unless the request sets the types attribute.
			if (types == null) {
				types = "false";
			}

			// Extract the queries
			List<Element> queriesList = XmlUtility.getChildren(queriesElement);
			Element e = null;
			for (int counter = 0; counter < queriesList.size(); counter++) {
				e = queriesList.get(counter);
				String name = e.getName();
				// The connection element is not a query; in the conn-info case setConnection has
				// already removed it.
				if (name.equals("conn-info") == false) {
					if (m_isSingleConnection == false) {
						// TODO: add a flag here for a single connection
						try {
							// Each parallel query holds its own connection until waitForThreads
							// frees it.
							conn = cm.getConnection(m_connectionPoolName);
							m_connectionPoolType = cm.getPoolType(m_connectionPoolName);
							BaseSqlQuery query = null;
							query = QueryFactory(name, e, conn, m_connectionPoolName, types, os);
							if (query != null) {
								query.setParallelExecution();
								Thread t = new Thread(query);
								t.start();
								// Thread and connection are added together so their indexes match;
								// waitForThreads frees them in pairs.
								threadsList.add(t);
								connectionList.add(conn);
							}
						} catch (Throwable th) {
							// TODO: implement ConnectionFailureException object
							waitForThreads();
							// Threads already started are awaited first, which also returns their
							// connections to the pool.
							throw new RetrieverException("Failure in opening query thread", th);
						}
					} else {
						runSingleQuery(os, conn, types, e, false);
					}
				}
			}
			// Try to commit the queries if we are in a single connection mode.
			if ((m_isSingleConnection == true) && (conn != null)) {
				// free connections
				try {
					// When auto-commit is off, this single commit covers all the queries of the
					// request.
					conn.commit();
					if (m_isNotFromPoolConnection == false) {
						cm.freeConnection(m_connectionPoolName, conn);
					} else {
						// close connection created from the connection information
						try {
							conn.close();
							conn = null;
						} catch (SQLException sExp) {
						}
					}
				} catch (SQLException sqle) {
					// The connection is released even when the commit fails, before the failure is
					// reported.
					if (m_isNotFromPoolConnection == false) {
						cm.freeConnection(m_connectionPoolName, conn);
					} else {
						// close connection created from the connection information
						try {
							conn.close();
							conn = null;
						} catch (SQLException sExp) {
						}
					}
					throw new RetrieverException(log.getMSGTranslation("2050127", null, null), sqle);
				}
			}

			if (m_isSingleConnection == false) {
				// Waiting for all threads to finish their job
				waitForThreads();
			}

			// The error element is shared with returnGeneralError and only appended to. Code 0 is
			// added only after every query has finished, so it follows all result rows.
			error.addContent(new Element("code").setText("0"));
			osWriter.writeOutputElement(error);
			osWriter.writeOutput("</rowsets>");

		} catch (Throwable exp) {
			log.severe("2050097", "Error while trying to retrieve data.", null, exp);
			if (conn != null) {
				if (m_isNotFromPoolConnection == false) {
					cm.freeConnection(m_connectionPoolName, conn);
				} else {
					// close connection created from the connection information
					try {
						conn.close();
						conn = null;
					} catch (SQLException sExp) {
					}
				}
			}
			if (m_isSingleConnection == false) {
				waitForThreads();
			}

			throw new RetrieverException("Failure in handle query." , exp);
		}
	}

	/**
	 * Runs one query synchronously on the calling thread.
	 */
	private BaseSqlQuery runSingleQuery(OutputStream os, Connection conn, String types, Element e, boolean returnResultSet)
			throws RetrieverException {

		BaseSqlQuery query = null;
		String threadName = null;

		try {
			query = QueryFactory(e.getName(), e, conn, m_connectionPoolName, types, os);
			threadName = Thread.currentThread().getName(); // saving thread name
			if (query != null) {
				if (isLocal == false) {
					// For example, pool "main" and query id "q1" give "Retriever-main-q1"; the old
					// name is restored afterwards.
					Thread.currentThread().setName("Retriever-" + m_connectionPoolName + "-" + e.getAttributeValue("id"));
				}
				
				query.executeBuildAndAddQuery(true, returnResultSet);
				Thread.currentThread().setName(threadName); // setting back thread name
				
			}
			return query;
		} catch (RetrieverException re) {
			if (threadName != null) {
				Thread.currentThread().setName(threadName); // setting back thread
															// name
			}
			throw re;
		}
	}

	/**
	 * @param queriesElement
	 * @return
	 * @throws RetrieverXMLException
	 * @throws ConnectionPoolException
	 * @throws RetrieverException
	 */
	private Connection setConnection(Element queriesElement) throws RetrieverXMLException, ConnectionPoolException,
			RetrieverException {
		// Returns the one shared connection, or null when each query must take its own pooled
		// connection.
		Connection conn = null;

		// check if we received the connection details and not the connection
		// pool name (it means this mode was called from web service)
		Element connInfo = queriesElement.getChild(CONN_INFO);
		// conn-info means a direct driver connection in single-connection mode, without a pool.
		// The element is removed so the query loop does not run it as a query.
		if (connInfo != null) {
			// save connection type received
			m_isNotFromPoolConnection = true;
			// set the single connection
			m_isSingleConnection = true;
			// get connection from driver
			conn = getConnectionFromDriver(connInfo);
			// remove the connection element from the xml
			queriesElement.removeContent(connInfo);

			return conn;
		} else {
			// Get the connection
			m_connectionPoolName = queriesElement.getAttributeValue("connection-pool");
			if (m_connectionPoolName == null)
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050125", null, null), queriesElement));

			log.finer("connection pool requested: " + m_connectionPoolName);

			cm = ConnectionManager.getInstance();

			String value = queriesElement.getAttributeValue("single-connection");

			// Extract the queries
			List<Element> queriesList = XmlUtility.getChildren(queriesElement);

			// Either a single query or single-connection="true" selects single mode; only the
			// explicit flag also turns auto-commit off below.
			if (queriesList.size() == 1 || (value != null && value.equals("true"))) {
				m_isSingleConnection = true;
				log.finer("Single connection is true");
				try {
					conn = cm.getConnection(m_connectionPoolName);
				} catch (Exception sexp) {
					throw new RetrieverException(sexp.getMessage(), sexp);
				}
				// The pooled connection is labelled Retriever-<pool>-<id>, using the id of the
				// first query.
				Element e = queriesList.get(0);
				((ConnectionTimestamp) conn).setUsingConnection("Retriever-" + m_connectionPoolName + "-" + e.getAttributeValue("id"));
				m_connectionPoolType = cm.getPoolType(m_connectionPoolName);
				// hsql pools keep auto-commit on even when a single connection is requested.
				if (!m_connectionPoolType.equals("hsql") && value != null && value.equals("true")) {
					try {
						conn.setAutoCommit(false);
					} catch (SQLException sqle) {
						// The connection goes back to the pool before the failure is reported.
						cm.freeConnection(m_connectionPoolName, conn);
						throw new RetrieverException(log.getMSGTranslation("2050126", null, null), sqle);
					}
				}
			}
			// null in multi-connection mode.
			return conn;
		}
	}

	/**
	 * To get the connection from the request data and not from the pool but by
	 * creating a new connection to the database using this details.
	 * @param connInfoElement
	 * @return
	 * @throws RetrieverXMLException
	 * @throws RetrieverException
	 */
	private Connection getConnectionFromDriver(Element connInfoElement) throws RetrieverXMLException, RetrieverException {

		// TODO: validate parameters
		Connection conn = null;
		int portInt = 0; // 0 leaves the port out of the URL (mssql without a port)
		// The DBMS type
		String dbmsType = connInfoElement.getAttributeValue(DBMS_TYPE);
		if (dbmsType == null){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { DBMS_TYPE }));
		}
		// Host name / IP Address
		String host = connInfoElement.getAttributeValue(HOST);
		// The host also becomes m_connectionPoolName, so logs, thread names and error mapping show
		// it.
		if (host == null){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { HOST }));
		}
		// optional service name
		String srvName = connInfoElement.getAttributeValue(SERVICE_NAME);
		// the m_connectionPoolName should be host name / ip address
		m_connectionPoolName = host;
		// The port number (not required for mssql)
		String port  = connInfoElement.getAttributeValue(PORT);
		// mssql is the only type for which port and dbname may be omitted.
		if (port == null && !dbmsType.equals("mssql")){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { PORT }));
		} else if (port != null) {
			try{
				// A non-numeric port such as "15x" is rejected here.
				portInt = Integer.parseInt(port);
			} catch (Exception exp){
				throw new RetrieverXMLException(PORT + " is not configured as integer in the connection information.", exp);
			}
		}
		// The database name (datasource - not required for mssql)
		String dbName = connInfoElement.getAttributeValue(DBNAME);
		if (dbName == null && !dbmsType.equals("mssql")){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { DBNAME }));
		}
		// The user name
		String user= connInfoElement.getAttributeValue(USER);
		if (user == null){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { USER }));
		}
		// The password
		String pass= connInfoElement.getAttributeValue(PASSWORD);
		if (pass == null){
			throw new RetrieverXMLException(log.getMSGTranslation("2050153", null, new Object[] { PASSWORD }));
		}
		// creating a new connection

		try {
			// The credentials go to both the URL builder and the driver properties.
			String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType), host, portInt, dbName, null, null, null, user, pass, srvName, "false");

			// The driver is loaded by class name and called directly, without DriverManager or the
			// pool.
			Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(dbmsType)).newInstance();
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", pass);

			// A JDBC driver returns null for a URL it does not accept, which ends in the exception
			// below.
			conn = driver.connect(url, props);

			// Since we have only one connection, run operations in this
			// connection is a single transaction.
			conn.setAutoCommit(false);
		} catch (Exception exp) {
			throw new RetrieverException("Cannot create connection to the database." ,exp);
		}

		return conn;
	}

	/**
	 * Runs at most one query and returns it instead of writing to a stream; with no query child it
	 * returns null. On success the connection is not released here.
	 */
	public BaseSqlQuery handleQueryResultSet(Element queriesElement) throws RetrieverException {

		// we can't move the definition of conn till the single connection part
		// because in few places, we are freeing it...
		Connection conn = null;

		try {

			List<Element> queriesList = XmlUtility.getChildren(queriesElement);

			if (queriesList.size() > 1) {
				throw new RetrieverException("Internal error: Only one query can be executed when running in this mode.");
			}

			if (queriesList.size() == 1) {

				try {
					conn = setConnection(queriesElement);
				} catch (ConnectionPoolException e1) {
					throw new RetrieverException("Error setting connection", e1);
				}

				Element e = queriesList.get(0);
				BaseSqlQuery query = runSingleQuery(null, conn, "false", e, true);
				if (query == null) {
					return null;
				}

				return query;
			}
		} catch (Throwable rExp) {

			log.severe("2050097", "Error while trying to retrieve data.", null, rExp);

			if (conn != null) {
				if (m_isNotFromPoolConnection == false) {
					cm.freeConnection(m_connectionPoolName, conn);
				} else {
					// close connection created from the connection information
					try {
						conn.close();
						conn = null;
					} catch (SQLException sExp) {
					}
				}

			}
			throw new RetrieverException(rExp.getMessage(), rExp);
		}

		return null;
	}

	/**
	 * waitForThreads This function is used to wait for all open threads to
	 * complete.
	 */
	private void waitForThreads() {

		// Polls every 100 ms until no thread is alive, then joins them and frees the connections
		// in list order. Only parallel pooled mode fills these lists, so every connection goes
		// back to cm.
		if (threadsList.size() > 0) {

			boolean isOneAlive = true;

			while (isOneAlive) {
				isOneAlive = false;
				// The scan stops at the first live thread.
				for (int counter = 0; counter < threadsList.size() && !isOneAlive; counter++) {
					if (threadsList.get(counter).isAlive()) {
						isOneAlive = true;
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					// Doing nothing about this for now.
				}
			}

			while (threadsList.size() > 0) {
				try {
					(threadsList.get(0)).join();
					// The thread is removed only after join returns, so an interrupt retries the
					// same join.
					threadsList.remove(0);
					cm.freeConnection(m_connectionPoolName, (connectionList.get(0)));
					connectionList.remove(0);
				} catch (InterruptedException ie) {
					// we do nothing about this for now
				}
			}
		}
	}

	/***************************************************************************
	 * QueryFactory This function creates the suitable query according to the
	 * queryType given to it.
	 * 
	 * @param queryType -
	 *            the type of the query.
	 **************************************************************************/
	private BaseSqlQuery QueryFactory(String queryType, Element queryElement, Connection conn,
			String connectionPoolName, String types, OutputStream os) throws RetrieverException {

		BaseSqlQuery bse = null;
		String poolType = null;
		String poolVersion = null;

		// Pool type and version come from the connection when it carries them, otherwise from the
		// pool by name. Driver connections get neither.
		if ((conn instanceof ConnectionTimestamp) && (m_isNotFromPoolConnection == false)) {
			poolType = ((ConnectionTimestamp) conn).getPoolType();
			poolVersion = ((ConnectionTimestamp) conn).getPoolVersion();
		} else if (m_isNotFromPoolConnection == false) {
			poolType = cm.getPoolType(connectionPoolName);
			poolVersion = cm.getPoolVersion(connectionPoolName);
		}

		if (queryType.equals("sql-query")) {
			bse = new SQLToXMLQuery(queryElement, conn, connectionPoolName, os, types, poolType, poolVersion);
		} else if (queryType.equals("free-query") && (m_isNotFromPoolConnection == false)) {
			// adding authentication

			String originalPoolName = cm.getOriginalPoolName(connectionPoolName);
			// For free-query, a "pw" original pool must authenticate. hsql, hsql-upgraded and main
			// are allowed outright, and any other pool is refused.
			if (originalPoolName.equals("pw")) {

				// check if the connection pool authenticate
				try {
					if (cm.authenticatePool(connectionPoolName) == true) {
						bse = new FreeQuery(queryElement, conn, connectionPoolName, os, types, poolType, poolVersion);
					} else {
						throw new RetrieverException(log.getMSGTranslation("2050128", null, new Object[] { connectionPoolName, cm.getOriginalPoolName(connectionPoolName) }));
					}
				} catch (ConnectionPoolException e) {
					throw new RetrieverException(log.getMSGTranslation("2050128", null, new Object[] { connectionPoolName, cm.getOriginalPoolName(connectionPoolName) }), e);
				}
			} else if (originalPoolName.equals("hsql") || originalPoolName.equals("hsql-upgraded") || originalPoolName.equals("main")) {
				bse = new FreeQuery(queryElement, conn, connectionPoolName, os, types, poolType, poolVersion);
			} else {
				throw new RetrieverException(log.getMSGTranslation("2050129", null, new Object[] { connectionPoolName }));
			}
		} else if (queryType.equals("free-query") && m_isNotFromPoolConnection == true) {
			// call xml doesn't come while free query (called from webservices)
			// can't check authentication
			bse = new FreeQuery(queryElement, conn, connectionPoolName, os, types, poolType, poolVersion);
		} else if (queryType.equals("predefined-request")) {
			bse = new PredefinedQuery(queryElement, conn, connectionPoolName, os, types, poolType, poolVersion);
		} else {
			// Every child other than conn-info must be sql-query, free-query or
			// predefined-request.
			throw new RetrieverException(log.getMSGTranslation("2050130", null, new Object[] { queryType }));
		}

		return bse;
	}

	/**
	 * Runs the queries of the XML file args[0] and writes the result to the file args[1].
	 */
	static public void main(String[] args) {

		// The constructor does all the work; the handler itself is not kept.
		try {
			FileOutputStream fo = new FileOutputStream(args[1]);
			@SuppressWarnings("unused")
			QueriesHandler qh = new QueriesHandler(new File(args[0]), fo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void run() {
        // A fresh handler keeps this run's error element, thread lists and flags apart from this
        // instance.
        QueriesHandler qh = new QueriesHandler(); 
        // runQueriesHandler reports failures in the stream; an exception that still escapes is
        // dropped.
        try {
            qh.runQueriesHandler(m_request, m_os);
        } catch (RetrieverException e) {
            
        }
    }
}
