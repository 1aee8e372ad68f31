/*
 * Unchecked counterpart of DataLoaderException. Its constructors forward cause and message to
 * ApiRTException, and the no-argument constructor relies on the implicit super call.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.sharedutil.utilities.ApiRTException;

public class DataLoaderRTException extends ApiRTException
{
  public DataLoaderRTException()
  {
  }

  public DataLoaderRTException(Exception cause)
  {
    super(cause);
  }

  public DataLoaderRTException(String msg)
  {
    super(msg);
  }

  public DataLoaderRTException(Exception cause,String msg)
  {
    super(cause,msg);
  }


}
