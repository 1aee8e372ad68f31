package com.sydalia.oracle.tuner.explain.entities.preparse;

import java.sql.ResultSet;
import java.sql.SQLException;

/** 
 *  Holds the raw preparse data read from the database. <br>
 *  Note: the representation of the data can change, and each of these columns 
 *        can mean different things to the consumer, based on different usage.
 *        this class tries to present as good an abstraction as possible.
 */
public class PreParseRawData 
{
	/**
	 * The actual data of the database
	 */
	private final ResultSet m_data;
	
	/**
	 * The result set is owned by this wrapper; close releases it.
	 */
	public PreParseRawData(ResultSet data)
	{
		m_data = data;
	}
	
	public boolean next() throws SQLException
	{
		return m_data.next();
	}

	//*********************************************************************
	// * General information
	//*********************************************************************
	  public long getPlanInformationId() throws SQLException { return m_data.getLong(1);}
	  
	//*********************************************************************
	// * Special object information
	//*********************************************************************
	  
	  public String getIndexName() throws SQLException { return m_data.getString(1);}
      /**
       * Columns are shared by row kind: column 2 is a sequence number on object rows and an index
       * position on index rows.
       */
      public long getSeqNumber() throws SQLException   {return m_data.getLong(2);}
      public int   getColIndexPos() throws SQLException {return m_data.getInt(2);}
      public long getObjectId() throws SQLException    { return m_data.getLong(3); }
	  public int  getType()    throws SQLException    { return m_data.getInt(4);}
	  /**
	   * Column 5 is read three ways: parent sequence number, index table name, or level.
	   */
	  public long getParentSeqNumber() throws SQLException {return m_data.getLong(5);}
	  public String getIndexTableName() throws SQLException { return m_data.getString(5); }
	  
	  //*********************************************************************
	  // * Object information
	  //*********************************************************************
	  public String getObjectName() throws SQLException  { return m_data.getString(6);}
	  /**
	   * On column rows, positions 6 to 10 and 12 hold the column fields instead of the object
	   * fields.
	   */
	  public String getColumnName() throws SQLException  { return m_data.getString(6);}
	  public String getObjectOwner() throws SQLException { return m_data.getString(7);}
	  public int getColumnType() throws SQLException    { return m_data.getInt(7);}
	  public int getColumnPrecision() throws SQLException {return m_data.getInt(8);}
	  public String getIndexTableOwner() throws SQLException { return m_data.getString(8); }
	  public int getColumnScale() throws SQLException   { return m_data.getInt(9); }
	  public String getIndexOwner() throws SQLException  { return m_data.getString(9); }
	  public int getColumnNullable() throws SQLException { return m_data.getInt(10);}
	  /**
	   * Column 11 is skipped here because on view rows it holds the view text.
	   */
	  public int getColumnPos() throws SQLException      {return m_data.getInt(12);}
	  
	  /**
	   * gets the view text (only if the preparsed object is of the view type). 
	   */
	  public String getViewText() throws SQLException { return m_data.getString(11);}

	  /**
	   * @return the preparse level
	   */
	  public int getLevel() throws SQLException { return m_data.getInt(5);}
	  
	//*********************************************************************
	// * additional result set functionality 
	//*********************************************************************	  
	public void close() throws SQLException
	{
		// A null result set is allowed only by close; every other call would throw.
		if (m_data != null)
		{
			m_data.close();
		}
	}

	public boolean isAfterLast() throws SQLException {
		return m_data.isAfterLast();
	}
	
	/**
	 * @return the number of the row in the result set
	 */
	public int rowNum() throws SQLException{
		return m_data.getRow();
	}
}
