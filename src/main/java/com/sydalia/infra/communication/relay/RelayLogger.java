/*
 * Static facade over a lazily created relay logger. Each method first ensures the logger exists,
 * then forwards the call. The severe, warning, info and config methods turn their numeric resource
 * id into its decimal string. The fine methods take free text instead.
 */
package com.sydalia.infra.communication.relay;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Handles the execution logger of the proxy.<br/>
 * 
 * @instantiation internal for proxy
 */
public class RelayLogger {

  private static Logger logger = null;

  private static synchronized void initLogger() {
    logger = LogService.loadLoggerLocal("com.sydalia.shared.communication.relay", null, "IN", "INBA", null, null, false, null);
  }

  private static void init() {
    if (logger == null) {
      initLogger();
    }
  }

  public static void severe(int resourceId, Object[] parms, Throwable e) {
    init();
    // For example, resource id 1000052 is passed on as the string "1000052", with null as the
    // second argument.
    logger.severe(new Integer(resourceId).toString(), null, parms, e);
  }

  public static void warning(int resourceId, Object[] parms, Throwable e) {
    init();
    logger.warning(new Integer(resourceId).toString(), null, parms, e);
  }

  public static void info(int resourceId, Object[] parms) {
    init();
    logger.info(new Integer(resourceId).toString(), null, parms);
  }

  public static void config(int resourceId, Object[] parms) {
    init();
    logger.config(new Integer(resourceId).toString(), null, parms);
  }

  public static void fine(String msg) {
    init();
    logger.fine(msg);
  }

  public static void fine(String msg, Throwable e) {
    init();
    logger.fine(msg, e);
  }
}
