package com.sydalia.shared.retriever;

import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jdom.Element;

/**
 * This class is an implementation of the base <code>BaseSqlQuery</code>
 * class.<br> 
 * The reason for this implementation of the interface is because of
 * the different nature of XML query description:
 * <LI> No actual SQL text is supplied.
 * <LI> The SQL text is built from the <AP>SQL-REQUEST</AP> query's xml document.
 * @see BaseSqlQuery
 */
public class SQLToXMLQuery extends BaseSqlQuery
{
	private String xmlText ;
	protected static Logger log = RetrieverLogger.getLogger();

	/**
	 * The regular constructor for an <code>BaseSqlQuery</code> object.
	 * @param queryElement - the query as specified in the template's <AP>dbms-type</AP>.
	 * @param queryConnection - the connection object used for SQL queries.
	 * @param connectionPoolName - the name of the connection pool.
	 * @param os - the <code>OutputStream</code>object to send back the data.
	 * @param types - sent for future use.
	 * @param poolType - sent for future use.
	 * @param poolVersion - sent for future use.
	 * @throws RetrieverException - if creation fails.
	 */
	public SQLToXMLQuery(Element queryElement,
						 Connection queryConnection,
						 String connectionPoolName,
						 OutputStream os,
						 String types,
						 String poolType,
						 String poolVersion) throws RetrieverException
	{
		super(queryElement, queryConnection, connectionPoolName, os, types, poolType, poolVersion);

		// Prepare the query text from the SQL-REQUEST element; failures are sent back as an error reply.
		try 
		{
			prepareSQLText();
			logProperties(Level.FINE,false);
		}
		catch (RetrieverException re)
		{
			XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, re.toString(), re);
			setWasReplySent(true);
		}
		catch (RuntimeException rte)
		{
			RetrieverException re = new RetrieverException(log.getMSGTranslation("2050105", null, null) , rte);
			XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, re.toString(), re);
			setWasReplySent(true);
		}
		

	}

	/**
	 * Prepares the query from the relevant element, by calling a subclass-specific
	 * implementation - to be used to prepare the query for running.
	 * @throws RetrieverException - if creation fails.
	 */
	public void prepareSQLText()
	throws RetrieverException
	{
		// This function constructs all of the relevant SQL text, given a SQL-REQUEST XML element
		// The query XML definition is of the form: <select>,<source>,[<where><predicate/></where>]
		// [<orderby>],[<groupby>],[<having>] but only <source> element is obligated.
		// Without a <select> element all columns are selected with *.

		Element queryElement = getQueryRootElement();
		Element e = null;

		if (queryElement == null)
			throw new RetrieverXMLException( log.getMSGTranslation("2050106", null, new Object[]{"SQL-REQUEST"}));

		// Handle the <meta-data> tag if it exists.
		e = queryElement.getChild("meta-data");
		if (null != e)
		{
		  handleMetaData(e);
		}

		if ((e = queryElement.getChild("select")) != null)
			// There's SELECT clause so let's get it.
			xmlText = handleColumnElements(queryElement.getChild("select"), "SELECT");
		else
			// There's no SELECT clause, so all columns are selected.
			xmlText = "SELECT * ";
		if ((e = queryElement.getChild("source")) !=null)
			// There's FROM clause so let's get it.
			xmlText = xmlText + handleObjectElements(queryElement.getChild("source"), "FROM");
		else
			throw new RetrieverXMLException(log.getMSGTranslation("2050107", null, new Object[]{"source"}));

		if ((e = queryElement.getChild("where")) != null)
			// There's WHERE clause so let's get it.
			xmlText = xmlText + handlePredicateElements(e, "WHERE");

		if ((e = queryElement.getChild("groupby")) != null)
			// There's GROUP BY clause so let's get it.
			xmlText = xmlText + handleColumnElements(e, "GROUP BY");

		if ((e = queryElement.getChild("having")) != null)
			// There's HAVING clause so let's get it.
			xmlText = xmlText + handlePredicateElements(e, "HAVING");

		if ((e = queryElement.getChild("orderby")) != null)
			// There's ORDER BY clause so let's get it.
			xmlText = xmlText + handleColumnElements(e, "ORDER BY");

		List<Element> bindVarsList = XmlUtility.getChildren(queryElement, "bind-variable");
		setQueryText(xmlText, bindVarsList);

		// bind the request's variables to the '?' marks of its data
		for (Element bindVar : bindVarsList)
		{
			try
			{
				DBUtilities.addVarToStatement(getPoolType(), (PreparedStatement) getStatement(),
					Integer.parseInt(bindVar.getAttributeValue("id")), bindVar.getAttributeValue("value"),
					EnhancedString.upper(bindVar.getAttributeValue("type")));
			}
			catch (SQLException sqlE)
			{
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050108", null, null), bindVar), sqlE);
			}
		}
	}
	
	/**
	 * be used to handle an element containing <COLUMN> elements
	 * working for XML like (and ex):
	 * <SELECT>
	 * <COLUMN/>
	 * <COLUMN/>
	 * <COLUMN/>
	 * </SELECT>
	 * This context is good for the SELECT, GROUP BY and ORDER BY clauses.  
	 * @param parent - the element containing the <column> elements.
	 * @param initial - the initial word (i.e. SELECT, DISTINCT)
	 * @throws RetrieverException - if creation fails.
	 */
	private String handleColumnElements(Element parent, String initial) throws RetrieverException
	{
		List<Element> list = null;
		if (initial.equals("ORDER BY"))
			// the orderby clause holds <column-order> elements instead of <column> elements
			list = XmlUtility.getChildren(parent, "column-order");
		else
			list = XmlUtility.getChildren(parent, "column");
		if (list.size() == 0)
			throw new RetrieverXMLException(log.getMSGTranslation("2050134", null, new Object[]{initial, "column", queryId }));

		xmlText = initial + " ";
		int itemCounter = 0;
		String value = null;
		Element listElement = null;

		for (itemCounter = 0; itemCounter < list.size(); itemCounter++)
		{
			listElement = list.get(itemCounter);
			if ((value = listElement.getAttributeValue("function")) != null)
			xmlText = xmlText + value + " (";
			if ((value = listElement.getAttributeValue("name")) != null)
				xmlText = xmlText + value;
			else
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "name", queryId }), listElement));
			if ((value = listElement.getAttributeValue("function")) != null)
				xmlText = xmlText + ")";
			if ((value = listElement.getAttributeValue("alias")) != null)
				xmlText = xmlText + " as " + value;
			if ((value = listElement.getAttributeValue("order-type")) != null)
				xmlText = xmlText + " " + value + " ";

			if (itemCounter < list.size() - 1) xmlText = xmlText + ",";
		}
		xmlText = xmlText + " ";
		return xmlText;
	}
	
	/**
	 * be used to handle an element containing PREICAT elements
	 * working for XML like (and ex):
	 * <parent>
	 * <PRDICATE/>
	 * <PRDICATE/>
	 * ...
	 * <PRDICATE/>
	 * </parent>
	 * This context is good for the WHERE and HAVING clauses.  
	 * @param parent - the element containing the <predicate> elements.
	 * @param initial - the initial word (i.e. WHERE, HAVING)
	 * @throws RetrieverException - if creation fails.
	 */
	private String handlePredicateElements(Element parent, String initial) throws RetrieverException
	{
		List<Element> list = XmlUtility.getChildren(parent, "predicate");
		if (list.size() == 0)
			return " ";
		if (list.size() > 0)
		{
			xmlText = initial + " ";
			int itemCounter = 0;
			String value = null;
			Element listElement = null;
			Element element = null; 

			for (itemCounter = 0; itemCounter < list.size(); itemCounter++)
			{
				listElement = list.get(itemCounter);

				if (null == (element = listElement.getChild("first-arg")))
					throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "first-arg", queryId }), listElement));
				else
					xmlText = xmlText + handleArgument(element) + " ";

				if (null == (element = listElement.getChild("operator")))
					throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "operator", queryId }), listElement));
				else
				{
					if ((value = element.getText()) != null)
					{
						if (DBUtilities.transformOperator(value) == null)
							throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "operator", queryId }), listElement));
						else
							xmlText = xmlText + DBUtilities.transformOperator(value) + " ";
					}
				}

				if (null == (element = listElement.getChild("second-arg")))
					throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "second-arg", queryId }), listElement));
				else
					xmlText = xmlText + handleArgument(element) + " ";
				if (itemCounter < list.size() - 1)
				{
					if ((element = listElement.getChild("next-condition")) == null)
						throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050134", null, new Object[]{initial, "next-condition", queryId }), listElement));
					else
						xmlText = xmlText + element.getText() + " ";
				}
			}
		}
		xmlText = xmlText + " ";
		return xmlText;
	}	
		
	/**
	 * used to handle a first-arg or second-arg objects withing the
	 * where for the having clauses.
	 * working for XML like (and ex):
	 * <arg arg-type="COLUMN">
	 * <column name="table.column"/>
	 * or:
	 * <arg arg-type="VALUE">
	 * <data>data</data>
	 * or:
	 * <arg arg-type="LIST">
	 * <data>data</data>
	 * ...
	 * <data>data[n]</data>
	 * or:
	 * <arg arg-type="BETWEEN">
	 * <high-val>data</high-val>
	 * <low-val>data</low-val>
	 * </arg>
	 * @param arg - the element containing the arg-type
	 * @throws RetrieverXMLException - if creation fails.
	 */
	private String handleArgument(Element arg) throws RetrieverXMLException
	{
		String value = arg.getAttributeValue("arg-type");
		if (null == value)
			throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050135", null, new Object[]{queryId }), arg));
		else if (value.equalsIgnoreCase("VALUE"))
		{
			Element e = arg.getChild("data");
			if (null == e)
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050136", null, new Object[]{"data", "value", queryId }), arg));
			else
				return e.getText();
		}
		else if (value.equalsIgnoreCase("COLUMN"))
		{
			Element e = arg.getChild("column");
			if (null == e)
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050136", null, new Object[]{"column", "column", queryId }), arg));
			else
				return e.getAttributeValue("name");
		}
		else if (value.equalsIgnoreCase("LIST"))
		{
			List<Element> elements = XmlUtility.getChildren(arg, "data");
			String list = "( ";
			for (int counter = 0; counter < elements.size(); counter++)
			{
				list = list + elements.get(counter).getText();
				if (counter < elements.size() - 1)
					list = list + ",";
			}
			list = list + ")";
			return list;
		}
		else if (value.equalsIgnoreCase("BETWEEN"))
		{
			Element hiVal = arg.getChild("high-val");
			Element lowVal = arg.getChild("low-val");
			if (null == hiVal || null == lowVal)
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050137", null, new Object[]{queryId }), arg));
			else
			{
				String between = lowVal.getText();
				between = between + " AND ";
				between = between + hiVal.getText();
				return between;
			}
		}
		else
			throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050138", null, new Object[]{queryId }), arg));
	}

	/**
	 * be used to handle an element containing <OBJECT> elements
	 * working for XML like (and ex):
	 * <FROM>
	 * <OBJECT/>
	 * <OBJECT/>
	 * </FROM>
	 * This context is good for the FROM only.  
	 * @param parent - the element containing the <object> elements.
	 * @param initial - the initial word (i.e. FROM)
	 * @throws RetrieverException - if creation fails.
	 */
	private String handleObjectElements(Element parent, String initial) throws RetrieverException
	{
		List<Element>list = XmlUtility.getChildren(parent, "object");
		if (list.size() == 0)
			throw new RetrieverXMLException(log.getMSGTranslation("2050139", null, new Object[]{initial, "object", queryId }));

		xmlText = initial + " ";
		int itemCounter = 0;
		String value = null;
		Element listElement = null;

		for (itemCounter = 0; itemCounter < list.size(); itemCounter++)
		{
			listElement = list.get(itemCounter);
			if ((value = listElement.getAttributeValue("name")) != null)
				xmlText = xmlText + value + " " ;
			else
				throw new RetrieverXMLException(RetrieverXMLException.toMessage(log.getMSGTranslation("2050139", null, new Object[]{initial, "name", queryId }), listElement));
			if (itemCounter < list.size() - 1)
				xmlText = xmlText + ",";
		}
		xmlText = xmlText + " ";
		return xmlText;
	}
}
