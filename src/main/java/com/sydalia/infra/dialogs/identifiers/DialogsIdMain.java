package com.sydalia.infra.dialogs.identifiers;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.dialogs.utils.DialogsErr;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.federation.FederationRequestor;
import com.sydalia.shared.util.federation.ProxyResponse;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DialogsIdMain  implements ServerClassInterface
{
	// attributes
	public static final String ATTRIBUTE_QUERY_NAME = "pq-name";
	private static final String FILE_MODE = "-file";

	public static final String BASIC_QUERY_NAME = "IN-identifiers-list";

	// Service type/id.
	public static final String SERVICE_ID = "in-identifiers";

	private String queryName;

	private Hashtable<String, String> params = new Hashtable<String, String>();

	private Document m_responseDoc = null;
	private Element	responseElm;

	private static Logger logger;
	private String predefinedFileName;
	private String loggerName = "com.sydalia.dialogs";

	// forwarded parameters
	private String connPool;
	private String entity;
	private String source;
	private String filter;
	private String identifier;
	private String table;
	private String focalCode;
	private String m_proxyAlias;
	/**
	 * Initializes the class
	 */
	private void initial()
	{
		// Each call starts a fresh response element. The logger is static and shared by all
		// instances.
		responseElm = new Element("dialogs-response");
		logger = LogService.loadLogger(loggerName, null, "IN", "FP", null, null, false, null);
	}
	/**
	 * Enables running as a serverside plug-in.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		try
		{
			Document requestDoc = data.getXml();
			initial();
			Document responseDoc = parseExecDialogsRequest(requestDoc);
			data.putXml(responseDoc);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "1000190", null, null, e);
			// The error is appended to responseElm, which was reset by initial() at the start of
			// this call.
			responseElm.addContent(new DialogsErr(11090,
				"An error occurred in the server. Look at the exceptions below.", "Error", null).getErrorElement());
			m_responseDoc = new Document(responseElm);
			data.putXml(m_responseDoc);
			logger.log(Level.CONFIG, "1000191", null, new Object[]{"The response is : " + DialogsUtils.printXmlDoc(m_responseDoc, true)});
		}
	}

	public static void main(String[] args) throws PssInternalException
	{
		Document requestDoc = null;
		DialogsIdMain dialogsId = new DialogsIdMain();

		try
		{
			dialogsId.initial();

			if (args.length == 0)
			{
				logger.log(Level.INFO, "1000192", null, new Object[0]);
				System.exit(-1);
			}
			else if (args[0].equals(FILE_MODE) && args.length > 1)
			{
				File xmlFile = new File(args[1]);
				if ( !xmlFile.exists() )
					throw new InfraException(null, "The following file does not exist: " + xmlFile.getPath());
				try
				{
					requestDoc = (new XmlBuilder(args[1])).getDocument();
				}
				catch (PssInternalException e)
				{
					throw new InfraException(e, "An error occurred while building an XML document from the file: " + xmlFile.getPath());
				}

				dialogsId.parseExecDialogsRequest(requestDoc);
			}
		}
		catch (PssInternalException e)
		{
			dialogsId.responseElm.addContent(new DialogsErr(11090, "An error occurred in the server. Look at the exceptions below.",
				"Error", null).getErrorElement());
			return;
		}
	}

	private Document parseExecDialogsRequest(Document requestDoc) throws PssInternalException
	{
		Element rootElm = requestDoc.getRootElement();
		Document dialogsResponse = null;
		try
		{
			logger.log(Level.FINE, "The consumer request is:" + "\n" + DialogsUtils.printXmlDoc(requestDoc, false));

			if (rootElm.getName().compareTo("dialogs-request") != 0)
				throw new InfraException(null, "Invalid root element: " + rootElm.getName());

			Element queryElm = rootElm.getChild("query");

			source = queryElm.getChild("meta-data").getChildText("source");
			entity = queryElm.getChild("meta-data").getChildText("entity");
			String tmp = queryElm.getChild("meta-data").getChildText("filter");
			m_proxyAlias = queryElm.getChild("meta-data").getChildText("proxy_alias");
			// The proxy alias is required even though an unknown alias later falls back to all
			// matching proxies.
			if (m_proxyAlias == null)
				throw new InfraException(null, "The proxy parameter is missing");

			if (source == null || entity == null)
				throw new InfraException(null, "Invalid XML element: " + "meta-data");
			if (tmp != null)
				filter = tmp;

			dialogsResponse = getIdentifiers(queryElm);
			logger.log(Level.FINE, "The final response document is:" + "\n" + DialogsUtils.printXmlDoc(dialogsResponse, true));

			return dialogsResponse;
		}
		catch(NullPointerException e)
		{
			throw new InfraException(e,
				"An error occurred while reading the XML request. " + "Check the XML validation.");
		}
		catch (Exception e)
		{
			// An InfraException raised above for a bad root, missing proxy alias, or missing
			// source or entity is wrapped again here, so its specific message survives only as the
			// cause.
			throw new InfraException(e,
				"An error occurred in the server. Look at the exceptions below.");
		}
	}

	public Document getIdentifiers(Element queries) throws PssInternalException
	{
		Element sourcesElm = getFilters();

		try
		{
			// The source must match the element name of one of the definitions loaded from the
			// dialogs directory. If several match, getChild takes the first.
			if (sourcesElm.getChild(source) == null)
				throw new InfraException(null, "The technology does not exist in the dialog initialization file: " + source);

			connPool = sourcesElm.getChild(source).getChildText("connection-pool");
			if (connPool == null)
				throw new InfraException(null, "The connection pool is missing in the initialization file for the technology: " + source);
			predefinedFileName = sourcesElm.getChild(source).getChildText("pq-file");
			if (predefinedFileName == null)
				throw new InfraException(null, "The predefined query file name is missing in the initialization file for the technology: " + source);
			// A missing entity element raises a NullPointerException here, so it surfaces as the
			// generic initialization-file error below, not the "Invalid entity" message.
			identifier = sourcesElm.getChild(source).getChild("entities").getChild(entity).getAttributeValue("name");
			if (identifier == null)
				throw new InfraException(null, "Invalid entity for the technology: " + entity + '/' + source);

			table = sourcesElm.getChild(source).getChild("entities").getChild(entity).getAttributeValue("table");

			// Entities without a pq-name attribute fall back to the basic identifiers query.
			queryName = sourcesElm.getChild(source).getChild("entities").getChild(entity).getAttributeValue(ATTRIBUTE_QUERY_NAME);
			if (queryName == null)
				queryName = BASIC_QUERY_NAME;

			focalCode = sourcesElm.getChild(source).getChildText("focal");
			if (focalCode == null)
				throw new InfraException(null, "The focal code is missing in the initialization file for the technology: " + source);
		}
		catch(NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the initialization file.");
		}

		InfraQueriesBuilder queriesBuilder = new InfraQueriesBuilder(connPool, true);
		List<Element> paramList = new ArrayList<Element>();
		Element param;
		String condition;

		try
		{
			param = (new Element("parameter")).setAttribute("name", "identifier");
			param.setAttribute("value", identifier);
			paramList.add(param);
			param = (new Element("parameter")).setAttribute("name", "source");
			param.setAttribute("value", source);
			paramList.add(param);
			// The table parameter is sent only when the entity defines one.
			if (table != null)
			{
				param = (new Element("parameter")).setAttribute("name", "table");
				param.setAttribute("value", table);
				paramList.add(param);
			}
			// Without a filter, the condition "1=1" selects every row.
			if (filter != null)
			{
				condition = buildCondition(identifier, filter);
			}
			else condition = "1=1";
			param = (new Element("parameter")).setAttribute("name", "condition");
			param.setAttribute("value", condition);
			paramList.add(param);
			params = DialogsUtils.initPropery(paramList);
			queriesBuilder.addPredefinedInfra(queryName, queryName, null, null, predefinedFileName, null, params, null);

			logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

			Document responseDoc = sendMessageToProxies(queriesBuilder.toDocument());
			logger.log(Level.FINE, "The response from Performance Warehouse is:" + "\n" + DialogsUtils.printXmlDoc(responseDoc, true));
			// The proxy root is detached for the same single-parent reason before it goes under
			// dialogs-response.
			responseElm.addContent(responseDoc.getRootElement().detach());
		}
		catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. " + "Check the XML validation.");
		}
		catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}
		return new Document(responseElm);
	}

	/*
	 * This method forwards the request document to the proxies, deals
	 * with the errors and returns a document that contains the response
	 * from the Proxies/Proxy<br>
	 * if one of the proxies returns an error then we do the following:
	 * - log the error
	 * - if other proxies returned data, read the registry to decide whether
	 *   to also attach an error to the response.
	 * if all proxies failed, an error is attached to the response; if no proxy
	 * answered and none failed, an empty valid xml is returned.
	 */
	private Document sendMessageToProxies(Document requestDocument)
		throws PssInternalException
	{
		LinkedList<Integer> proxiesIds = getProxies();
		Document responseTotal = null;

		boolean anyProxyFailed = false;
		// Send the request to the proxies.
		FederationRequestor requestor = new FederationRequestor("pw-data-retrieve", "/product_n_code/" + focalCode + "/FP", requestDocument, 30000);
		for (ProxyResponse response : requestor.sendToProxies(proxiesIds))
		{
			Throwable error = response.getError();
			if (error == null)
			{
				try
				{
					// A reply without a transport error still counts as a failure when it carries
					// an error node at any level.
					XmlAnswer.checkNoErrorAllLevels(response.getResponseAsXml().getRootElement());
				}
				catch (Exception e)
				{
					error = e;
				}
			}
			// If we have an error (from the proxy or an xml error) then log it.
			// At the end of the loop, we will decide whether to return an error
			// to the user or not.
			if (error != null)
			{
				logger.warning("1000552", "error query node",
					new Object[] { response.getProxyId() }, error);
				anyProxyFailed = true;
				continue;
			}
			// If we got here, then we should be able to get the data for
			// building the response.
			if (responseTotal == null)
			{
				responseTotal = response.getResponseAsXml();
				continue;
			}
			// The rows are copied into a separate list before detaching because getChildren
			// returns a live JDOM list, and detaching while walking it would skip or disturb
			// entries. Each later successful reply contributes only the rows of its first rowset,
			// which are appended to the first rowset of the first successful reply.
			List<?> rows = response.getResponseAsXml().getRootElement().getChild( "rowset").getChildren( "row");
			List<Element> rowsList = new LinkedList<Element>();
			Element rowElement;
			for (int i = 0; i < rows.size(); i++) {
				rowElement = (Element) rows.get(i);
				rowsList.add(rowElement);
			}
			for (Element row : rowsList) {
				// A JDOM element can have only one parent, so each row must be detached from its
				// proxy reply before it is added to the merged rowset.
				row.detach();
				responseTotal.getRootElement().getChild("rowset").addContent(row);
			}
		} // adding a matrix's response to the general response was done

		// Deal with any case where an error occurred.
		// If every proxy failed, an error is attached. If only some failed,
		// the error is attached only when the relevant registry key is true.
		ProductCode productCode = RegisteredProducts.getInstance().produceProduct(focalCode);
		// Three outcomes are possible here. If no proxy answered and none failed, for example
		// because the proxy list was empty, an empty rowsets document with no rowset child is
		// returned. If every proxy failed, an error document is built from scratch. If some
		// succeeded, the data is kept.
		if (responseTotal == null)
		{
			if (anyProxyFailed == false)
				responseTotal = new Document().addContent(new Element("rowsets"));
			else responseTotal = attachErrorToResponse(responseTotal, null, productCode);
		}
		else if (anyProxyFailed == true)
		{
			logger.fine("Routing request failed to some nodes, see log for details.");
			// read the registry key to decide whether to show error to user
			boolean showError = QuickRegistry.getValueBoolean("/registry/products/infrastructure/dialogs/settings/show-error-when-partial-data");
			if (showError)
				responseTotal = attachErrorToResponse(responseTotal, null, productCode);
		}

		return responseTotal;
	}

	private LinkedList<Integer> getProxies() throws PssInternalException
	{
		// Get the list of proxies
		LinkedList<Integer> proxiesIds = new LinkedList<Integer>();
		// attempt to load matrix proxy.
		DbProxy requestProxy = DbProxy.loadByAlias(m_proxyAlias, false);
		if (requestProxy == null)
		{
			// matrix proxy not found, looking for proxies
			DbProxies proxies = null;
			if("NT".equals(source))
				proxies = DbProxies.loadByProduct(RegisteredProductInsight.PRODUCT_CODE, true);
			else
				proxies = DbProxies.loadByTechnology(RegisteredProducts.getInstance().produceTechnologyDynamic(source));

			for (DbProxy proxy: proxies)
				proxiesIds.add(proxy.getId());
		}
		else
		{
			// we have the matrix proxy.
			proxiesIds.add(requestProxy.getId());
		}

		return proxiesIds;
	}

	/**
	 * This method receives a response Xml from a Proxy and returns a
	 * response Xml that also has an error node, which is built
	 * with the proxy alias and product that caused the problem.<br>
	 * this method doesn't perform parsing of the userdata xml
	 * @param responseDoc
	 * @throws PssInternalException
	 * @return the document that is also edited and returned
	 */
	private Document attachErrorToResponse(Document responseDoc, String proxyAlias, ProductCode productCode)
		throws PssInternalException
	{
		// build the exception
		InfraException dialogException = new InfraException(null, "routing request to proxy");
		// add product
		String productDesc = productCode.getResourceText();
		dialogException.setParameter("product", productDesc);
		// if we have alias then put it in the parameters and set the
		// correct error number
		if (proxyAlias != null)
		{
			// Every caller in this class passes a null alias, so 11726 is the number used in
			// practice.
			dialogException.setErrorNumber(11713);
			dialogException.setParameter("alias", proxyAlias);
		}
		else
			dialogException.setErrorNumber(11726);

		// log the exception and create an error element
		Element errorElement = ExceptionHandler.logAndReturnXmlError(dialogException, logger);
		if (responseDoc == null)
		{
			// When no data came back, a rowsets/rowset skeleton is created, because the error
			// element is always placed under the rowset.
			responseDoc = new Document().addContent(new Element("rowsets"));
			responseDoc.getRootElement().addContent(new Element("rowset"));
		}
		// remove any existing errors and attach
		responseDoc.getRootElement().getChild("rowset").removeChildren("error");
		responseDoc.getRootElement().getChild("rowset").addContent(errorElement);
		return responseDoc;
	}

	private String buildCondition(String entityStr, String filterStr) throws NullPointerException
	{
		// For example, with identifier NAME and filter "abc", the result is NAME LIKE '%abc%'. The
		// wildcard replacement happens before multipleQuot is applied.
		filterStr = wrap(filterStr);
		String useFilter = filterStr.replace('*', '%');
		useFilter = DialogsUtils.multipleQuot(useFilter);
		return (new StringBuilder()).append(entityStr).append(" ").append("LIKE").append(" ").append("'").append(useFilter).append("'").toString();
	}

	/**
	 * For example, "abc" becomes "*abc*", "ab*" becomes "*ab*", and "*" stays "*". An empty filter
	 * becomes "*", which matches everything.
	 */
	private String wrap(String filterStr)
	{
		//make sure the filter starts and ends with *
		if (filterStr.indexOf("*") != 0)
			filterStr = "*" + filterStr;

		if (filterStr.lastIndexOf("*") != filterStr.length() - 1)
			filterStr = filterStr + "*";
		return filterStr;
	}

	private Element getFilters() throws PssInternalException
	{
		Element filters = new Element("filters");

		//find the filters directory, read all files in the dir and put them in the initialization list
		List<Element> list = DialogsUtils.getXmlElementsInDirectory("./products/i3fp/dialogs/etc/db/");
		filters.addContent(list);
		return filters;
	}
}
