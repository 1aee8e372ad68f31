/*
 * Checked data-loader exception. Each constructor passes its cause and/or message straight to
 * ApiException, and the class adds no state of its own.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.sharedutil.utilities.ApiException;

public class DataLoaderException extends ApiException
{

  public DataLoaderException(Exception cause)
  {
    super(cause);
  }

  public DataLoaderException()
  {
    super();
  }

  public DataLoaderException(String msg)
  {
    super(msg);
  }

  public DataLoaderException(Exception cause,String msg)
  {
    super(cause,msg);
  }
}
