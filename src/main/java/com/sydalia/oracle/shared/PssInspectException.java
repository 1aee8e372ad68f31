/*
 * Exception for this package that hands a message and optional cause unchanged to
 * PssInternalException.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.util.exception.PssInternalException;

public class PssInspectException extends PssInternalException {   
  
  public PssInspectException(String message) {
    super(message);
  }
  
  public PssInspectException(String message, Throwable t) {
    super(message, t);
  } 

}
