package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.utilities.DataLoaderException;

/**
 * Input-stage failure; the string constructor carries the field and value of a record that failed
 * to parse.
 */
public class InputManagementException extends DataLoaderException
{
  /**
   * Creates a new InputManagementException object.
   */
  public InputManagementException()
  {
    super();
  }

  /**
   * Creates a new InputManagementException object.
   */
  public InputManagementException(Exception ex)
  {
    super(ex);
  }
  
  /**
   * Faulty message 
   * @param msg
   */
  public InputManagementException(String msg)
  {
    super(msg);
  }
}
