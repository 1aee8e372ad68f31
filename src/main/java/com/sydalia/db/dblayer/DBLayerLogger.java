package com.sydalia.db.dblayer;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * The DBLayerLogger define the static logger object used to log debug and error
 * messages by DBLAyer package. 
 */
public class DBLayerLogger
{
  /**
   * Name of the logger that getLogger loads.
   */
  static String LOGGER_NAME = "com.sydalia.db.focal.dblayer";
  private static Logger logger = null;
  
  public final static String FAIL_RELEASE_CONN_MSG = "5500200";
  public final static String FAIL_GET_CONN_STATUS_MSG = "5500201";
  public final static String FAIL_ROLLBACK_MSG = "5500202";
  public final static String FAIL_CLOSE_STMT_MSG = "5500203";
  public final static String FAIL_CLOSE_CURSOR_MSG = "5500204";
  public final static String FAIL_EXEC_BATCH_MSG = "5500205";
  public final static String FAIL_COMMIT_MSG = "5500206";

  /**
   * Returns logger configured for DBLayer. 
   */
  public static Logger getLogger() 
  {
    // Not synchronized; concurrent first calls may each load a logger, and the last one assigned
    // is kept.
    if (logger == null) {
      logger = LogService.loadLogger(LOGGER_NAME, null, "DB", "FP", null, null, false, null);
    }
    
    return logger;
  }

}
