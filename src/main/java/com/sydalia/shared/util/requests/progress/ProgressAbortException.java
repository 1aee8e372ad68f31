/*
 * Marks an aborted progress run by storing its class name as internal data under that same key.
 * isAbortException can then test any Throwable for the marker through
 * PssInternalException.getInternalData.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;

public class ProgressAbortException extends PssInternalRuntimeException {
  private static final String ID = ProgressAbortException.class.getName();

  public ProgressAbortException(Throwable e) {
    super(e.getMessage(), e);
    setInternalData(ID, ID);
  }

  public static boolean isAbortException(Throwable e) {
    if (PssInternalException.getInternalData(e, ID) != null) {
      return true;
    }
    return false;
  }
}
