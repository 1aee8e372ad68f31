package com.sydalia.shared.retriever;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalNameException;

/**
 * 
 * Description: This class receives data about required queries to run and builds accordingly an xml object that can be relayed to focal 
 * for running queries 
 */
public class QueriesBuilder {
	public static final String RETRIEVER_MESSAGE_CODE = "pw-data-retrieve";
	public static final String STREAM_OUTPUT = "stream-output";
	public static final String TYPES = "types";
	private Element root = null;
	protected Document doc = null;
	private boolean useStream = false;
	private String m_queriesNames = "";
	private Connection m_con = null;
	private ResultSet m_rs = null;
	private Statement m_stmt = null;
	private String m_poolName = null;
	protected final static Logger log = RetrieverLogger.getLogger();
	protected final static Logger loggerPerformance = LogService.loadLogger(
			"com.sydalia.shared.retriever.performance", null, "IN", "INBA",
			null, null, false, null, null);

	/**
	 * creating a request of a connection pool
	 * 
	 * @param poolName
	 *            connection pool to run query at
	 */
	public QueriesBuilder(String poolName, boolean singleConnection) {
		m_poolName = poolName;
		initRoot(poolName, singleConnection, false, false);
	}

	/**
	 * creating a request of a connection pool with the possibility to return
	 * outputStream instead of result document
	 * 
	 * @param poolName
	 *            connection pool to run query at
	 * @param streamOutput
	 *            if should return the result as a stream
	 */
	public QueriesBuilder(String poolName, boolean singleConnection,
			boolean streamOutput, boolean returnTypes) {
		m_poolName = poolName;
		initRoot(poolName, singleConnection, streamOutput, returnTypes);
	}

	/**
	 * adds a request to run a predefined query with bind variables and
	 * parameters
	 * 
	 * @param id
	 *            user-defined id to identify the request by in the output
	 * @param queryName
	 *            the name of the predefined query
	 * @param fileName
	 *            name of the file in which the queries are inside
	 * @param metaData
	 *            meta data to return with the results
	 * @param parameters
	 *            parameters to embed into the query
	 * @param variables
	 *            bind variables to substitute into the query
	 */
	public void addPreDefinedRequest(String id, String queryName,
			String fileName, MetaDataBuilder metaData,
			Map<String, String> parameters, List<BindVariable> variables) {
		addPreDefinedRequest(id, queryName, null, null, fileName, metaData,
				parameters, variables);
	}

	/**
	 * adds a request to run a predefined query with bind variables and
	 * parameters
	 * 
	 * @param id
	 *            user-defined id to identify the request by in the output
	 * @param queryName
	 *            the name of the predefined query
	 * @param fileName
	 *            name of the file in which the queries are inside
	 * @param metaData
	 *            meta data to return with the results
	 * @param parameters
	 *            parameters to embed into the query
	 * @param variables
	 *            bind variables to substitute into the query
	 */
	public void addPreDefinedRequest(String id, String queryName,
			String sectionName, String versionName, String fileName,
			MetaDataBuilder metaData, Map<String, String> parameters,
			List<BindVariable> variables) {

		// The names are accumulated tab-separated only for the performance log line written after
		// the request runs, e.g. "\tq.xml\tgetUsers\tfree-query\tselect 1".
		m_queriesNames += "\t" + fileName + "\t" + queryName;

		Element preDefined = new Element("predefined-request").setAttribute(
				"id", id);
		preDefined.setAttribute("name", queryName);
		preDefined.setAttribute("file-name", fileName);
		if (sectionName != null) {
			preDefined.setAttribute("section", sectionName);
			// The version is written only when a section is also given; a version without a
			// section is ignored.
			if (versionName != null) {
				preDefined.setAttribute("version", versionName);
			}
		}
		addMetaData(preDefined, metaData);
		addPredefinedParameters(preDefined, parameters);
		addBindVariables(preDefined, variables);

		root.addContent(preDefined);
	}

	/**
	 * The element is added as given, without an id check or name tracking for the performance log.
	 */
	public void addPreDefinedRequest(Element preDefined) {
		root.addContent(preDefined);
	}

	/**
	 * Only the first request whose id matches is removed; duplicates with the same id remain.
	 */
	public void removeRequest(String requestId) {
		if (root != null) {
			List<Element> elements = XmlUtility.getChildren(root);
			Iterator<Element> itor = elements.iterator();
			while (itor.hasNext()) {
				Element currRequest = itor.next();
				String currId = currRequest.getAttributeValue("id");
				if ((currId != null) && currId.equals(requestId)) {
					root.removeContent(currRequest);
					return;
				}
			}
		}
	}

	protected void addPredefinedParameters(Element request,
			Map<String, String> parameters) {
		// A null or empty map adds no parameter elements.
		if (parameters == null) {
			return;
		}
		if (!parameters.isEmpty()) {
			Iterator<String> itor = parameters.keySet().iterator();
			String key = null;
			String value = null;
			Element param = null;
			while (itor.hasNext()) {
				key = itor.next();
				value = parameters.get(key);

				param = new Element("parameter");
				try {
					param.setAttribute("name", key);
				} catch (IllegalNameException e) {
					// This retries with the same attribute name, so a name rejected the first time
					// is rejected again.
					String name = new String("name");
					param.setAttribute(name, key);
				}
				param.setAttribute("value", value);

				request.addContent(param);
			}
		}
	}

	/**
	 * Each bind variable becomes one element in list order; its numeric id is written as decimal
	 * text.
	 */
	public void addBindVariables(Element request, List<BindVariable> variables) {
		if (null == variables) {
			return;
		}
		if (!variables.isEmpty()) {
			Element variable = null;
			BindVariable bindVar = null;

			for (int counter = 0; counter < variables.size(); counter++) {
				bindVar = variables.get(counter);

				variable = new Element("bind-variable");
				variable.setAttribute("id",
						Integer.toString(bindVar.getVarID()));
				variable.setAttribute("value", bindVar.getVarValue());
				variable.setAttribute("type", bindVar.getVarType());
				request.addContent(variable);
			}
		}
	}

	public void addSQLToXMLElement(Element sqlToXmlQuery)
			throws RetrieverException {
		// Only elements named "sql-query" are accepted, so the root holds nothing the handler
		// cannot recognise under this path.
		if (!sqlToXmlQuery.getName().equals("sql-query")) {
			throw new RetrieverException(
					RetrieverXMLException.toMessage(log.getMSGTranslation(
							"2050117", null, null), sqlToXmlQuery));
		}
		root.addContent(sqlToXmlQuery);
	}

	/**
	 * Adds a free query (not from the predefined queries file)
	 * 
	 * @param id
	 *            user-defined id to identify the request by in the output
	 * @param value
	 *            the query text itself
	 * @param metaData
	 *            meta data to return with the results
	 */
	public void addFreeQuery(String id, String value, MetaDataBuilder metaData) {
		addFreeQuery(id, value, metaData, null);
	}

	/**
	 * Adds a free query (not from the predefined queries file) with bind
	 * variables
	 * 
	 * @param id
	 *            user-defined id to identify the request by in the output
	 * @param value
	 *            the query text itself
	 * @param metaData
	 *            meta data to return with the results
	 * @param variables
	 *            bind variables to substitute into query
	 */
	public void addFreeQuery(String id, String value,
			MetaDataBuilder metaData, List<BindVariable> variables) {
		m_queriesNames += "\tfree-query\t" + value;

		Element freeQuery = new Element("free-query")
				.setAttribute("id", id);
		addMetaData(freeQuery, metaData);
		freeQuery
				.addContent(new Element("query-text").setAttribute("value",
						value));

		addBindVariables(freeQuery, variables);
		root.addContent(freeQuery);
	}

	/**
	 * builds a document from data into root element
	 * 
	 * @return xml document to send to focal
	 */
	public Document toDocument() {
		if (root == null) {
			return null;
		}
		// The document is built once and cached; requests added after the first call still appear
		// because the same root element is shared, but a root already attached to this document
		// cannot be attached to another.
		if (doc == null) {
			doc = new Document(root);
		}

		return doc;
	}

	private void initRoot(String poolName, boolean singleConnection,
			boolean outputStream, boolean types) {
		// Guarded so a second call cannot replace the root and drop requests already added.
		if (root == null) {
			root = (new Element("queries")).setAttribute("connection-pool",
					poolName);
			if (singleConnection) {
				root.setAttribute("single-connection", "true");
			} else {
				root.setAttribute("single-connection", "false");
			}

			if (types) {
				root.setAttribute(TYPES, "true");
			} else {
				root.setAttribute(TYPES, "false");
			}

			// The stream flag only affects sendRequest and sendRequestToPW, which then return the
			// raw reply instead of a parsed document.
			useStream = outputStream;
		}
	}

	protected void addMetaData(Element addTo, MetaDataBuilder metaData) {
		if (metaData != null) {
			Element data = metaData.toElement();
			if (null != data) {
				// toElement is called a second time here, so the element added is a fresh one, not
				// the one checked for null.
				addTo.addContent(metaData.toElement());
			}
		}
	}

	/**
	 * Sends the request to the server in focal
	 * 
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public Document sendRequestToFocal() throws RetrieverException {
		// Timing covers sending, receiving and parsing, and is logged only when parsing succeeds.
		long startTime = System.currentTimeMillis();
		try {
			ClientData data = new ClientData(this.toDocument());
			ClientRequestor requestor = new ClientRequestor(RETRIEVER_MESSAGE_CODE);
			
			data = requestor.sendAndReceive(data);

			InputStream is = data.getReturnedInputStream();
			XmlBuilder builder = new XmlBuilder(is);
			long endTime = System.currentTimeMillis();
			loggerPerformance.finer(m_poolName + "\t" + m_queriesNames + "\t"
					+ startTime + "\t" + endTime + "\t" + (endTime - startTime));
			return builder.getDocument();
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Writes the current stack trace to a uniquely named file under logs/usage; the random suffix
	 * keeps two calls in the same time unit from sharing a file. Skipped entirely when running
	 * inside I3FP.
	 */
	private void logWrongUsage() {
		if (CommunicationForI3FP.inI3FP) {
			return;
		}
		try {
			String data = PssInternalException.getMessageStackTrace(
					new Exception(), true);
			String fileName = new EnhancedTime().getTimeForFileName() + "_"
					+ (new Random()).nextLong() + ".out";
			String folder = CommunicationRootFolder
					.getFullPath("logs/usage");
			new File(folder).mkdirs();
			EnhancedFile file = new EnhancedFile(folder + "/" + fileName);
			file.createWithData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the request to an external server (outside focal)
	 * 
	 * @param requestor
	 *            communication data to communicate with server
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public ClientData sendRequest(ClientRequestor requestor)
			throws RetrieverException {
		try {
			ClientData data = new ClientData(this.toDocument());

			data = requestor.sendAndReceive(data);
			// With streaming on, the reply is returned untouched and the caller reads its stream.
			if (useStream) {
				return data;
			}
			InputStream is = data.getReturnedInputStream();

			XmlBuilder builder = new XmlBuilder(is);
			return new ClientData(builder.getDocument());
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to the server in PW
	 * 
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public ClientData sendRequestToPW() throws RetrieverException {
		return sendRequestToPW(-1);
	}

	/**
	 * Sends the request to the server in PW
	 * 
	 * @param timeout
	 *            timeout, applied only when positive
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public ClientData sendRequestToPW(int timeout) throws RetrieverException {
		try {
			ClientData data = new ClientData(this.toDocument());

			ClientRequestor requestor = new ClientRequestor(RETRIEVER_MESSAGE_CODE,
					"/product_n_code/PW/FP");
			// Zero or negative leaves the requestor's own timeout in place; the no-argument
			// overload passes -1 for that.
			if (timeout > 0) {
				requestor.setTimeout(timeout);
			}

			data = requestor.sendAndReceive(data);
			if (useStream) {
				return data;
			}
			InputStream is = data.getReturnedInputStream();

			XmlBuilder builder = new XmlBuilder(is);
			return new ClientData(builder.getDocument());
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Runs the request inside focal
	 * 
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public Document runRequestInFocal() throws RetrieverException {
		long startTime = System.currentTimeMillis();
		QueriesHandler qh = new QueriesHandler();
		try {
			// The cast assumes the handler writes to a DynamicBufferOutputStream when given no
			// output stream.
			DynamicBufferOutputStream dos = (DynamicBufferOutputStream) qh
					.runQueriesHandler(this.toDocument(), null);
			InputStream is = dos.getResultInputStream();
			XmlBuilder builder = new XmlBuilder(is);
			Document result = builder.getDocument();
			long endTime = System.currentTimeMillis();
			loggerPerformance.finer(m_poolName + "\t" + m_queriesNames + "\t"
					+ startTime + "\t" + endTime + "\t" + (endTime - startTime));
			return result;
		} catch (PssInternalException e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050120", null, null), e);
		}
	}

	/**
	 * Runs the request inside focal
	 * 
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public ResultSet executeQueryInFocalNoParse() throws RetrieverException {
		long startTime = System.currentTimeMillis();
		QueriesHandler qh = new QueriesHandler();
		BaseSqlQuery query = qh.handleQueryResultSet(this.toDocument()
				.getRootElement());
		// The connection, result set and statement are kept in fields so freeQueryResultSet can
		// close them later; calling this twice before freeing overwrites them and the first set
		// can no longer be released here.
		m_con = query.getQueryConnection();
		m_rs = query.getQueryResultSet();
		m_stmt = query.getStatement();

		long endTime = System.currentTimeMillis();
		loggerPerformance.finer(m_poolName + "\t" + m_queriesNames + "\t"
				+ startTime + "\t" + endTime + "\t" + (endTime - startTime));

		return m_rs;
	}

	/**
	 * Frees the connection and result set
	 * 
	 * @throws RetrieverException
	 */
	public void freeQueryResultSet() throws RetrieverException {
		// Close errors are swallowed so that the connection below is still freed; m_stmt is not
		// cleared, so a second call closes it again.
		try {
			if (m_rs != null) {
				m_rs.close();
			}
			if (m_stmt != null) {
				m_stmt.close();
			}
		} catch (Exception e) {
		} finally {
			m_rs = null;
		}

		if (m_con != null) {
			String value;
			// The single-connection flag is read back from the root attribute set in initRoot, so
			// it reflects the constructor argument; only "true" triggers a commit before the
			// connection goes back to the pool.
			if ((value = this.toDocument().getRootElement()
					.getAttributeValue("single-connection")) != null) {
				if (value.equals("true")) {
					try {
						// A failed commit throws before freeConnection, so the connection is not
						// returned to the pool and m_con stays set.
						m_con.commit();
					} catch (SQLException sqle) {
						throw new RetrieverException(
								log.getMSGTranslation("2050127", null, null),
								sqle);
					}
				}
			}
			try {
				ConnectionManager.getInstance().freeConnection(m_con);
			} catch (Exception e) {
			} finally {
				m_con = null;
			}
		}
	}

	/**
	 * Runs the request inside focal In a different thread - so it can return
	 * quickly - while results are still running
	 * 
	 * @param os
	 *            the os to write the result into
	 */
	public void runRequestInFocalAndReturnStream(OutputStream os) {
		QueriesHandler qh = new QueriesHandler(os, this.toDocument());
		// The thread is started and not joined, so this returns before the queries finish; errors
		// in the handler thread do not reach the caller.
		Thread handlerThread = new Thread(qh);
		handlerThread.start();
	}

	/**
	 * Runs the request inside focal and lets the given handler parse the
	 * rowsets as they are written
	 * 
	 * @param rowsetsHandler
	 *            handler to parse the rowsets with
	 * @throws RetrieverException
	 */
	public void runRequestInFocalAndReturnStream(
			RetrieverRowsetsStreamHandler rowsetsHandler)
			throws RetrieverException {
		try {
			QueriesHandler qh = new QueriesHandler(rowsetsHandler
					.getOutputStream(), this.toDocument());
			Thread handlerThread = new Thread(qh);
			// The handler thread writes into the handler's output stream while startParse reads
			// from it on this thread; both sides run at once, so parsing starts as soon as rowsets
			// are written.
			handlerThread.start();
			try {
				rowsetsHandler.startParse();
				return;
			} catch (Exception e) {
				// if the handler failed - report its error
				Throwable handlerError = rowsetsHandler.getHandlerException();
				if (handlerError != null) {
					throw new RetrieverException("error in rowset handler",
							handlerError);
				}
				// there is no handler error - rethrow the original exception
				throw e;
			}
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050120", null, null),
					e);
		}
	}

	public static ClientData sendRequestToPW(String xml, int timeout)
			throws RetrieverException {
		Document newDoc = null;
		try {
			// The text is encoded as UTF-8 before parsing; a parse or encoding error is reported
			// separately from a send failure.
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XmlBuilder builder = new XmlBuilder(is);
			newDoc = builder.getDocument();
		} catch (PssInternalException parseError) {
			throw new RetrieverException(
					log.getMSGTranslation("2050121", null, null), parseError);
		} catch (IOException e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050121", null, null), e);
		}
		ClientData data = new ClientData(newDoc);

		try {
			ClientRequestor requestor = new ClientRequestor(RETRIEVER_MESSAGE_CODE,
					"/product_n_code/PW/FP");
			// Unlike the instance overload, the timeout is always applied here, even when zero or
			// negative.
			requestor.setTimeout(timeout);

			data = requestor.sendAndReceive(data);

			InputStream is = data.getReturnedInputStream();

			XmlBuilder builder = new XmlBuilder(is);
			return new ClientData(builder.getDocument());
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to the server in focal - without parsing of results
	 * 
	 * @return server's answer in an inputstream
	 * @throws RetrieverException
	 */
	public InputStream sendRequestToFocalStream() throws RetrieverException {
		try {
			ClientData data = new ClientData(this.toDocument());
			ClientRequestor requestor = new ClientRequestor(RETRIEVER_MESSAGE_CODE);

			data = requestor.sendAndReceive(data);

			// The stream is returned unread; the caller owns it and must consume and close it.
			InputStream in = data.getReturnedInputStream();

			return in;
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to an external server (outside focal) - without parsing
	 * of results
	 * 
	 * @return server's answer in an inputstream
	 * @throws RetrieverException
	 */
	public InputStream sendRequestToFocalStream(ClientRequestor requestor)
			throws RetrieverException {
		try {
			ClientData data = new ClientData(this.toDocument());

			data = requestor.sendAndReceive(data);

			InputStream in = data.getReturnedInputStream();

			return in;
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to the server in focal with a stream interface to return
	 * rowsets as soon as they arrive
	 * 
	 * @param streamInterface
	 *            object to call when rowsets arrive
	 * @throws RetrieverException
	 */
	public void sendRequestToFocalStream(
			RetrieverRowsetsStreamInterface streamInterface)
			throws RetrieverException {
		try {
			// Rowsets are handed to the interface while the reply is still being read, so no full
			// document is built.
			InputStream result = sendRequestToFocalStream();
			RetrieverRowsetsStreamHandler rowsetHandler = new RetrieverRowsetsStreamHandler(
					streamInterface, result);
			rowsetHandler.startParse();
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to an external server (outside focal) with a stream
	 * interface to return rowsets as soon as they arrive
	 * 
	 * @param streamInterface
	 *            object to call when rowsets arrive
	 * @throws RetrieverException
	 */
	public void sendRequestToFocalStream(
			RetrieverRowsetsStreamInterface streamInterface,
			ClientRequestor requestor) throws RetrieverException {
		try {
			InputStream result = sendRequestToFocalStream(requestor);
			RetrieverRowsetsStreamHandler rowsetHandler = new RetrieverRowsetsStreamHandler(
					streamInterface, result);
			rowsetHandler.startParse();
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}

	/**
	 * Sends the request to the server at the given address and port
	 * 
	 * @return server's answer
	 * @throws RetrieverException
	 */
	public Document sendRequestToServer(String serverAddress, int serverPort)
			throws RetrieverException {
		try {
			ClientData data = new ClientData(this.toDocument());
			ClientRequestor requestor = new ClientRequestor(RETRIEVER_MESSAGE_CODE,
					serverAddress, serverPort);

			data = requestor.sendAndReceive(data);

			InputStream is = data.getReturnedInputStream();
			XmlBuilder builder = new XmlBuilder(is);
			return builder.getDocument();
		} catch (Exception e) {
			throw new RetrieverException(
					log.getMSGTranslation("2050119", null, null), e);
		}
	}
}
