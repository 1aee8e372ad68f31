/*
 * Checked exception whose only content is the given description.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

public class IllegalMTQOperationException extends Exception {

  public IllegalMTQOperationException(String description) {
    super(description);
  }
}
