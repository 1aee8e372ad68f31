package com.sydalia.ifweb.ivp;

/** This class can be used to represent a result that is complex (formatted text) 
 * and does not implements some fields all others result.
 */
public class FormattedTextResult extends AbstractResult {
  /** Represents an successful result without any description. */
  public static FormattedTextResult OK = new FormattedTextResult(STATUS_OK, null);

  /** The formatted string. */
  protected String formattedMessage;

  /** Constructors are private */  
  private FormattedTextResult(int theStatus, String formattedMessage) {
    status = theStatus;
    this.formattedMessage = formattedMessage;
  }

  /** You can use this method to represent a failed result with given formatted message. */  
  public static FormattedTextResult failed(String formattedMessage) {
    // Only failed results are created per call; successes share the OK instance.
    return new FormattedTextResult(STATUS_FAILED, formattedMessage);
  }

  /** Represent status and formatted message. */  
  public String toString() {
    switch (status) {
      case STATUS_OK :
        // An OK result prints nothing, so IVPRunner's buffer only grows on failures.
        return "";
      default :
        // A failed result prints the message as given; a null message appends "null" to a
        // StringBuffer.
        return formattedMessage;
    }
  }
}
