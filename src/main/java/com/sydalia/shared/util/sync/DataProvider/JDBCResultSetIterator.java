/*
 * Adapts a JDBC result set to an Iterator of data rows by reading one row ahead. hasNext advances
 * the cursor only after the previous row has been taken, and converts that row through the loader
 * built on the given factory. When the rows run out, it closes both the result set and the
 * statement itself.
 */
package com.sydalia.shared.util.sync.DataProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class JDBCResultSetIterator implements Iterator<DataInterface>
{
  ResultSet rs;
  Statement stmt;
  DataLoaderFromJDBCResultSet loader;
  DataInterface currentData;
  /**
   * hasNextRow caches the last answer of hasNext; notRead means the cursor must move before the
   * next answer can be given.
   */
  boolean hasNextRow;
  boolean notRead;
  public JDBCResultSetIterator(Statement _stmt, ResultSet _rs)
  {
    this(_stmt, _rs, new SimpleData());
  }
  
  public JDBCResultSetIterator(Statement _stmt, ResultSet _rs, DataInterface factory)
  {
    stmt = _stmt;
    rs = _rs;
    loader = new DataLoaderFromJDBCResultSet(factory);
    currentData = null;
    hasNextRow = false;
    notRead = true;
  }

  /**
   * Closes the resources if the caller abandons iteration before exhausting the rows.
   */
  protected void finalize() throws Throwable
  {
    cleanup(); 
  }
  public void cleanup()
  {
    if (rs != null)
    {
      try
      {
        rs.close();
      }
      catch (Exception e) { }
    }
    if (stmt != null)
    {
      try
      {
        stmt.close();
      }
      catch (Exception e) { }
    }
    notRead = false;
    hasNextRow = false;
    currentData = null;
  }
  /**
   * Repeated calls without next return the cached answer and skip no rows. An SQLException
   * releases the resources and surfaces unchecked.
   */
  public boolean hasNext()
  {
    try
    {
      if (notRead)
      {
        if (rs.next())
        {
          notRead = false;
          hasNextRow = true;
          currentData = loader.toData(rs);
        }
        else   
        {
          notRead = false;
          hasNextRow = false;
          currentData = null;
          rs.close();
          rs = null;
          stmt.close();
          stmt = null;
        }
        return hasNextRow;
      }
      else
        return hasNextRow;
    }
    catch (SQLException ex)
    {
      // release the statement and result set, then report the SQL error to the caller
      cleanup();
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Once no row is left this returns null rather than throwing NoSuchElementException.
   */
  public DataInterface next()
  {
    if (hasNext())
    {
      notRead = true;
      hasNextRow = false;             
    }
    return currentData;
  }

  /**
   * Removal is silently ignored.
   */
  public void remove()
  {
    // cannot remove data;
  }

}
