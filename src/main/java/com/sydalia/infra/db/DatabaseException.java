/*
 * Database failure exception whose message ends with the name of the current query pool.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

public class DatabaseException extends PssInternalException
{
  public DatabaseException(Throwable cause, String text)
  {
    super(cause, text + ". Pool is " + I3DbQuery.getPoolName());
  }
}
