package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.TableConfig;

public class PrintDstDbAccess implements DstDbAccessInterface
{
  TableConfig tc;
  public PrintDstDbAccess(TableConfig _tc)
  {
    tc = _tc;
  }

  public boolean isValid(){return true;}

  public void openTransaction() throws PssInternalException   {}
  public void commitTransaction() throws PssInternalException  {}
  public void cancelTransaction() throws PssInternalException  {}
  public void cleanup()  throws PssInternalException           {}
  /**
   * Always returns the epoch, Timestamp(0); setDstMaxUpdateTime discards its argument.
   */
  public java.sql.Timestamp getDstMaxUpdateTime() throws PssInternalException
  {
    return new java.sql.Timestamp(0);
  }
  public void setDstMaxUpdateTime(java.sql.Timestamp ts) {}

   /**
    * Reports one affected row without reading the data; update, delete and deleteAll do the same.
    */
   public int insert(DataInterface data) throws PssInternalException
   {
    System.out.println("Insert \r\n");
    return 1;
   }
  public int update(DataInterface data) throws PssInternalException
  {
    System.out.println("Update \r\n");
    return 1;
  }
  public int delete(DataInterface data) throws PssInternalException
  {
    System.out.println("delete \r\n");
    return 1;
  }
  public int deleteAll() throws PssInternalException
  {
      System.out.println("delete all \r\n");
      return 1;
  }

  /**
   * Returns 1 whatever includeDeleted is.
   */
  public Integer countAll(boolean includeDeleted) throws PssInternalException
  {
    System.out.println("count all \r\n");
    return new Integer(1);
   }
  
  public boolean setDependencies(TaskParameters taskParameters) {
      return false;
  }

 }
