/*
 * Static helpers for JDBC and JDOM work shared by the retriever code. Connections come from a
 * ConnectionManager by pool name and SQL runs through plain Statements. ResultSets and Statements
 * are closed with any error swallowed. Database replies arrive as XML in which each rowset element
 * carries an error block with code and description children; the tag-name constants here name
 * those elements, and the error readers walk them. setValueInXML writes text into an element up to
 * three levels below the document root.
 */
package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class Utils
{
  /**
   * Pool names passed to getConnection and to query builders; InstancesCache, for example, sends
   * its lookup over PW_POOL.
   */
  public static final String LUMINATE_POOL = "luminate";
  public static final String PW_POOL       = "pw";
  public static final String HSQL_POOL     = "hsql";

  public static final String TRUE  = "true";
  public static final String FALSE = "false";
  /**
   * Element names read by getQueryErrorCode and getQueryErrorMsg: each rowset child holds an error
   * element with code and description children.
   */
  public static final String ERROR = "error";
  public static final String CODE = "code";
  public static final String ROWSET = "rowset";
  public static final String ROW = "row";
  public static final String DESCRIPTION ="description";
  
  public static void setValueInXML(Document XML, String tag1, String val) throws Exception
  {
    setValueInXML(XML, tag1, null, null, val);
  }

  
  public static void setValueInXML(Document XML, String tag1, String tag2, String val) throws Exception
  {
    setValueInXML(XML, tag1, tag2, null, val);
  }

  
  /**
   * Walks from the root to tag1, then tag2, then tag3, skipping a null tag2 or tag3. It returns
   * quietly when a named child is missing, so callers cannot tell a missing path from a successful
   * write. The tag variable tracks the level being resolved so the log names it before the
   * exception is rethrown.
   */
  public static void setValueInXML(Document XML, String tag1, String tag2, String tag3, String val) throws Exception
  {
    String tag = tag1;

    try
    {
      Element elem = XML.getRootElement().getChild(tag1);

      if (elem == null)
        return;

      tag = tag2;

      if (tag2 != null)
        elem = elem.getChild(tag2);

      if (elem == null)
        return;

      tag = tag3;

      if (tag3 != null)
        elem = elem.getChild(tag3);

      if (elem == null)
        return;

      elem.setText(val);
      return;

    }
    catch (Exception ex)
    {
      System.out.println("Error setting tag value: " + tag);
      throw ex;
    }

  }

  

  public static Connection getConnection(ConnectionManager cm, String poolName, boolean readOnly) throws ConnectionPoolException
  {
    Connection con = null;

    try
    {

      // Read-only requests go to the manager's read-only connection for the same pool; a pool
      // exception is logged with the pool name and rethrown unchanged.
      if (readOnly == true)
        con = cm.getReadOnlyConnection(poolName);
      else
        con = cm.getConnection(poolName);

      return con;
    }
    catch (ConnectionPoolException e)
    {
      System.out.println("Error create connection to db, pool name: " + poolName);
      throw e;
    }
  }

  
  /**
   * Closes without throwing: any failure, including a null argument, is swallowed.
   */
  public static void safeClose(ResultSet rs)
  {
    try
    {
      rs.close();
      rs = null;
    }
    catch (Exception ex)
    {
      rs = null;
    }
    finally
    {
      rs = null;
    }
  }

  
  public static void safeClose(Statement pstmt)
  {
    try
    {
      pstmt.close();
      pstmt = null;
    }
    catch (Exception ex)
    {
      pstmt = null;
    }
    finally
    {
      pstmt = null;
    }
  }

  

  /**
   * Sums the numeric code of every rowset's error block, so two rowsets reporting 0 and 3 give 3.
   * A rowset without an error element, or with a non-numeric code, ends in a generic Exception
   * that drops the cause.
   */
  public static int getQueryErrorCode(Element dbResponse) throws Exception
  {

    List childs = null;
    Element error;

    int rc = 0;

    try
    {
      childs = dbResponse.getChildren(ROWSET);

      for (int i = 0; i < childs.size(); i++)
      {
        error = ((Element) childs.get(i)).getChild(ERROR);
        rc += Integer.parseInt(error.getChildText(CODE));
      }

      return (rc);
    }
    catch (Exception e)
    {
      throw (new Exception("xml error occured "));
    }
  }

  public static int getQueryErrorCode(Document dbResponse) throws Exception
  {
    return (getQueryErrorCode(dbResponse.getRootElement()));
  }


  /**
   * Joins the description texts of all rowsets in order, with no separator. Rowsets without an
   * error element add nothing, and a reply with no rowsets yields an empty string.
   */
  public static String getQueryErrorMsg(Document dbResponse) throws Exception
  {

    List childs = null;
    Element error;

    String errStr = "";

    try
    {
      childs = dbResponse.getRootElement().getChildren(ROWSET);

      for (int i = 0; i < childs.size(); i++)
      {
        error = ((Element) childs.get(i)).getChild(ERROR);
        errStr += (error == null) ? ("") : (error.getChildText(DESCRIPTION));
      }

      return (errStr);
    }
    catch (Exception e)
    {
      throw (new Exception("xml error occured "));
    }
  }

  public static ResultSet ExecSql(Connection conn, String sql) throws SQLException
  {
    ResultSet rs = null;

    try
    {
      // The Statement stays open because closing it would also close the ResultSet handed back to
      // the caller.
      Statement stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      return rs;
    }
    catch (SQLException e)
    {
      System.out.println("Error create exec sql command: " + sql);
      throw e;
    }
  }

  /**
   * Returns the row count from executeUpdate. The Statement created here is closed before returning.
   */
  public static int ExecUpdateSql(Connection conn, String sql) throws SQLException
  {
    int count = 0;
    Statement stmt = null;

    try
    {
      stmt = conn.createStatement();
      count = stmt.executeUpdate(sql);
      return count;
    }
    catch (SQLException e)
    {
      System.out.println("Error executing sql command: " + sql);
      System.out.println("Message:....." + e.getMessage());
      System.out.println("SQLState:...." + e.getSQLState());
      System.out.println("Vendor Code:." + e.getErrorCode());
      throw e;
    }
    finally
    {
      // Runs both on success and on rethrow, so the Statement is closed in every case; safeClose
      // swallows its own failure, so it cannot hide the SQLException.
      safeClose(stmt);
    }
  }
  

  /**
   * Returns the text after the first space: "ABC DEF" gives "DEF" and "A B C" gives "B C". With no
   * space, indexOf returns -1, so the whole string comes back.
   */
  public static String trim(String inStr)
  {
    int start = inStr.indexOf(" ");
    return inStr.substring(start + 1, inStr.length());
  }
  
  /**
   * Returns the text before the first comma, so "LOC,ORG" gives "LOC"; without a comma the end
   * index becomes the length and the whole string is returned.
   */
  public static String trimLocOrg(String inStr)
  {
   int start = inStr.indexOf(",");
   if(start==-1) start=inStr.length();
   return inStr.substring(0, start);
  }

}
