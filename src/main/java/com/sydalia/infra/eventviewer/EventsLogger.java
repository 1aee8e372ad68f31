/*
 * Creates the event viewer's logger on the first getLogger call and returns that same instance
 * afterwards.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class EventsLogger
{
  private static Logger m_log = null;
  
  public static Logger getLogger()
  {
    if (m_log == null)
    {
      m_log = LogService.loadLogger("com.sydalia.infra.eventviewer", null, "IN", "FP", null, null, false, null);
    }
    return m_log;
  }
}
