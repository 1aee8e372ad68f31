/*
 * Source-side sync operations on top of the transaction lifecycle in DbAccessInterface: the latest
 * update time, full and incremental row reads, purging of rows flagged deleted, and row counts.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Timestamp;
import java.util.Iterator;

public interface SrcDbAccessInterface extends DbAccessInterface
{
  public Timestamp getSrcMaxUpdateTime() throws PssInternalException;

  public Iterator<?> getAllRows() throws PssInternalException;

  public Iterator<?> getUpdatedRows(Timestamp from) throws PssInternalException;

  public int purgeDeleted(Timestamp from) throws PssInternalException;

  public Integer countAll(boolean includeDeleted) throws PssInternalException;
}
