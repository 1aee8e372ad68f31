/*
 * Base of source request and answer messages: a table configuration plus a vector of actions or
 * results, with constants naming request kinds and message keys. The no-arg constructor leaves
 * both the configuration and the vector null, so getIterator and getConnectionPoolName need the
 * TableConfig constructor.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

import java.util.Iterator;
import java.util.Vector;

public class SrcMsgData
{
    public static final String MAX_UPDATE_TIME = "MaxUpdateTime";
    public static final String TIME_STAMP = "TimeStamp";
  public TableConfig tc;
  public Vector<Object> m_actionVec;

  public static final int GET_MAX_UPDATE_TIME = 1;
  public static final int GET_All_ROWS = 101;
  public static final int GET_UPDATED_ROWS = 102;
  public static final int PURGE_DELETED = 103;
  public static final int COUNT_ALL = 104;
  public static final int COUNT_ALL_INCLUDE_DELETED = 105;


  public SrcMsgData()
  {
  }


  public SrcMsgData(TableConfig _tc)
  {
    tc = _tc;
    m_actionVec = new Vector<Object>();
  }

  /**
   * Iterates the live vector.
   */
  public Iterator< ? > getIterator()
  {
    return m_actionVec.iterator();
  }

    public TableConfig getTableConfig()
    {
        return tc;
    }
  /**
   * Reads the pool from the source node, not the destination.
   */
  public String getConnectionPoolName()
  {
      return tc.getSrcNode().getConnectionPool();
  }
}
