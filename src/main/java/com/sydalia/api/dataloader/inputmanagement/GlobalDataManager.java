/*
 * Keeps a Record in a ThreadContext that is created on the first setGlobalData call; getGlobalData
 * returns null until then.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.ThreadContext;

public class GlobalDataManager
{
  protected static ThreadContext threadContext = null;

  /**
   * synchronized with the null check inside, so concurrent first calls create only one context.
   */
  protected synchronized static void init()
  {
    if(threadContext == null)
    {
      threadContext = new ThreadContext();
    }
  }

  public static Record getGlobalData()
                              throws ApiException
  {
    if(threadContext == null)
    {
      return(null);
    }
    Record record = (Record)(threadContext.getContext());
    return(record);
  }

  public static void setGlobalData(Record record)
                            throws ApiException
  {
    if(threadContext == null)
    {
      init();
    }
    threadContext.setContext(record);
  }
}
