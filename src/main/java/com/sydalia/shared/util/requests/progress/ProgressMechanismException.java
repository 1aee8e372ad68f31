/*
 * Wraps a cause with a caller-supplied message as a PssInternalRuntimeException.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalRuntimeException;

public class ProgressMechanismException extends PssInternalRuntimeException {

  public ProgressMechanismException(Throwable e, String msg) {
    super(msg, e);
  }
}
