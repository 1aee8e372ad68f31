package com.sydalia.ifweb.ivp;

/** An abstract class that represents a result.
  * is defined using a closed status field.
  * Deriving classes can implement the toString method as they wish.
  */

public abstract class AbstractResult {
  /** Status is OK */
  public static final int STATUS_OK = 1;
  
  /** Status is FAILED */  
  public static final int STATUS_FAILED = 0;

  /** The status field. */
  protected int status;
  
  /** Get a textual description of the result. */
  public abstract String toString();
  
  /** Returns the status field. */  
  public int getStatus() {
    // Callers compare this with STATUS_OK; any other value, including the default 0, counts as
    // failed.
    return status;
  }
}
