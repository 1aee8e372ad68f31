/*
 * Expands a collapsed tree node in a query result by running follow-up requests and appending
 * their rows to the result rowset. The constructor compares the expand node's id predicates with
 * the request's navigation predicates to set startingIndex, the next predicate still to be
 * consumed, and decides whether the first level lists entities or associations. expand then
 * alternates between entity and association requests. Each request is built from an XML template
 * read once per class from the product's conf folder, with global variables taken from the request
 * context and node variables taken from the previous level's first row. Each level's rows are
 * copied into the result with running row numbers, and affected-rows is updated at the end.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.ColumnInterface;
import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.Constants;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ExpandTreeNode
{
	/**
	 * Marks both ends of a template variable, as in !~filter!~; getVariables skips past it by its
	 * length of 2.
	 */
	private static final String		varSeparator				= "!~";
	/**
	 * Prefix of row-filled variables: getVariables turns !~CollapsedTreeItem.NAME!~ into NAME, and
	 * replaceNodeVariables reads the row child NAME.
	 */
	private static final String		collapsedNodeVar			= "CollapsedTreeItem.";
	private static final int		collapsedNodeVarLen			= collapsedNodeVar.length();
	/**
	 * SQL condition that matches no row, used as first-row-result once no predicate is left to
	 * turn into a condition.
	 */
	private static final String		dummyFirstRowCondition		= "1=0";
	/**
	 * Enables the associate request only while the expand node has at most one predicate.
	 */
	private static final String		allAssociations				= "all";

	private static XMLOutputter		xmlOutputter				= new XMLOutputter();

	/**
	 * Templates and their variable sets are shared by all instances and filled once by
	 * initRequests.
	 */
	private static String			associateListRequest		= null;
	private static String			entitieListRequest			= null;
	private static Set				associateListRequestVars	= null;
	private static Set				entitieListRequestVars		= null;

	private Element					expandElement				= null;
	private Element					requestElement				= null;
	private DBQueryReqHandler		reqHandler;
	/**
	 * Position in expandNodeIdPredicates of the next predicate to consume; -1 makes expand return
	 * at once. The constructor's match loop and retrieveEntities advance it.
	 */
	private int						startingIndex				= -1;
	private List					expandNodeIdPredicates		= null; // List of JDOM Elements: predicate (w/ attribute key).
	private List					expandSettingsList			= null; // List of children of the "settings" node.
	/**
	 * True when the next level to fetch is entities; expand flips it after each level that returns
	 * rows.
	 */
	private boolean					getEntities					= false;
	/**
	 * Next rownum for addRowsToResult; starts at the original result's row count.
	 */
	private int						nextRowNum					= 0;
	private FPDictionary			pwDict						= FPDictionary.getDictionary();
	/**
	 * Lets expand keep requesting levels after all predicates are used, with the associate value
	 * or the dummy condition.
	 */
	private boolean					associateFlag				= false;
	private String					associate					= null;
	/**
	 * Set when a predicate keyed "associate" names the association. It keeps the associations'
	 * first row, suppresses the mismatch log and leaves HAS_CHILD untouched.
	 */
	private boolean					associationSelected			= false;
	
	private Logger					log;

	/**
	 * Returns the file's bytes as a string in the platform charset; on any failure it logs and
	 * returns the empty string, not null.
	 */
	private static String readFile2String(String fileName, Logger log)
	{
		FileInputStream fileInput = null;
		String content = "";
		try
		{
			fileInput = new FileInputStream(fileName);
			int available = fileInput.available();
			byte[] bytes = new byte[available];
			fileInput.read(bytes);
			content = new String(bytes);
		}
		catch (Throwable t)
		{
			log.config("-1", "Failed to read expand requests file ", null, t);
		}
		// Close is tried whether or not reading worked, and close errors are ignored.
		if (fileInput != null)
		{
			try
			{
				fileInput.close();
			}
			catch (Throwable t)
			{
			}
		}

		return content;
	}

	/**
	 * The null check makes loading happen once per class, so every later instance reuses the first
	 * caller's product folder. readFile2String never returns null.
	 */
	private static synchronized void initRequests(String productDir, Logger log)
	{
		if (associateListRequest == null)
		{
			associateListRequest = readFile2String("products/"+productDir+"/conf/associateListRequest.xml", log);
			entitieListRequest = readFile2String("products/"+productDir+"/conf/entitieListRequest.xml", log);
			associateListRequestVars = getVariables(associateListRequest);
			entitieListRequestVars = getVariables(entitieListRequest);
		}
	}

	/**
	 * Collects the names of prefixed variables between separator pairs. For "x
	 * !~CollapsedTreeItem.ID!~ y !~filter!~" the result is {ID}; filter is dropped because it
	 * lacks the prefix. Null input gives null.
	 */
	private static Set getVariables(String requestString)
	{
		if (requestString == null)
		{
			return null;
		}
		HashSet varSet = new HashSet();
		int pos = 0;
		int spos;
		int epos;
		String varName;
		while (pos != -1)
		{
			spos = requestString.indexOf(varSeparator, pos);
			if (spos == -1)
			{
				break;
			}
			// Searching from spos + 2 skips the opening separator itself; an unclosed separator
			// ends the scan.
			epos = requestString.indexOf(varSeparator, spos + 2);
			if (epos == -1)
			{
				break;
			}
			varName = requestString.substring(spos + 2, epos);
			if (varName.startsWith(collapsedNodeVar))
			{
				varName = varName.substring(collapsedNodeVarLen);
				varSet.add(varName);
			}
			pos = epos + 2;
		}

		return varSet;
	}

	/**
	 * Every later method depends on the startingIndex, getEntities and associateFlag values set
	 * here.
	 */
	public ExpandTreeNode(DBQueryReqHandler reqHandler, Element expandElement, Element requestElement)
	{
		this.log = reqHandler.getLogger();
		this.expandElement = expandElement;
		this.requestElement = requestElement;
		this.reqHandler = reqHandler;

		// Templates must be loaded before expand builds any request from them.
		initRequests( reqHandler.getProductFolder(), log );

		// Without a node child every field keeps its default and startingIndex stays -1, so expand
		// does nothing.
		Element expandNode = expandElement.getChild("node");
		if (expandNode != null)
		{
			expandNodeIdPredicates = expandNode.getChildren("predicate");
			List navigationIdList = requestElement.getChild("context").getChild("navigation").getChildren("predicate");
			// With no predicates startingIndex stays -1 unless the associate setting below raises
			// it to 0.
			if (expandNodeIdPredicates.size() != 0)
			{
				// Each navigation predicate must equal, by key and value, the node predicate at
				// the same position; getPredicate reads at startingIndex. With 2 navigation and 4
				// node predicates, a full match leaves startingIndex at 2, and any mismatch resets
				// it to -1.
				if (expandNodeIdPredicates.size() > navigationIdList.size())
				{
					startingIndex = 0;
					// Check that the expand node id predicates are matching
					// the navigation ones.
					for (Iterator navIter = navigationIdList.iterator(); navIter.hasNext();)
					{
						Element navPredicate = (Element) navIter.next();
						Element predicate = getPredicate(navPredicate.getAttributeValue("key"));
						if (predicate == null || !predicate.getChild("value").getText().equals(navPredicate.getChild("value").getText()))
						{
							startingIndex = -1;
							log.config("-1", "Expand node id doen't match the root node navigation id.", null);
							break;
						}
						startingIndex++;
					}
				}
				else
				{
					// The node is no deeper than the navigation, so no predicate remains and only
					// associateFlag can start expansion.
					startingIndex = expandNodeIdPredicates.size();
				}
			}
			String rootType = requestElement.getChild("referral").getChildText("entity");
			// An associate root means the first level below it lists entities.
			if (rootType.equals("associate"))
			{
				getEntities = true;
			}

			Element settingsElem = expandElement.getChild("settings");
			if (settingsElem != null)
			{
				expandSettingsList = settingsElem.getChildren();
			}
			
			// A defined associate (other than "all" on a deep node) enables the
			// associate request; expansion then starts at least at index 0.
			associate = expandElement.getChildText("associate");
			// Example: associate "all" with 2 node predicates leaves the flag off, and "all" with
			// 1 predicate sets it.
			if (associate != null && !associate.equals("undefined") && 
					!(associate.equals(allAssociations) && expandNodeIdPredicates.size() > 1) )
			{
				associateFlag = true;
				if( startingIndex == -1 )
					startingIndex = 0;
			}
		}
	}


	/**
	 * Does nothing for an empty result or when startingIndex is -1. Otherwise numOfRows is taken
	 * as the number of rows already present.
	 */
	public void expand(Element resultRowsetElement, int numOfRows)
	{
		if (numOfRows == 0)
			return;

		if( startingIndex == -1 )
			return;

		String associateListRequestString = replaceGlobalVariables(associateListRequest);
		String entitieListRequestString = replaceGlobalVariables(entitieListRequest);
		nextRowNum = numOfRows;
		Element expandRows;
		Element rowsetElement;
		boolean isRoot = true;

		rowsetElement = resultRowsetElement;
		// The first result row is the parent of the first level.
		Element row = (Element) rowsetElement.getChildren("row").get(0);
		
		// associateFlag is never cleared, so with it set the loop ends only through one of the
		// breaks.
		while ((startingIndex < expandNodeIdPredicates.size()) || associateFlag)
		{
			if (!isRoot)
			{
				// After the root, a level is fetched only when the previous level's first row is
				// flagged first-row 1.
				if (row != null && row.getChildText("first-row").equals("1"))
				{
					expandRows = null;
				}
				else
				{
					break;
				}
			}
			else
			{
				isRoot = false;
				expandRows = null;
			}
			if (getEntities)
			{
				expandRows = retrieveEntities(row, entitieListRequestString);
			}
			else
			{
				expandRows = retrieveAssociations(row, associateListRequestString);
			}
			if (expandRows != null)
			{
				// The first row just added becomes the parent whose values fill the next level's
				// node variables.
				row = addRowsToResult(resultRowsetElement, expandRows);
				rowsetElement = expandRows;
				getEntities = !getEntities;
			}
			else
			{
				// A level with no rows marks its parent as childless unless an association was
				// selected by predicate.
				if( !associationSelected )
					row.getChild("HAS_CHILD").setText("false");
				break;
			}
		}

		// Example: 10 original rows plus 3 added leaves nextRowNum at 13, which becomes
		// affected-rows.
		if (nextRowNum > numOfRows)
		{
			Element affectedRows = resultRowsetElement.getChild("rowset-info").getChild("affected-rows");
			affectedRows.setText(String.valueOf(nextRowNum));
		}
	}

	/**
	 * association-entity-id is a comma list of keys that must match the node predicates in order,
	 * each consuming one. For "A,B" with predicates A=1 and B=2 at the current position, the
	 * condition is A eq 1 and B eq 2, and startingIndex advances by 2.
	 */
	private Element retrieveEntities(Element row, String requestString)
	{
		if (entitieListRequest == null)
		{
			return null;
		}

		Element entitiesRowSet = null;
		// Once predicates are used up and associateFlag is set, the dummy condition is sent
		// instead.
		if (startingIndex < expandNodeIdPredicates.size() || !associateFlag)
		{
			String entityIdKeys = row.getChildText("association-entity-id");
			ArrayList firstRowConditionPredicate = new ArrayList();
			String firstRowCondition;
			String key;
			String value;
			Element predicate;
			Element valueEl;
			boolean addCdata = false;
			Content valueCont;
			ConditionExpression condExpr;
			StringTokenizer entityKeyTokens = new StringTokenizer(entityIdKeys, ",");
			while (entityKeyTokens.hasMoreTokens())
			{
				key = entityKeyTokens.nextToken();
				predicate = getPredicate(key);
				if (predicate == null)
				{
					if( !associationSelected )
						log.config("-1", "Cannot expand node, navigation doesn't match.", null);
					return null;
				}
				valueEl = predicate.getChild("value");
				valueCont = valueEl.getContent(0);
				// Only the last value decides addCdata, taken from its value element's first
				// content.
				addCdata = valueCont instanceof CDATA;
				value = valueCont.getValue();
				firstRowConditionPredicate.add(new ConditionEntity(key, "eq", value));
				startingIndex++;
			}

			condExpr = new ConditionExpression(firstRowConditionPredicate, "and", true);
			firstRowCondition = condExpr.getSqlString(false, ColumnInterface.WHERE_CLAUSE_CHECK, pwDict, "");
			entitiesRowSet = executeExpandRequest(row, requestString, entitieListRequestVars, firstRowCondition, addCdata);
		}
		else
		{
			entitiesRowSet = executeExpandRequest(row, requestString, entitieListRequestVars, dummyFirstRowCondition, false);
		}

		boolean hasMoreRows = false;
		if (entitiesRowSet != null)
		{
			hasMoreRows = (Boolean.valueOf(entitiesRowSet.getChild("rowset-info").getChildText("more-rows"))).booleanValue();
		}
		// A null rowset also counts as having no more rows, so the parent row's display columns
		// are reset in that case too.
		if (!hasMoreRows)
		{
			row.getChild("top-n").setText("");
			row.getChild("delimiter0").setText("");
			row.getChild("delimiter1").setText("4");
		}

		return entitiesRowSet;
	}

	/**
	 * Does not advance startingIndex; it reads the current predicate whatever its key.
	 */
	private Element retrieveAssociations(Element row, String requestString)
	{
		Element associationsRowSet = null;

		if (associateListRequest == null)
		{
			return null;
		}

		if (startingIndex < expandNodeIdPredicates.size() || !associateFlag)
		{
			Element predicate = getPredicate(null);
			if (predicate == null)
			{
				return null;
			}
			String key = predicate.getAttributeValue("key");
			// For an associate predicate the condition argument is the predicate's value,
			// otherwise its key.
			if( key.equals("associate") )
			{
				key = predicate.getChildText("value");
				associationSelected = true;
			}

			associationsRowSet = executeExpandRequest(row, requestString, associateListRequestVars, key, false);
		}
		else
		{
			associationsRowSet = executeExpandRequest(row, requestString, associateListRequestVars, associate, false);
		}

		if (associationsRowSet != null)
		{
			Element associationRow;
			List associationRows = associationsRowSet.getChildren("row");
			// executeExpandRequest returns null when there is no data, so a non-null rowset has at
			// least one row to read here.
			int startIdx = (!associationSelected && ((Element) associationRows.get(0)).getChildText("first-row").equals("1")) ? 1 : 0;
			// Clear the display columns of the association rows, skipping a
			// leading first-row unless an association was selected.
			for (; startIdx < associationRows.size(); startIdx++)
			{
				associationRow = (Element) associationRows.get(startIdx);
				associationRow.getChild("top-n").setText("");
				associationRow.getChild("delimiter0").setText("");
				associationRow.getChild("delimiter1").setText("");
				associationRow.getChild("delimiter2").setText("");
				associationRow.getChild("sort-column-decode").setText("");
			}
		}

		return associationsRowSet;
	}

	/**
	 * Fills node variables, parses the template, resolves select/case, then builds and runs the
	 * query. It checks the error code on the rowsets root and on its first rowset. Any failure or
	 * empty data is logged and gives null.
	 */
	private Element executeExpandRequest(Element row, String requestString, Set requestVars, String firstRowCondition, boolean addCDATA)
	{
		Element request;
		QueryRequestProcessor reqProcessor;
		RequestParser reqParser;
		try
		{
			request = replaceNodeVariables(requestString, requestVars, row, addCDATA);
			resolveSelectCase(request);

			reqParser = new RequestParser(request, log);
			reqProcessor = new QueryRequestProcessor(reqHandler, reqParser);

			// The condition string reaches the query as the variable first-row-result.
			reqProcessor.setQueryVariable("first-row-result", firstRowCondition);
			HashMap queryBuilderHash = new HashMap();
			QueriesBuilder qb = reqProcessor.process(queryBuilderHash, true);

			Document resultDoc = qb.runRequestInFocal();
			Element rowsetsElement = resultDoc.getRootElement();
			XMLErrorElement error = new XMLErrorElement(rowsetsElement);
			if (error.errorCode() != Constants.ERR_SUCCESS)
			{
				log.config("5500809", "Shared Retriever Internal Error: failed to execute database query.", null, new Object[] { new Integer(error.errorCode()), error.description(),
						error.extCode(), error.extDescription() });
				return null;
			}
			Element rowsetElement = rowsetsElement.getChild("rowset");
			error = new XMLErrorElement(rowsetElement);
			if (error.errorCode() != Constants.ERR_SUCCESS)
			{
				log.config("5500809", "Shared Retriever Internal Error: failed to execute database query.", null, new Object[] { new Integer(error.errorCode()), error.description(),
						error.extCode(), error.extDescription() });
				return null;
			}
			// postProcess is called on the whole rowsets element before isNoDataRetrieved is
			// asked.
			reqProcessor.postProcess(rowsetsElement);
			if (!reqProcessor.isNoDataRetrieved())
			{
				return rowsetElement;
			}
			else
			{
				log.fine("Cannot expand tree context, no data found");
				return null;
			}
		}
		catch (Throwable e)
		{
			log.config("-1", "Failed to perform expand request.", null, e);
		}
		return null;
	}

	/**
	 * A null requiredKey accepts whatever key sits at startingIndex. Otherwise the key must match
	 * or the result is null. startingIndex must be a valid index.
	 */
	private Element getPredicate(String requiredKey)
	{
		Element predicate = (Element) expandNodeIdPredicates.get(startingIndex);
		String key = predicate.getAttributeValue("key");
		if( requiredKey != null && !requiredKey.equals(key))
			return null;
		return predicate;
	}

	/**
	 * Time-frame and filter content go in as serialized XML markup, while app-tier-id and each
	 * settings child's text go in escaped. A settings child named X fills !~X!~.
	 */
	private String replaceGlobalVariables(String requestString)
	{
		StringBuffer requestStringBuffer = new StringBuffer(requestString);

		Element context = requestElement.getChild("context");
		String timeframe = xmlOutputter.outputString(context.getChild("time-frame").getContent());
		replaceAll(requestStringBuffer, "!~timeFrame!~", timeframe);
		String filter = xmlOutputter.outputString(context.getChild("filter").getContent());
		replaceAll(requestStringBuffer, "!~filter!~", filter);
		String apptier = context.getChildText("app-tier-id");
		replaceAll(requestStringBuffer, "!~apptierID!~", escapeXml(apptier));
		
		if( expandSettingsList != null )
		{
			Element settingParam;
			Iterator si = expandSettingsList.iterator();
			while( si.hasNext() )
			{
				settingParam = (Element) si.next();
				replaceAll(requestStringBuffer, "!~"+settingParam.getName()+"!~", escapeXml(settingParam.getText()) );
			}
		}

		return requestStringBuffer.toString();
	}

	/**
	 * add-cdata becomes "true" or "false", and each row variable becomes the escaped text of the
	 * row's child of that name. The result is parsed from UTF-8 bytes with external entities,
	 * external DTD loading and entity expansion turned off. On a parse error it logs and returns
	 * null.
	 */
	private Element replaceNodeVariables(String requestString, Set variables, Element row, boolean addCdata)
	{
		StringBuffer requestStringBuffer = new StringBuffer(requestString);
		replaceAll(requestStringBuffer, "!~add-cdata!~", Boolean.toString(addCdata));
		String varName;
		String value;
		for (Iterator i = variables.iterator(); i.hasNext();)
		{
			varName = (String) i.next();
			value = row.getChildText(varName);
			replaceAll(requestStringBuffer, "!~CollapsedTreeItem." + varName + "!~", escapeXml(value));
		}

		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setExpandEntities(false);
			Document requestDoc = builder.build(new ByteArrayInputStream(requestStringBuffer.toString().getBytes("UTF-8")));
			return requestDoc.getRootElement();
		}
		catch (Throwable t)
		{
			log.config("-1", "Failed to build expand request.", null, t);
		}
		return null;
	}

	/**
	 * Each select child picks the first case with any attribute equal to its v1 attribute or to
	 * "default". For example, with v1="x", <case b="x"> matches before a later default case.
	 * Selects with no match disappear.
	 */
	private void resolveSelectCase(Element element)
	{
		List selectList = element.getChildren("select");
		while (selectList.size() > 0)
		{
			List[] matchContent = new List[selectList.size()];
			Element selectEl;
			String selectValue;
			Element caseEl;
			List caseList;
			List caseValues;
			Attribute caseValue;
			boolean match;
			String caseValText;
			Iterator ci;
			Iterator cvi;
			for (int i = 0; i < matchContent.length; i++)
			{
				selectEl = (Element) selectList.get(i);
				selectValue = selectEl.getAttributeValue("v1");
				caseList = selectEl.getChildren("case");
				for (ci = caseList.iterator(); ci.hasNext();)
				{
					caseEl = (Element) ci.next();
					caseValues = caseEl.getAttributes();
					match = false;
					for (cvi = caseValues.iterator(); cvi.hasNext();)
					{
						caseValue = (Attribute) cvi.next();
						caseValText = caseValue.getValue();
						if (caseValText.equals(selectValue) || caseValText.equals("default"))
						{
							match = true;
							break;
						}
					}
					if (match)
					{
						matchContent[i] = caseEl.cloneContent();
						break;
					}
				}
			}
			// The chosen content is appended at the end of the element, not where its select
			// stood. The loop repeats because that content may hold further selects, and then it
			// recurses into all children.
			element.removeChildren("select");
			for (int i = 0; i < matchContent.length; i++)
			{
				if (matchContent[i] != null)
					element.addContent(matchContent[i]);
			}
			selectList = element.getChildren("select");
		}

		List children = element.getChildren();
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			resolveSelectCase((Element) i.next());
		}
	}

	private static String escapeXml(String value)
	{
		// Null passes through unchanged.
		return value == null ? null : xmlOutputter.escapeAttributeEntities(value);
	}

	/**
	 * Rescans from the start after each replacement until no occurrence of key remains.
	 */
	private void replaceAll(StringBuffer sb, String key, String value)
	{
		int pos = sb.indexOf(key);
		while (pos != -1)
		{
			sb.replace(pos, pos + key.length(), value);
			pos = sb.indexOf(key);
		}
	}

	/**
	 * Only row elements are copied; rowset-info and other content are skipped. Example: with
	 * nextRowNum 10 and 3 rows, they get rownum 10, 11 and 12. The first copied row is returned,
	 * or null if there is none.
	 */
	private Element addRowsToResult(Element resultRowsetElement, Element expandRows)
	{
		List rows = expandRows.cloneContent();
		Element firstRow = null;
		for (Iterator i = rows.iterator(); i.hasNext();)
		{
			Content cont = (Content) i.next();
			if (cont instanceof Element)
			{
				Element elem = (Element) cont;
				if (elem.getName().equals("row"))
				{
					elem.setAttribute("rownum", String.valueOf(nextRowNum++));
					resultRowsetElement.addContent(elem);
					if (firstRow == null)
					{
						firstRow = elem;
					}
				}
			}
		}
		return firstRow;
	}
}
