/*
 * Reads one sync endpoint's settings from a JDOM element. The server, connection pool, alias,
 * product code, handler and table attributes come from the element itself. The update time, create
 * time and deleted column names come from its sync_fields child. The table name is read once in
 * the constructor and flattened to a single line. A table given as a select expression is wrapped
 * as an aliased derived table for subqueries.
 */
package com.sydalia.shared.util.sync.Config;

import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;

import org.jdom.Element;

public class SyncNode {
	private Element syncNodeElement = null;
	private Element syncFields = null;
	private String  m_tableName = null;
	
	public SyncNode(Element _syncNodeElement) {
	    syncNodeElement = _syncNodeElement;
	    // The three field-name getters below read from this child, so they need it to be present.
	    syncFields = syncNodeElement.getChild(Tags.SYNC_FIELDS) ;
	    m_tableName = syncNodeElement.getAttributeValue("table_name");
	    if (m_tableName != null) {
        	// flatten multi-line table expressions into a single line
        	m_tableName = new EnhancedString(m_tableName).replaceAll("\n", " ");
        	// Carriage returns are replaced in a separate pass, so a CRLF line break becomes two
        	// spaces.
        	m_tableName = new EnhancedString(m_tableName).replaceAll("\r", " ");
        }
	}

	private String getServer() {	    
		return syncNodeElement.getAttributeValue(Tags.SERVER);
	}

	/**
	 * The server attribute holds address and port separated by ';'. For example, "host;1521" gives
	 * "host", and a value without ';' gives an empty address.
	 */
	public String getServerAddress(){	    
	    String server = getServer();
	    int index = server.indexOf(";");
	    String Address = "";
	    if (index > -1)
	        Address = server.substring(0, index);
	    return Address; 
	}

	/**
	 * Takes the text after the first ';', so "host;1521" gives 1521. Without ';', parseInt
	 * receives an empty string and throws NumberFormatException.
	 */
	public int getServerPort(){	    
	    String server = getServer();
	    int index = server.indexOf(";");
	    String port = "";
	    if (index > -1)
	        port = server.substring(index + 1);
	    return Integer.parseInt(port);
	}

	public String getConnectionPool() {
	    return syncNodeElement.getAttributeValue(Tags.CONNRCTION_POOL);
	}

	public String getAlias() {
		return syncNodeElement.getAttributeValue(Tags.ALIAS);
	}

	public String getTableName() {
		return m_tableName;
	}
	
	/**
	 * The check lowercases the expression first, so any case of "select" matches. "SELECT a FROM
	 * t" becomes "(SELECT a FROM t) DUMMY", and a plain table name is returned as is.
	 */
	public String getTableNameForSubQueries() {
    	if(!EnhancedString.lower(m_tableName).contains("select"))
    		return m_tableName;
    		
    	String result = "(" + m_tableName + ") DUMMY";
    	
    	return result;		
	}

	public String getProductCode() {
		return syncNodeElement.getAttributeValue(Tags.PRODUCT_CODE);
	}

	public String getHandlerType() {
		return syncNodeElement.getAttributeValue(Tags.HANDLER_TYPE);
	}

	public String getHandlerName() {
		return syncNodeElement.getAttributeValue(Tags.HANDLER_NAME);
	}
	
	public String getUpdateTimeField() {
		return syncFields.getAttributeValue(Tags.UPDATE_TIME);
	}

	public String getCreateTimeField() {
		return syncFields.getAttributeValue(Tags.CREATE_TIME);
	}	
	
	public String getDeletedField() {
		return syncFields.getAttributeValue(Tags.DELETED);
	}

	/**
	 * Returns the attribute as an int when StringUtil reports it numeric, and otherwise returns 0.
	 */
	public int getCommitRowsLimit() {
	    String tmp = syncNodeElement.getAttributeValue(Tags.SYNC_COMMIT_ROWS_LIMIT);
	    if(StringUtil.isNumeric(tmp))
		    return  Integer.parseInt(tmp);
	    return 0; 
	}
}
