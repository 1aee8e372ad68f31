package com.sydalia.sap.I3Components;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class Utils {

	public final static String LUMINATE_POOL = "luminate";
	public final static String PW_POOL = "pw";
	public final static String HSQL_POOL = "hsql";
	
	public static final String TRUE = "true";
	public static final String FALSE = "false";
    public static final String ERROR = "error";
    public static final String CODE = "code";
    public static final String ROWSET = "rowset";
    public static final String ROW = "row";
    public static final String DESCRIPTION = "description";
	
	/**
	 * set value in xml element <b /t>.
	 * @param XML
	 * @param tag1
	 * @param val
	 * @throws Exception
	 */
	public static void setValueInXML(Document XML, String tag1, String val) throws Exception{
	    setValueInXML( XML, tag1 , null, null, val);
	}
	
	/**
	 * set value in xml element <a><b /></a>.
	 * @param XML
	 * @param tag1
	 * @param tag2
	 * @param val
	 * @throws Exception
	 */
	public static void setValueInXML(Document XML, String tag1, 
									 String tag2, String val) throws Exception{
		setValueInXML( XML, tag1 , tag2, null, val);
	}
	
	/**
	 * set value in xml element <a><b /t></a>.
	 * @param XML
	 * @param tag1
	 * @param tag2
	 * @param tag3
	 * @param val
	 * @throws Exception
	 */
	public static void setValueInXML(Document XML, String tag1, 
									 String tag2, String tag3, String val) throws Exception{
		
		String tag = tag1;
		try{
			// Each level is looked up only if its tag is non-null, so one method serves one, two
			// or three levels; a missing element is skipped silently.
			Element elem = XML.getRootElement().getChild(tag1);
			if(elem == null) return;
			tag = tag2;
			if(tag2 != null)
				elem = elem.getChild(tag2);
			if(elem == null) return;
			tag = tag3;
			if(tag3 != null)
				elem = elem.getChild(tag3);
			if(elem == null) return;
			elem.setText(val);
		}catch(Exception ex){
		    // tag holds the last level tried, so the message names the step that failed.
		    System.out.println("Error setting tag value: " + tag);
			throw ex;
		}					  
	}
	
	/**
	 * returns connection to the DB.
	 * @param cm
	 * @param poolName
	 * @param readOnly
	 * @return
	 * @throws ConnectionPoolException
	 */
	public static Connection getConnection(ConnectionManager cm, String poolName, boolean readOnly) throws ConnectionPoolException{
		Connection con = null;
		try{
			if(readOnly)
				con = cm.getReadOnlyConnection(poolName);
			else
				con = cm.getConnection(poolName);
		}catch(ConnectionPoolException e){
		    System.out.println("Error create connection to db, pool name: " + poolName);
			throw e;
		}
		return con;
	}
		
	/**
	 * closes result set. 
	 * @param rs
	 */
	public static void safeClose(ResultSet rs){
		 // Any close failure is swallowed, including a null argument; clearing the parameter has
		 // no effect outside this method.
		 try{rs.close();rs = null;}
		 catch(Exception ex){rs = null;}
	}

	/**
	 * closes statement. 
	 * @param pstmt
	 */	
	public static void safeClose(Statement pstmt){
		 try{pstmt.close();pstmt = null;}
		 catch(Exception ex){pstmt = null;}
	}
	
	/**
	 * returns error code of the query from xml element.
	 * @param dbResponce
	 * @return
	 * @throws Exception
	 */
	public static int getQueryErrorCode(Element dbResponce) throws Exception {
		int rc = 0;
		try{
			// Codes of all rowsets are summed, so 0 means every rowset reported code 0; a rowset
			// without an error child fails the whole call.
			List childs = dbResponce.getChildren(ROWSET);
			for(int i = 0; i < childs.size(); i++){
				Element error = ((Element)childs.get(i)).getChild(ERROR);
				rc += Integer.parseInt(error.getChildText(CODE));
			}
		}catch(Exception e){
			// The original exception is replaced, so the cause is not passed to the caller.
			throw new Exception("xml error occured ");			
		}
		return rc;
	}
	
	/**
	 * returns error code of the query from xml document.
	 * @param dbResponce
	 * @return
	 * @throws Exception
	 */
	public static int getQueryErrorCode(Document dbResponce) throws Exception {
		return getQueryErrorCode(dbResponce.getRootElement());
	}
	
	/**
	 * returns error string of the query from xml document.
	 * @param dbResponce
	 * @return
	 * @throws Exception
	 */
	public static String getQueryErrorMsg(Document dbResponce) throws Exception {
	    String errStr = "";
		try{
			List childs = dbResponce.getRootElement().getChildren(ROWSET);
			for(int i = 0; i < childs.size(); i++){
				Element error = ((Element)childs.get(i)).getChild(ERROR);
				// Descriptions are joined with no separator; rowsets without an error element add
				// nothing.
				errStr = errStr + ((error == null) ? "" : error.getChildText(DESCRIPTION));
			}
		}catch(Exception e){
			throw new Exception("xml error occured ");			
		}
		return errStr;
	}
	


	/**
	 * returns result set as execution of sql statement.
	 * @param conn
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public static ResultSet ExecSql(Connection conn, String sql) throws SQLException 
	{
	    ResultSet rs = null;
	    try {
	        // The statement stays open after the call, because the caller needs the result set it
	        // owns; close it through safeClose.
	        Statement stmt = conn.createStatement();   
	        rs = stmt.executeQuery(sql);
	    }
	    catch(SQLException e){
	        System.out.println("Error create exec sql command: " + sql);
	        throw e;
	    }
	    return rs;
	}
	
	/**
	 * returns count of processed rows as execution of sql statement.
	 * @param conn
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public static int ExecUpdateSql(Connection conn, String sql) throws SQLException 
	{
	    int count = 0;
	    Statement stmt = null;
	    try {
	        // This statement is closed here once the update has run.
	        stmt = conn.createStatement();   
	        count = stmt.executeUpdate(sql);
	    }
	    catch(SQLException e){
	        System.out.println("Error executing sql command: " + sql);
	        throw e;
	    }
	    finally {
	        safeClose(stmt);
	    }
	    return count;
	}	
	
	/**
	 * removes word before first " " from sting.
	 * @param inStr
	 * @return
	 */
	public static String trim(String inStr)
	{
	    // With no space, indexOf is -1 and the whole string is returned.
	    int start = inStr.indexOf(" ");
	    return inStr.substring(start + 1 , inStr.length());
	}
	
	/**
	 * returns substing from start to index of (",").
	 * @param inStr
	 * @return
	 */
	public static String trimLocOrg(String inStr)
	{
	    int start = inStr.indexOf(",");
	    // With no comma the whole string is kept, e.g. "abc" stays "abc" and "ab,c" gives "ab".
	    if (start == -1)
	        start = inStr.length();
	    return inStr.substring(0, start);
	}
	

}
