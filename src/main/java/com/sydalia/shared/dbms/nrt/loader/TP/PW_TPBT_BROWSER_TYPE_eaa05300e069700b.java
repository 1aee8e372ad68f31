/*
 * Writes browser-type dimension rows, a hash plus a name, into PW_TPBT_BROWSER_TYPE.
 * getSqlInsertStatementText and setParameters each read the DBMS type on every call, so both must
 * see the same type. On "oracle" the statement carries a fourth placeholder that repeats the hash;
 * on other types it has three. Placeholder 1, the received timestamp, is not bound here.
 */
package com.sydalia.shared.dbms.nrt.loader.TP;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_TPBT_BROWSER_TYPE_eaa05300e069700b
  implements LoadClassInterface {
  // --------------------------------------------------------------------------
  private static final String m_OracleInsertText =
    "INSERT INTO PW_TPBT_BROWSER_TYPE (TPBT_RECIEVED_TIMESTAMP, " +
    "TPBT_HASH, TPBT_NAME) " +
    "SELECT  ?, ?, ? " +
    "FROM PW_TPBT_BROWSER_TYPE WHERE TPBT_HASH = ? HAVING COUNT(*) = 0 ";

  // --------------------------------------------------------------------------
  private static final String m_MssqlInsertText =
    "INSERT INTO PW_TPBT_BROWSER_TYPE (TPBT_RECIEVED_TIMESTAMP, " +
    "TPBT_HASH, TPBT_NAME) VALUES (?, ?, ?)";

  // --------------------------------------------------------------------------
  public String[] getAdditionalDMLsTexts(long sliceStartTime) {
    return null;
  }

  // --------------------------------------------------------------------------
  public String getSqlInsertStatementText(long sliceStartTime) {
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      // This form inserts only when no row has the hash. With no match, COUNT(*) over the empty
      // set is 0 and HAVING lets the one row through. With one existing match the count is 1 and
      // nothing is inserted.
      return m_OracleInsertText;
    }
    else {
      // Any other type gets a plain VALUES insert with no check for an existing hash.
      return m_MssqlInsertText;
    }
  }

  // --------------------------------------------------------------------------
  public String getTableType() {
    return "DIMENSION";
  }

  // --------------------------------------------------------------------------
  public String getCreateTemporaryTableText() {
    return null;
  }

  // --------------------------------------------------------------------------
  public HashMap<String, String> getSnapshotTables() {
    // A new empty map is created on each call.
    return new HashMap<String, String>();
  }

  // --------------------------------------------------------------------------
  public boolean hasSummary() {
    return false;
  }

  // --------------------------------------------------------------------------
  public void setParameters(PreparedStatement ps, String[] values) throws
    Exception {
    // values[0] is the hash, parsed as a long, and values[1] is the name, passed through truncate
    // with limit 255.
    ps.setLong(2, Long.parseLong(values[0]));
    ps.setString(3, StsLoaderPW.truncate(values[1], 255));
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      // The same hash fills the WHERE placeholder that only the Oracle text has.
      ps.setLong(4, Long.parseLong(values[0]));
    }
  }

}
