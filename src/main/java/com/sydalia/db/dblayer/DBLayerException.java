/*
 * Carries a DB layer failure together with the SQL state, vendor error code and batch update
 * counts taken from an underlying SQLException, plus the statement text and bind values involved.
 * Each constructor or initCause call that takes a cause runs initFromSQLException to fill those
 * fields, and getMessage is redirected to a cached full message built from them.
 */
package com.sydalia.db.dblayer;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * Exception thrown by the DB layer.
 * Extract initial SQLException information if such is provided.
 */
public class DBLayerException extends Exception {
  /**
   * Defaults returned by getSQLState and getErrorCode when no SQLException is found through the
   * cause.
   */
  private static final String NO_SQL_STATE = "-1";
  private static final int NO_SQL_ERROR_CODE = -1;
  private SQLException relatedException = null;
  private String sqlState = NO_SQL_STATE;
  private int sqlErrorCode = NO_SQL_ERROR_CODE;
  private String stmtText = null;
  private Object[] bindVars = null;
  private String fullMessage = null;
  private int[] updateCnts = null;
  
  public DBLayerException() {
    super();
  }
  public DBLayerException(String message) {
    super(message);
  }
  public DBLayerException(String message, Throwable cause) {
    super(message, cause);
    initFromSQLException(cause);
  }

  public DBLayerException(Throwable cause) {
    super(cause);
    initFromSQLException(cause);
  }
  
  public DBLayerException(Throwable cause, String stmtText, Object [] bindVar)
  {
    super("Failed to execute statement", cause);
    this.stmtText = stmtText;
    this.bindVars = bindVar;
    initFromSQLException(cause);
  }
  
  public DBLayerException(String message, Throwable cause, String stmtText, Object [] bindVar)
  {
    super(message , cause);
    this.stmtText = stmtText;
    this.bindVars = bindVar;
    initFromSQLException(cause);
  }
  
  public String getSQLState()
  {
    return sqlState;
  }
  
  public int getErrorCode() {
    return sqlErrorCode;
  }
  public String getStatementText() {
    return stmtText;
  }
  public Object[] getBindVariables() {
    return bindVars;
  }
  public int[] getUpdateCounts() {
    return updateCnts;
  }
  
  public String getMessage() {
    return getFullMessage();
  }
  
  /**
   * Throwable lets the cause be set only once, so this works only after a constructor without a
   * cause; the SQL fields are then refreshed from it.
   */
  public Throwable initCause(Throwable cause) {
    super.initCause(cause);
    initFromSQLException(cause);
    return this;
  }
  
  protected String getFullMessage() {
    // Built once and cached, so fields changed after the first getMessage call are not reflected.
    // With message Failed to execute statement, statement select ? from t and bind values "a" and
    // 5, the text ends with: With bind variables: ['a', 5].
    if (fullMessage == null) {
      fullMessage =  super.getMessage() + 
          (relatedException != null? "\nCause: " +relatedException.getMessage() : "") + 
          (stmtText != null? "\nFor statement: " + stmtText : "");
      if (bindVars != null && bindVars.length > 0) {
        fullMessage +=  "\nWith bind variables: [";
        for (int i = 0; i < bindVars.length; i++) {
          String quot = bindVars[i] instanceof String ? "'" : "";
          fullMessage +=  (i == 0? "" : ", ") + quot + bindVars[i] + quot;
        }
        fullMessage += "]";
      }
    }
    return fullMessage;
  }
  
  protected void initFromSQLException(Throwable cause) {
    if (cause != null && cause instanceof SQLException)
      relatedException = (SQLException) cause;
    // A wrapped DBLayerException hands over its own SQLException, so driver details survive any
    // number of DB layer wrappings; any other cause type leaves the defaults.
    if (cause != null && cause instanceof DBLayerException)
      relatedException = ((DBLayerException)cause).relatedException;
    if (relatedException != null) {
      sqlState = relatedException.getSQLState();
      sqlErrorCode = relatedException.getErrorCode();
      if (relatedException instanceof BatchUpdateException)
        updateCnts = ((BatchUpdateException)relatedException).getUpdateCounts();
    }
  }
}
