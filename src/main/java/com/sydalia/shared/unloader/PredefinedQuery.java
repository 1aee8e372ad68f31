/*
 * Builds the SQL for a predefined request by finding a named query in a shared XML query file and
 * rewriting its text with the request's values. The constructor runs prepareSQLText. That method
 * reads the request attributes, picks the query by section and version, and applies meta-data from
 * the file and then from the request. It then substitutes ~name~ parameters and, for queries of
 * type "query", #alias# positions and !alias! column expressions taken from alias elements and the
 * select list. The finished text is stored with setQueryText, and the request's bind variables are
 * then set on the prepared statement.
 */
package com.sydalia.shared.unloader;

import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

class PredefinedQuery extends BaseSqlQuery {
	
	private static final String QUERY = "query";

	private String m_queryName = null;
	private String m_sectionName = null;
	private String m_versionName = null;
	private String m_fileName = null;
	
	/**
	 * Failures while preparing are not thrown. Each becomes an error element added to the output
	 * element, and the reply is marked as sent; runtime exceptions are wrapped in an
	 * UnloaderException first.
	 */
	public PredefinedQuery(Element queryRootElement, Connection queryConnection, Element outputElement,
			String connectionPoolName, OutputStream os, String types, RowsetWriter rw) throws UnloaderException {
		super(queryRootElement, queryConnection, outputElement, connectionPoolName, os, types, rw);

		try {
			prepareSQLText();
			logProperties(Level.FINE);
		} catch (UnloaderException re) {
			Element error = XMLCreateErrorMessage(this, ErrorCodesHolder.RETRIEVER_ERROR_CODE, re.toString(), re);
			addQuery(error, getOutputElement());
			setWasReplySent(true);
		} catch (RuntimeException rte) {
			Element error = XMLCreateErrorMessage(this, ErrorCodesHolder.RETRIEVER_ERROR_CODE, rte.toString(),
					new UnloaderException(logger.getMSGTranslation("2050105", null, null), rte));

			addQuery(error, getOutputElement());
			setWasReplySent(true);
		}
	}

	@Override
	public void prepareSQLText() throws UnloaderException {

		Element queryElement = getQueryRootElement();
		Element fileQueryElement = null;
		String text = null;
		String newText = null;
		String finalText = null;
		String queryType = null;
		List<Element> aliasList = new ArrayList<Element>(); // will use the parameters mechanism to be able to replace real column names with alias
		 
		if (queryElement == null) {
			throw new UnloaderXMLException(logger.getMSGTranslation("2050107", null, new Object[] { "predefined-request" }));
		}
	
		
		// get attributes
		if (null!=queryElement.getAttribute("name")) {
			m_queryName = queryElement.getAttribute("name").getValue();
			errorInformationProps.setProperty("query name ", m_queryName);
		}		
		
		if (null!=queryElement.getAttribute("section")) {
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

		// Without a section attribute, both section and version come from the connection pool,
		// replacing any version attribute the request gave.
		if (null == m_sectionName) {
			m_sectionName = getPoolType();
			m_versionName = getPoolVersion();
		}
		
		
		// Get the Query element from file
		fileQueryElement = FindQueryInFile(m_fileName, m_sectionName, m_versionName,
											m_queryName);
		
		if (fileQueryElement == null) {
			throw new UnloaderXMLException(UnloaderXMLException.toMessage(logger.getMSGTranslation("2050110", null, null), queryElement));
		}

		// fileQueryElement found. Get its type
		queryType = fileQueryElement.getAttribute("type").getValue();
		
		// set properties according to query element tags
		Element e = fileQueryElement.getChild("meta-data");
		// File meta-data is handled before the request's, so the request's settings are processed
		// last.
		if ((e != null)) {
			handleMetaData(e);
		}

		// get the meta data from the request child
		e = queryElement.getChild("meta-data");
		if (e != null) {
			handleMetaData(e);
		}

		// Get the query-text element
		text = fileQueryElement.getChild("query-text").getAttributeValue("value");
		if (text == null) {
			throw new UnloaderXMLException(UnloaderXMLException.toMessage(
				logger.getMSGTranslation("2050107", null, new Object[] { "query-text" }),
				fileQueryElement));
		}
		

		// get the parameters 
		List<Element> parameters = XmlUtility.getChildren(queryElement, "parameter");
		// The renaming is done on the parameter elements themselves, so the replacement below
		// matches the wrapped form.
		modifyParams(parameters); // surround all parameters with ~
		
		// replace parameters from request
		newText = replacePredefinedParameters(text, parameters);

		if (queryType.equalsIgnoreCase(QUERY)) {
			// File aliases are put ahead of select list entries. Because replacement restarts at
			// the head of the list, a file alias wins over a select list entry of the same name.
			addAliasesToAliasList (aliasList, XmlUtility.getChildren(fileQueryElement, "alias"), parameters);

			addSelectListToAliasList(newText, aliasList);		
			
			finalText = replacePredefinedParameters(newText, aliasList);
		} else {
			finalText = newText;
		}
		setQueryText(finalText);
		addBindVariables(getPreparedStatement(), XmlUtility.getChildren(queryElement, "bind-variable"));
		
	}

	/**
	 * Replaces the first occurrence of any listed name with its value, then starts over from the
	 * first entry, until no name is left in the text; earlier entries therefore take priority. For
	 * text "a=~x~ or b=~x~" and ~x~ with value 5, two passes give "a=5 or b=5". A value equal to
	 * its own name would never be used up, so it is rejected with an exception.
	 */
	public String replacePredefinedParameters(String text, List<Element> paramList)  throws UnloaderException{
		String paramName = null;
		String paramValue = "";
		int paramLength = 0;
		int paramIndex = 0;
		Element listElement = null;
		String newText = "";
		int paramCounter = 0;
		
		while(paramCounter < paramList.size()) {
			listElement =  paramList.get(paramCounter);
			paramName = listElement.getAttributeValue("name");			
			paramIndex = text.indexOf(paramName);
			if (paramIndex > -1) {
				paramValue = listElement.getAttributeValue("value");
				if (paramName.equals(paramValue)){
					throw new UnloaderException(logger.getMSGTranslation("2050111", null, new Object[] {paramName}));
				}
				paramLength = paramName.length();
				
				newText = text.substring(0, paramIndex) + paramValue + text.substring(paramIndex + paramLength);
				text =  newText;
				// Resetting the counter also expands values that themselves contain listed names.
				paramCounter = 0;
			}  else {
				paramCounter++;
			}
		}
		
		return text;
	}
	

	/**
	 * Each bind-variable needs an integer id, and its type is upper-cased; the section name is
	 * passed along with it. The details are recorded in errorInformationProps before setting, so
	 * error reports show them. An SQLException is rethrown with the offending element in the
	 * message.
	 */
	public void addBindVariables(PreparedStatement pstmt, List<Element> varsList) throws UnloaderException {
		int varsCounter = 0;
		Element listElement = null;
		Integer varID = null;
		String varValue = null;
		String varType = null;

		while(varsCounter < varsList.size()) {
			listElement = varsList.get(varsCounter);
				
			varID =
				Integer.valueOf(listElement.getAttributeValue("id"));
			varValue = listElement.getAttributeValue("value");
			varType =
				EnhancedString.upper(listElement.getAttributeValue("type"));
				
			errorInformationProps.setProperty("bindvar " + varID, " val:" + varValue + " type:" + varType);

			try {						
				DBUtilities.addVarToStatement(m_sectionName, pstmt, varID.intValue(), varValue, varType);
				varsCounter++;
			} catch (SQLException sqlE) {					
				throw new UnloaderXMLException(UnloaderXMLException.toMessage(logger
						.getMSGTranslation("2050112", null, null),
						listElement), sqlE);
			}
		}
	}
	

	/**
	 * Looks first in the section that matches the version, then in a section of that name with no
	 * version attribute, then in the file's "common" child, and returns the first match or null.
	 * When several sections share a name and version, the last one listed is used. The file itself
	 * must be loadable, or an exception is thrown.
	 */
	public Element FindQueryInFile ( String fileName, String sectionName, String versionName, String queryName) throws UnloaderException {
		Element queryElement = null;
		Element fileRootElement = null;
		Element sectionElement = null;
		Element sectionElementNoVer = null;

		PredefinedQueriesLoader pql = PredefinedQueriesLoader.getInstance();
		fileRootElement = pql.getElement(fileName);
		if (null == fileRootElement) {
			throw new UnloaderXMLException(logger.getMSGTranslation("2050113", null, new Object[] {fileName}));
		}

		List<Element> sectionList = XmlUtility.getChildren(fileRootElement, sectionName);
		Element e = null;
		// iterate through all 'sectionName' options, and remember the ones that suit version
				for (int counter = 0; counter < sectionList.size(); counter++) {
					e = sectionList.get(counter);
					if ( e.getAttributeValue("version") == null) { 	//  memorize 'no version' section
						sectionElementNoVer = e;
						continue;
					}
					if ( e.getAttributeValue("version").equals(versionName) )  {  //  memorize that section
						sectionElement = e;
						continue;
					}
				}

		// Find query in section
		queryElement = FindQueryInSection (sectionElement, queryName);
		if (queryElement == null) {
			// look at section with no version
			queryElement = FindQueryInSection (sectionElementNoVer, queryName);
		}

		if (queryElement == null) {
			// look at common section
			queryElement = FindQueryInSection (fileRootElement.getChild("common"), queryName);
		}

		return queryElement;		
	}

	/**
	 * Returns the first predefined-query child whose name attribute equals queryName, or null for
	 * a null section or no match.
	 */
	public Element FindQueryInSection(
			Element sectionElement, String queryName) {

		List<Element> queriesList = null;
		Element queryElement = null;
		
		if (sectionElement == null )  {
			return null;
		}
		
		queriesList =  XmlUtility.getChildren(sectionElement, "predefined-query");

		for (int counter = 0; (counter < queriesList.size()) && (null == queryElement); counter++) {
			queryElement = queriesList.get(counter);
			if (!queryElement.getAttributeValue("name").equals(queryName)) {
				queryElement = null;  // so it wont return TRUE for loop exit
			}
		}

		return queryElement;

	} 

	
	/**
	 * Takes the select list between the first SELECT and its main FROM, drops a leading DISTINCT,
	 * and splits the list on top-level commas, numbering items from 1. For SELECT a.id AS "Id",
	 * name n FROM t the items are a.id AS "Id" at 1 and name n at 2. These give #Id# mapped to 1,
	 * !Id! to a.id, #n# to 2 and !n! to name.
	 */
	private void addSelectListToAliasList(String queryText, List<Element> aliasList) {
		StringTokenizer strTok = null;		
		int selectLocation = queryText.indexOf("SELECT");
	    int selectLocation2 = queryText.indexOf("select");
	    
	    // Uppercase SELECT is looked for first, and lowercase only when there is none; the +6
	    // below skips the keyword.
	    if (selectLocation < 0) {
	    	selectLocation = selectLocation2;
	    }

		int fromLocation = com.sydalia.shared.retriever.PredefinedQuery.findMainFrom(queryText, selectLocation + 6);
	    int fromLocation2 = queryText.indexOf("from");

	    // When the main FROM is not found, the first lowercase "from" anywhere in the text is used
	    // instead.
	    if (fromLocation < 0) {
	    	fromLocation = fromLocation2;  
	    }
	    
	    // Ending one character before FROM drops the character in front of it, normally a space.
	    String partialText = queryText.substring(selectLocation + 6, fromLocation - 1);
	    partialText = partialText.trim();
	    
	    if ((partialText.startsWith("DISTINCT")) || (partialText.startsWith("distinct"))) {
	    	// 8 is the length of DISTINCT.
	    	partialText = partialText.substring(8);
	    }
	    
	    partialText = partialText.trim();
	    int location = -2;
	    int position = 1;

	    // Each item up to a comma is tokenized on whitespace, and the text after the comma becomes
	    // the rest. The item after the last comma is handled after the loop.
	    while ((location = findNextItemInSelectList(partialText)) > 0) {
	    	strTok = new StringTokenizer(partialText.substring(0, location));
	    	addTokenToList(strTok, aliasList, position);
	    	partialText = partialText.substring(location + 1);
	    	position++;
	    }
	    
	    strTok = new StringTokenizer(partialText);
	    addTokenToList(strTok, aliasList, position);
	    
	}

	/**
	 * Returns the index of the next comma separating select list items,
	 * skipping commas inside quotes and brackets, or -1 if there is none.
	 */
	private int findNextItemInSelectList(String text)
	{

	  int comaLocation = text.indexOf(",");
	  if (comaLocation == -1) return comaLocation;

	  int quoteLocation = text.indexOf("'");
	  int dQuoteLocation = text.indexOf("\"");
	  int bracketLocation = text.indexOf("(");

	  // While the comma lies after an opening quote, double quote or bracket, the matching closing
	  // mark is searched for. If that mark lies beyond the comma, the next comma is tried;
	  // otherwise the search moves to the next opening mark. Each "(" is paired with the next ")"
	  // without counting depth. For "f(a,b) x, c", the comma at 3 follows the bracket at 1 and the
	  // ")" at 5 lies beyond it, so 8 is returned.
	  while (((((comaLocation > quoteLocation) && (quoteLocation > -1))) ||
	          (comaLocation > dQuoteLocation && dQuoteLocation > -1) ||
	          (comaLocation > bracketLocation && bracketLocation > -1)) && comaLocation > -1) {

	    if (comaLocation> quoteLocation && quoteLocation > -1){

	        quoteLocation = text.indexOf("'", quoteLocation + 1);

	        if (quoteLocation > comaLocation ){
	          comaLocation = text.indexOf(",", comaLocation + 1);
	                }
	          else
	          {
	            if(quoteLocation > -1){
	                quoteLocation = text.indexOf("'", quoteLocation + 1);
	            }
	        }
	    }
	    else if (comaLocation > dQuoteLocation && dQuoteLocation > -1)
	    {
	            dQuoteLocation = text.indexOf("\"", dQuoteLocation + 1);
	          if(dQuoteLocation > comaLocation ){
	            comaLocation = text.indexOf(",", comaLocation + 1);
	          }
	          else
	          {
	            if(dQuoteLocation > -1){
	            	dQuoteLocation = text.indexOf("\"", dQuoteLocation + 1);
	            }
	          }
	    }
	    else if (comaLocation > bracketLocation && bracketLocation > -1){
	        bracketLocation = text.indexOf(")", bracketLocation  + 1);
	          if(bracketLocation > comaLocation ) {
	            comaLocation = text.indexOf(",", bracketLocation + 1);
	            bracketLocation = text.indexOf("(", bracketLocation + 1);
	          }
	          else {
	            if(bracketLocation > -1){
	                bracketLocation = text.indexOf("(", bracketLocation  + 1);
	            }
	        }
	    }
	  }

	  return comaLocation;
	}

	/**
	 * Takes the first token as the column expression and finds the alias after it. A single
	 * further token is used as it stands. Otherwise an optional AS is skipped, and a quoted alias
	 * is rebuilt across tokens up to its closing quote, with the quotes removed. Items with no
	 * alias add nothing; otherwise #alias# maps to the position and !alias! to the column
	 * expression.
	 */
	private void addTokenToList(StringTokenizer strTok, List<Element> aliasList, int position) {
		String colName = strTok.nextToken();
		String alias = null;
		String token = null;
		String c = null;
		       
		if (1 == strTok.countTokens()) {
			alias = strTok.nextToken();
		} else {
			if (strTok.countTokens() > 1) {
				token = strTok.nextToken();
				if (token.equalsIgnoreCase("AS")) {
					token = strTok.nextToken();
				}
				if (token.startsWith("\"")){
					c = "\"";
					alias = token.substring(1);
				} else if (token.startsWith("'")) {
					c = "'";
					alias = token.substring(1);
				} else {
					alias = token;
				}
				if (null != c) {
					boolean completed = false;
					while ((strTok.countTokens() > 0) 
							&& (!completed) ){
						token = strTok.nextToken();
						alias = alias + " " + token;
						if (alias.endsWith(c)) {
							alias = alias.substring(0, alias.length() - 1);
							completed = true;
						}
					}
					// Also strips the closing quote when it was already in the first alias token,
					// as in AS "Id" at the end of an item, where the loop finds no more tokens.
					if (alias.endsWith(c)) {
						alias = alias.substring(0, alias.length() - 1);
					}
				}
			
			}
		}
		
		if (null != alias ) {
			
			Element noE = new Element("parameter");
			noE.setAttribute("name",new String("#" + alias + "#"));
			noE.setAttribute("value", Integer.toString(position));
			
			Element nameE = new Element("parameter");
			nameE.setAttribute("name",new String("!" + alias + "!") );
			nameE.setAttribute("value", colName);

			aliasList.add(noE);
			aliasList.add(nameE);

		}
	}


	/**
	 * Turns each file alias into a !name! parameter, wrapping names that do not already start with
	 * "!". Its value gets the request's ~ parameters substituted and surrounding spaces trimmed.
	 */
	private void addAliasesToAliasList(List<Element> aliasList, List<Element> aliasElements, List<Element> parameters) throws UnloaderException {
		Element aliasElement = null;
		Element addElement = null;
		String name = null;
		String value = null;
		
		
		if (aliasElements.size() ==0 ) {
			return;
		}

		
		
		for (int counter = 0; counter < aliasElements.size(); counter++ ){
			aliasElement = aliasElements.get(counter);
			name = aliasElement.getAttributeValue("name").trim();
			if (!name.startsWith("!")) {
				name = "!" + name + "!";
			}
			value = replacePredefinedParameters(
					aliasElement.getAttributeValue("value"), parameters).trim();
			addElement = new Element ("parameter");
			addElement.setAttribute("name", name);
			addElement.setAttribute("value", value);
			aliasList.add(addElement);
		}		
	}

	/**
	 * Names that already start with "~" are left unchanged.
	 */
	private void modifyParams(List<Element> parameters ) {
		Element param = null;
		String name = null;
		for (int counter = 0; counter < parameters.size(); counter++ ){
			param = parameters.get(counter);
			name = param.getAttributeValue("name");
			if (!name.startsWith("~")) {
				param.removeAttribute("name");
				param.setAttribute("name", "~" + name + "~");
			}
		}
	}

	
	
}
