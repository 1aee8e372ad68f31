package com.sydalia.javaperf.analysis;

/**
 * Javabean for indicating whether an error occurs processing request
 * parameters.  The DataModelError Code should be a numeric value
 * indicating what the problem or exception is, and the detailedDescription
 * can provide some additional text.
 */
public class DataModelError {

  private long code = 0;
  private String detailedDescription = "";
  private Exception exception = null;

  /**
   * Leaves code 0, an empty description and no exception.
   */
  protected DataModelError() {
  }

  public DataModelError(long code, String detailedDescription) {
    this.code = code;
    this.detailedDescription = detailedDescription;
  }

  public DataModelError(long code, Exception exception) {
    this.code = code;
    // The description is the exception's message, which may be null.
    this.detailedDescription = exception.getMessage();
    this.exception = exception;
  }

  public DataModelError(long code, String detailedDescription, Exception exception) {
    this.code = code;
    this.detailedDescription = detailedDescription;
    this.exception = exception;
  }

  public long getCode() {
    return code;
  }

  public String getDetailedDescription() {
    return detailedDescription;
  }

  public Exception getException() {
    return exception;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // E.g. code 5 with description "bad input" gives "Data Model Error [5] bad input".
    return "Data Model Error [" + code + "] " + detailedDescription;
  }

}
