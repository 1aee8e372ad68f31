package com.sydalia.shared.retriever;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * PredefinedQuery is a query class that handles the pre-defined queries
 *
 */
public class PredefinedQuery extends BaseSqlQuery {

	private static final String QUERY = "query";

	/**
	* The name of the predefined query as specified by the attributes
	* of the request.
	*/
	private String m_queryName = null;

	/**
	* The section name of the predefined query as specified by the attributes
	* of the request.
	*/
	private String m_sectionName = null;

	/**
	* The version name of the predefined query as specified by the attributes
	* of the request.
	*/
	private String m_versionName = null;

	/**
	* The name of the file in which this predefined query is stored.
	*/
	private String m_fileName = null;

	/**
	 * PredefinedQuery constructor based on the XML request to use for initialization
	 *
	 * @param queryRootElement
	 * @param queryConnection
	 * @param connectionPoolName name set to symbolic name associated with QueryConnection
	 * @param os the output stream to be used for the reply
	 * @param types
	 * @param poolType the type identifying the DBMS that this query is to run against
	 * @param poolVersion the version identifying the DBMS that this query is to run against
	 * @throws RetrieverException
	 */
	public PredefinedQuery(Element queryRootElement, Connection queryConnection, String connectionPoolName,
		OutputStream os, String types, String poolType, String poolVersion)
			throws RetrieverException {

		super(queryRootElement, queryConnection, connectionPoolName, os, types, poolType, poolVersion);

		// Failures are not thrown to the caller. They are written as an XML error reply and marked
		// as sent. Runtime exceptions are reported under message 2050105.
		try {
			//initialize query properties
			prepareSQLText();

			// log query information
			logProperties(Level.FINE,false);
		}
		catch( RetrieverException re) {
			XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE,
				re.toString(), re);
			setWasReplySent(true);
		}
		catch( RuntimeException rte) {
			RetrieverException re = new RetrieverException(logger.getMSGTranslation("2050105",null,null), rte);
			XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE,	re.toString(), re);
			setWasReplySent(true);
		}

	}

	/**
	 * Get all necessary parameters from the input XML query document and construct the SQL query from
	 * sql text and parameters of the predefined query.  Set the query text to statement to be executed
	 * against the DBMS.
	 *
	 * @throws RetrieverException if any exception occurred
	 */
	@Override
	public void prepareSQLText() throws RetrieverException {

		Element queryElement = getQueryRootElement();
		Element fileQueryElement = null;
		// query text from definition in file
		String text = null;
		// query text with input parameters injected
		String newText = null;
		// query text with all parameters and aliases injected
		String finalText = null;
		String queryType = null;
		List<Element> parameters = null;
		List<Element> aliasList = new ArrayList<Element>();

		if (queryElement == null) {
			throw new RetrieverXMLException(
				logger.getMSGTranslation("2050107",null,new Object[]{"predefined-request"}));
		}

		if (null != queryElement.getAttribute("name")) {
			m_queryName = queryElement.getAttribute("name").getValue();
			errorInformationProps.setProperty("query name ", m_queryName);
		}
		if (null != queryElement.getAttribute("section")) {
			m_sectionName = queryElement.getAttribute("section").getValue();
			errorInformationProps.setProperty("section name ", m_sectionName);
		}
		if (null != queryElement.getAttribute("version")) {
			m_versionName = queryElement.getAttribute("version").getValue();
			errorInformationProps.setProperty("version name ", m_versionName);
		}
		if (null != queryElement.getAttribute("file-name")) {
			m_fileName = queryElement.getAttribute("file-name").getValue();
			errorInformationProps.setProperty("file name ", m_fileName);
		}
		// without an explicit section, use the connection pool type and version
		if (null == m_sectionName) {
			m_sectionName = getPoolType();
			m_versionName = getPoolVersion();
		}

		//***********************
		//* search for the query
		//*
		fileQueryElement = findQueryInFile(m_fileName,m_sectionName,m_versionName,m_queryName);

		if (fileQueryElement == null) {
			throw new RetrieverXMLException(RetrieverXMLException.toMessage(
				logger.getMSGTranslation("2050110",null,null),queryElement));
		}

		queryType = fileQueryElement.getAttribute("type").getValue();

		Element e = fileQueryElement.getChild("meta-data");
		if (e != null) {
			// The file's meta-data is handled first and the request's meta-data second.
			handleMetaData(e);
		}
		e = queryElement.getChild("meta-data");
		if (e != null) {
			handleMetaData(e);
		}
		text = fileQueryElement.getChild("query-text").getAttributeValue("value");
		if (text == null) {
			throw new RetrieverXMLException(RetrieverXMLException.toMessage(
				logger.getMSGTranslation("2050107",null,new Object[]{"query-text"}),fileQueryElement));
		}

		//***************************************
		//* parameter substitution
		//*
		parameters = XmlUtility.getChildren(queryElement, "parameter");

		// Must run before replacePredefinedParameters, because request parameters are matched only
		// in their ~name~ form.
		modifyParams(parameters);

		newText = replacePredefinedParameters(text, parameters);//replace parameters

		//***************************************
		//* alias creation
		//*
		if (queryType.equalsIgnoreCase(QUERY)) {
			//add parameters from alias elements:
			addAliasesToAliasList(aliasList,XmlUtility.getChildren(fileQueryElement,"alias"),parameters);
			// Select-list aliases are taken from newText, after request parameters have been
			// substituted. They are appended after the file's explicit aliases, so explicit
			// aliases are replaced first.
			addSelectListToAliasList(newText,aliasList);
			finalText = replacePredefinedParameters(newText,aliasList);
		} else {
			finalText = newText;
		}

		//***************************************
		//* bind register
		//*
		List<Element> bindVarsList = XmlUtility.getChildren(queryElement, "bind-variable");
		// pre-query
		Element preQueryElement = fileQueryElement.getChild("pre-query-text");
		// Must run before setQueryText and addBindVariables, because processPreQuery removes and
		// renumbers entries of bindVarsList in place.
		if(preQueryElement != null) {
			processPreQuery(preQueryElement, parameters, aliasList, bindVarsList);
		}
		setQueryText(finalText, bindVarsList);
		addBindVariables(getStatement(),bindVarsList);
	}

	/**
	 * Extract all necessary parameters from element containing pre-query for the predefined query,
	 * construct the pre-query using parameters and aliases, parse bind-variables and
	 * execute pre-queries.
	 * @param preQueryElement
	 * @param parameters
	 * @param aliasList
	 * @param bindVarsList
	 * @throws RetrieverException
	 */
	private void processPreQuery( Element preQueryElement, List<Element> parameters,
		List<Element> aliasList, List<Element> bindVarsList) throws RetrieverException {
		String preQueryText = preQueryElement.getAttributeValue("value");
		String preQueryBVs = preQueryElement.getAttributeValue("bind-variables");
		if(preQueryText == null || preQueryBVs == null) {
			throw new RetrieverXMLException(RetrieverXMLException.toMessage(
				logger.getMSGTranslation("2050107",null,new Object[]{"pre-query-text"}),
				preQueryElement.getParentElement()));
		}
		// The first pqBindVars bind variables (ids 1 to pqBindVars) belong to the pre-query. They
		// are removed from bindVarsList, and every later id is shifted down so the main query
		// numbers its own variables from 1. With pqBindVars = 2, ids 1 and 2 go to the pre-query
		// and id 5 becomes 3. A non-numeric count or id throws NumberFormatException. A negative
		// count makes the ArrayList constructor throw IllegalArgumentException.
		int pqBindVars = Integer.parseInt(preQueryBVs);
		ArrayList<Element> pqBindVarList = new ArrayList<Element>(pqBindVars);
		if(pqBindVars > 0) {
			for(Iterator<Element> bvIterator = bindVarsList.iterator();bvIterator.hasNext();) {
				Element bindVarElement = bvIterator.next();
				int bindVarId = Integer.parseInt(bindVarElement.getAttributeValue("id"));
				if(bindVarId <= pqBindVars) {
					bvIterator.remove();
					pqBindVarList.add(bindVarElement);
				} else {
					bindVarId -= pqBindVars;
					bindVarElement.setAttribute("id", Integer.toString(bindVarId));
				}
			}
		}

		String modifiedText = replacePredefinedParameters(preQueryText,parameters);
		String finalPqText = replacePredefinedParameters(modifiedText,aliasList);

		// execute pre-query
        int timeOut = getQueryTimeout();
        PreparedStatement pqStmt = null;
        try {
            // The query connection must be a ConnectionTimestamp, or the cast throws
            // ClassCastException. Autocommit is turned off so the pre-query update is not
            // committed by itself, and setCommitRequired is called so a commit follows later.
            ConnectionTimestamp conn = (ConnectionTimestamp) getQueryConnection();
            conn.setActivatePres(true);
            conn.setAutoCommit(false);
            setCommitRequired();

            pqStmt = conn.prepareStatement(finalPqText);
            // Only timeouts from 0 to 2147482 seconds are passed to the statement. Any other value
            // leaves the driver's default in place.
            if((timeOut > -1) && (timeOut < 2147483)) {
                pqStmt.setQueryTimeout(timeOut);
            }
            // add bind-variables
            addBindVariables(pqStmt,pqBindVarList);
            pqStmt.executeUpdate();
        } catch (SQLException se) {
            throw new RetrieverJDBCException(
                RetrieverJDBCException.toMessage("2050095",
                    queryId, finalPqText,m_queryName,m_fileName) + " Reason: " + se.getMessage(),se);
        } finally {
            // Close failures are swallowed so they never replace the SQLException being thrown.
            if(pqStmt != null)
                try {pqStmt.close();}catch(Exception e){}
        }
	}

	/**
	 * Replace predefined parameters in the text
	 *
	 * @param text
	 * @param paramList
	 * @return the search text modified by adding parameters in paramList
	 * @throws RetrieverException
	 */
	public String replacePredefinedParameters(String text,List<Element> paramList) throws RetrieverException {

		//if no special characters found, return original text
		if( text.indexOf("~") == -1 && text.indexOf("!") == -1 && text.indexOf("#") == -1)
			return text;

		String paramName = null;
		String paramValue = "";
		Element listElement = null;
		int paramCounter = 0;
		int paramListSize = paramList.size();

		//replace '~attr~' with value
		while (paramCounter < paramListSize){
			listElement = paramList.get(paramCounter);
			paramName = listElement.getAttributeValue("name");
			paramValue = listElement.getAttributeValue("value");
			// A parameter whose value equals its name is skipped and logged. A parameter without a
			// name throws NullPointerException.
			if (paramName.equals(paramValue)) {
				// substituting a parameter with itself is ignored
				logger.config("2050111",null,new Object[]{paramName});
				paramCounter++;
				continue;
			}
			EnhancedString enhancedText = new EnhancedString(text);
			text = enhancedText.replaceAllIgnoreCase(paramName, paramValue);
			paramCounter++;
		}

		//if no special characters remain, return the replaced text
		if( text.indexOf("~") == -1 && text.indexOf("!") == -1 && text.indexOf("#") == -1)
			return text;

		//need to replace again for the case that replacing attrs may contain attr
		paramCounter = 0;
		while (paramCounter < paramListSize){
			listElement = paramList.get(paramCounter);
			paramName = listElement.getAttributeValue("name");
			paramValue = listElement.getAttributeValue("value");
			if (paramName.equals(paramValue)) {
				// substituting a parameter with itself is ignored
				logger.config("2050111",null,new Object[]{paramName});
				paramCounter++;
				continue;
			}
			EnhancedString enhancedText = new EnhancedString(text);
			text = enhancedText.replaceAllIgnoreCase(paramName, paramValue);
			paramCounter++;
		}

		return text;
	}

	/**
	 * Add bind variables to the Statement
	 *
	 * @param pstmt
	 * @param varsList
	 * @throws RetrieverException
	 */
	public void addBindVariables(Statement pstmt, List<Element> varsList) throws RetrieverException{
		int varsCounter = 0;
		Element listElement = null;
		Integer varID = null;
		String varValue = null;
		String varType = null;

		while (varsCounter < varsList.size()) {
			listElement = varsList.get(varsCounter);
			// The id is used directly as the JDBC parameter index, starting at 1, and the type is
			// upper-cased before use. pstmt must be a PreparedStatement.
			varID = Integer.valueOf(listElement.getAttributeValue("id"));
			varValue = listElement.getAttributeValue("value");
			varType = listElement.getAttributeValue("type");
			errorInformationProps.setProperty( "bindvar " + varID, "val:" + varValue + " type:" + varType );
			try{
				DBUtilities.addVarToStatement(getPoolType(),(PreparedStatement)pstmt, varID.intValue(), varValue, EnhancedString.upper(varType));
			}
			catch (SQLException sqlE) {
				logger.info(getQueryText()+" varID: "+varID+" varValue: "+varValue,sqlE);
                throw new RetrieverXMLException(
					RetrieverXMLException.toMessage(logger.getMSGTranslation("2050112", null,null),listElement),sqlE);
            }
			varsCounter++;
		}

	}

	/**
	* Locate the Element that represents the pre-defined query in the file loaded
	* for fileName. The sections named sectionName are searched first: a section
	* whose version includes versionName (or equals it, if the version cannot be
	* parsed) is preferred, then a section without a version, and finally the
	* 'common' element of the file.
	*
	* @param fileName the name of the file to searched
	* @param sectionName the name of the section which may be searched
	* @param versionName the version used to select among sections with a version attribute
	* @param queryName the name of the query for which the search is being made.
	* @return If the query is found the Element representing the query, otherwise null.
	* @throws RetrieverException if the file does not exist
	*/

	public Element findQueryInFile(String fileName, String sectionName, String versionName,
		String queryName) throws RetrieverException {
		Element queryElement = null;	//the element representing the query found
		Element fileRootElement = null; //the root element representing the file containing the query
		Element sectionElement = null;		//the versioned section matching versionName
		Element sectionElementNoVer = null;		//the section without a version attribute
		PredefinedQueriesLoader pql = null;
		int counter = 0;

		pql = PredefinedQueriesLoader.getInstance();
		fileRootElement = pql.getElement(fileName);
		if(null == fileRootElement) {
			throw new RetrieverXMLException(
			logger.getMSGTranslation("2050113",null,new Object[]{fileName}));
		}

		//****************************
		//* get section
		//*
		List<Element> sectionList = XmlUtility.getChildren(fileRootElement, sectionName);
		Element e = null;
		// When several sections match, the last one in document order wins. A version that cannot
		// be parsed falls back to an exact string comparison.
		for (counter = 0; counter < sectionList.size();counter++) {
			e = sectionList.get(counter);
			String queryVersion = e.getAttributeValue("version");
			if (queryVersion == null) {
				sectionElementNoVer = e;
			} else {
				try {
					MultiLevelVersion mlv = new MultiLevelVersion(queryVersion);
					MultiLevelVersion mlv2 = new MultiLevelVersion(versionName);
					if (mlv.includes(mlv2)) {
						sectionElement = e;
					}
				} catch (InvalidVersionException exp) {
					logger.warning("Invalid version",exp);
					if (queryVersion.equals(versionName)) {
						sectionElement = e;
					}
				}
			}
		}

		// Search order: the matching versioned section, then the section without a version, then
		// the file's 'common' element.
		queryElement = findQueryInSection(sectionElement,queryName);
		if (queryElement == null) {
			queryElement = findQueryInSection(sectionElementNoVer,queryName);
		}
		if (queryElement == null) {
			queryElement = findQueryInSection(fileRootElement.getChild("common"),queryName);
		}
		return queryElement;
	}

	/**
	 * Locate the Element that represents the pre-defined query. The actual search is
	 * accomplished by looking at the name attribute of each of the 'predefined-query'
	 * children of the sectionElement.
	 *
	 * @param sectionElement
	 * @param queryName
	 * @return the Element representing the query, otherwise null if query Element is not found
	 */
	public Element findQueryInSection(Element sectionElement, String queryName) {
		List<Element> queriesList = null;			//all the predefined queries in the section
		Element queryElement = null;	//The predefined query
		int counter = 0;

		if (sectionElement == null) {
			return null;
		}

		//****************************
		//* get queries List
		//*
		queriesList = XmlUtility.getChildren(sectionElement, "predefined-query");
		// Returns the first query whose name matches. A predefined-query without a name attribute
		// throws NullPointerException.
		for( counter = 0; counter < queriesList.size() && null == queryElement; counter++) {
			queryElement = queriesList.get(counter);
			if( !queryElement.getAttributeValue("name").equals(queryName) )
				queryElement = null;
		}
		return queryElement;
	}

	/*
	* Add alias and parameter elements that result from the presence of a select
	* list in the query 'under construction' to the aliasList list.
	*
	* @param queryText search query text
	* @param aliasList List of elements to add alias and parameter elements to.
	*/
	private void addSelectListToAliasList(String queryText, List<Element> aliasList)
		throws RetrieverException {

		StringTokenizer strTok = null;
		//if there is a union then just check the first part
		int union = queryText.indexOf("union");
		int union2 = queryText.indexOf("UNION");
		if(union < 0 || (union2 > -1 && union2 < union))
			union = union2;
		if(union > 0)
			queryText = queryText.substring(0,union-1);

		//find location of 'SELECT'
		int selectLocation = queryText.indexOf("SELECT");
		int selectLocation2 = queryText.indexOf("select");
		if(selectLocation < 0)
			selectLocation = selectLocation2;
		else if(selectLocation2 > -1 && selectLocation2 < selectLocation)
			selectLocation = selectLocation2;

		//find location of the main 'FROM'
		int fromLocation = findMainFrom(queryText, 0);
		String partialText = null;

		//check formating
		if(fromLocation < selectLocation && fromLocation > 0 ) {
			// FROM key word before SELECT key word
			throw new RetrieverException (
				logger.getMSGTranslation("2050114",null,new Object[]{(queryText)}) );
		}
		else if(selectLocation >= 0 && fromLocation > selectLocation) {
			// Adding 6 skips the word SELECT. The character just before FROM is dropped as well.
			partialText = queryText.substring(selectLocation+6, fromLocation-1);
		}
		else if(selectLocation >= 0 && fromLocation < 0){
			partialText = queryText.substring(selectLocation+6);
		}
		else if(selectLocation < 0 && fromLocation < 0){
			return;
		}
		else {
			// FROM key word without SELECT key word
			throw new RetrieverException (logger.getMSGTranslation("2050115",null,new Object[]{(queryText)}) );
		}

		//now process partial text
		int location = -2;
		partialText = partialText.trim();
		int position = 1;

		//check for DISTINCT
		if(partialText.startsWith("DISTINCT") || partialText.startsWith("distinct"))
			partialText = partialText.substring(8);
		partialText = partialText.trim();

		// Each comma-separated item gets a 1-based position, matching JDBC column indexes. A comma
		// at index 0 ends the loop, because only a location greater than zero continues it.
		while ((location = findNextItemInSelectList(partialText)) > 0) {
			strTok = new StringTokenizer(partialText.substring(0,location));
			addTokenToList(strTok,aliasList,position);
			partialText = partialText.substring(location+1);
			position++;
		}
		strTok = new StringTokenizer(partialText);
		addTokenToList(strTok,aliasList,position);
	}

	/**
	* Find location of the FROM key word of the main query, outside quotes
	* and brackets
	*
	* @param text the query text to search
	* @param start the location to search from
	* @return the location of FROM, or -1 if there is none
	*/
	public static int findMainFrom(String text, int start) {
		int depth = 0;
		char quote = 0;
		// Only a FROM outside quotes and parentheses, and not part of a longer identifier, counts.
		// In "select (select x from y) z from t" the second FROM is returned. "from_date" and
		// "xfrom" never match.
		for (int i = Math.max(start, 0); i < text.length(); i++) {
			char ch = text.charAt(i);
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (depth == 0 && text.regionMatches(true, i, "FROM", 0, 4)
					&& (i == 0 || !Character.isJavaIdentifierPart(text.charAt(i - 1)))
					&& (i + 4 >= text.length() || !Character.isJavaIdentifierPart(text.charAt(i + 4)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	* Find location of next text item in select list
	*
	* @param text the list to search
	* @return the location of the next item
	*/
	private int findNextItemInSelectList(String text) {
		// Returns the first comma outside quotes, parentheses or curly brackets, or -1. In "f(a,
		// b) x, c" the comma inside f(...) is skipped and 9 is returned.
		int comaLocation = text.indexOf(",");
		if(comaLocation == -1)
			return comaLocation;
		int quoteLocation = text.indexOf("'");
		int dQuoteLocation = text.indexOf("\"");
		int bracketLocation = text.indexOf("(");
		int curlyBracketLocation = text.indexOf("{");

		while((comaLocation > quoteLocation && quoteLocation > -1) ||
			  (comaLocation > dQuoteLocation && dQuoteLocation > -1) ||
			  (comaLocation > curlyBracketLocation && curlyBracketLocation > -1) ||
			  (comaLocation > bracketLocation && bracketLocation > -1)) {

			if (comaLocation > quoteLocation && quoteLocation > -1) {
				quoteLocation = text.indexOf("'",quoteLocation + 1);

				if(quoteLocation > comaLocation) //comma in quote
					comaLocation = text.indexOf(",",comaLocation + 1);
				else if (quoteLocation > -1)
					quoteLocation = text.indexOf("'",quoteLocation + 1);

				if (comaLocation == -1) // error
					return comaLocation;
			}
			else if (comaLocation > dQuoteLocation && dQuoteLocation > -1){
				dQuoteLocation = text.indexOf("\"",dQuoteLocation + 1);
				if(dQuoteLocation > comaLocation) //comma in quote
					comaLocation = text.indexOf(",",comaLocation + 1);
				else if (dQuoteLocation > -1)
					dQuoteLocation = text.indexOf("\"",dQuoteLocation + 1);

				if (comaLocation == -1) // error
					return comaLocation;
			}
			else if (comaLocation > curlyBracketLocation && curlyBracketLocation > -1){
				curlyBracketLocation = text.indexOf("}",curlyBracketLocation + 1);
				if(curlyBracketLocation > comaLocation) //comma in curly brackets
					comaLocation = text.indexOf(",",comaLocation + 1);
				else if (curlyBracketLocation > -1)
					curlyBracketLocation = text.indexOf("{",curlyBracketLocation + 1);

				if (comaLocation == -1) // error
					return comaLocation;
			}
			else {
				bracketLocation = text.indexOf(")",bracketLocation + 1);
				if(bracketLocation > comaLocation) { //comma in brackets
					comaLocation = text.indexOf(",",bracketLocation + 1);
					bracketLocation = text.indexOf("(",bracketLocation + 1);
				}
				else if (bracketLocation > -1)
					bracketLocation = text.indexOf("(",bracketLocation + 1);

				if (comaLocation == -1) // error
					return comaLocation;
			}
		}

		return comaLocation;
	}

	/**
	* From the tokenizer create a consistent 'parameter' and 'alias' elements
	* representing the select item list element.
	* @param strTok tokenizer representing select list item
	* @param aliasList elements representing the select list item are added to aliasList
	* @param position the position of the token in the select list.
	*/
	private void addTokenToList(StringTokenizer strTok, List<Element> aliasList, int position) {
		// The first token is the column expression. A single following token is the alias, and an
		// optional AS before the alias is skipped. A quoted alias is rejoined across spaces and
		// its quotes are stripped, so count(*) AS "Row Count" gives alias Row Count. An empty item
		// throws NoSuchElementException.
		String colName = strTok.nextToken();
		String alias = null;
		String token = null;
		String c = null;

		if(1 == strTok.countTokens()) {
			alias = strTok.nextToken();
		}
		else if (strTok.countTokens() > 1){
			token = strTok.nextToken();
			if (token.equalsIgnoreCase("AS")) {
				token = strTok.nextToken();
			}
			if (token.startsWith("\"")) {
            	c = "\"";
                alias = token.substring(1);
        	}
			else if(token.startsWith("'")) {
				c= "'";
                alias = token.substring(1);
			}
			else {
				alias = token;
			}

			if(null != c) {
				boolean completed = false;
				while (strTok.countTokens() > 0 && !completed) {
					token = strTok.nextToken();
					alias = alias + " " + token;
					if (alias.endsWith(c)) {
						alias =	alias.substring(0,alias.length() - 1);
							completed = true;
					}
				}
				if (alias.endsWith(c)) {
					alias =	alias.substring(0,alias.length() - 1);
				}
			}
		}

		// Two entries per aliased item: #alias# is replaced by the item's position, and !alias! is
		// replaced by its column expression.
		if(null != alias){
			Element noE = new Element("parameter");
			noE.setAttribute("name", new String("#" + alias + "#"));
			noE.setAttribute("value", Integer.toString(position));
			aliasList.add(noE);

			String al = new String("!" + alias + "!");
			// No !alias! entry is made when the column text is already that marker, since it would
			// only replace the marker with itself.
			if(!al.equals(colName)) {
				Element nameE = new Element("parameter");
				nameE.setAttribute("name", al);
				nameE.setAttribute("value", colName);
				aliasList.add(nameE);
			}
		}
	}


	 /**
	 * Add elements in aliasElements to aliasList
	 * @param aliasList to add elements to.
	 * @param aliasElements elements to add to aliasList
	 * @param parameters to replace any referenced parameters 'in the value field for each element in elements'.
	 * @throws RetrieverException if an alias name or value is not valid
	 */
	private void addAliasesToAliasList(List<Element> aliasList, List<Element> aliasElements,List<Element> parameters)
		throws RetrieverException {

		Element aliasElement = null;
		Element addElement = null;
		String name = null;
		String value = null;

		if ( aliasElements.size() == 0 ) {
			return;
		}

		for (int counter = 0; counter < aliasElements.size();counter++) {
			aliasElement = aliasElements.get(counter);
			try {
				//add ! before and after alias if missing
				name = aliasElement.getAttributeValue("name").trim();
				if(!name.startsWith("!"))
					name = "!" + name +"!";
				value = replacePredefinedParameters(
					aliasElement.getAttributeValue("value"),parameters).trim();
			} catch(Exception exp) {
				logger.severe("Alias name and value are not valid.", exp);
				throw new RetrieverException(exp.getMessage(),exp);
			}
			addElement = new Element("parameter");
			addElement.setAttribute("name",name);
			addElement.setAttribute("value",value);
			aliasList.add(addElement);
		}
	}

	private void modifyParams(List<Element> parameters){
		//change "<parameter name='db_name'..."
  	    //to "<parameter name='~db_name~'..."
		Element param = null;
		String name = null;
		for (int counter = 0; counter < parameters.size();counter++) {
			param = parameters.get(counter);
			name = param.getAttributeValue("name");
			// Changes the request's elements in place. Names already starting with ~ are kept as
			// they are, and a missing name throws NullPointerException.
			if (!name.startsWith("~")) {
				param.removeAttribute("name");
				param.setAttribute("name", "~" + name + "~");
			}
		}
	}
}
