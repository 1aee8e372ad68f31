/*
 * Exception for failures while writing, signing or finalizing output. It can carry a message or a
 * cause.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.utilities.DataLoaderException;

public class OutputterException extends DataLoaderException {

  public OutputterException() {
  }

  public OutputterException(String msg) {
    super(msg);
  }

  public OutputterException(Exception ex) {
    super(ex);
  }


}
