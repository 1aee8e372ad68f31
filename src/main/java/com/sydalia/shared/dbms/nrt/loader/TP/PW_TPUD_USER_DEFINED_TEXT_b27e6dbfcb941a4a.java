/*
 * Writes user-defined text dimension rows, a hash and its text, into PW_TPUD_USER_DEFINED_TEXT.
 * The statement text and the bindings both depend on the DBMS type read at call time. Oracle gets
 * a conditional insert whose fourth placeholder repeats the hash, and other types get a
 * three-value insert. The received timestamp at placeholder 1 is left unbound by setParameters.
 */
package com.sydalia.shared.dbms.nrt.loader.TP;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_TPUD_USER_DEFINED_TEXT_b27e6dbfcb941a4a
  implements LoadClassInterface {
  // --------------------------------------------------------------------------
  private static final String m_OracleInsertText =
    "INSERT INTO PW_TPUD_USER_DEFINED_TEXT (TPUD_RECIEVED_TIMESTAMP, " +
    "TPUD_HASH, TPUD_NAME) " +
    "SELECT  ?, ?, ? " +
    "FROM PW_TPUD_USER_DEFINED_TEXT WHERE TPUD_HASH = ? HAVING COUNT(*) = 0 ";

  // --------------------------------------------------------------------------
  private static final String m_MssqlInsertText =
    "INSERT INTO PW_TPUD_USER_DEFINED_TEXT (TPUD_RECIEVED_TIMESTAMP, " +
    "TPUD_HASH, TPUD_NAME) VALUES (?, ?, ?)";

  // --------------------------------------------------------------------------
  public String[] getAdditionalDMLsTexts(long sliceStartTime) {
    return null;
  }

  // --------------------------------------------------------------------------
  public String getSqlInsertStatementText(long sliceStartTime) {
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      // The SELECT runs against the target table itself. An existing row with the hash makes
      // COUNT(*) 1, so HAVING COUNT(*) = 0 drops the candidate row; with no match the count is 0
      // and exactly one row is inserted.
      return m_OracleInsertText;
    }
    else {
      // Non-Oracle types insert unconditionally.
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
    // Each call returns a fresh empty map.
    return new HashMap<String, String>();
  }

  // --------------------------------------------------------------------------
  public boolean hasSummary() {
    return false;
  }

  // --------------------------------------------------------------------------
  public void setParameters(PreparedStatement ps, String[] values) throws
    Exception {
    // A non-numeric or null values[0] throws NumberFormatException before anything else is bound.
    ps.setLong(2, Long.parseLong(values[0]));
    ps.setString(3, StsLoaderPW.truncate(values[1], 255));
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      // Binds the hash a second time, for the WHERE clause of the Oracle text.
      ps.setLong(4, Long.parseLong(values[0]));
    }
  }
}
