package com.sydalia.infra.communication.relay;

import com.sydalia.shared.util.registry.QuickRegistry;

/**
 * Parameters used by the communications and the proxy
 * 
 */
public class RelayParameters {

  /**
   * In the line feed end of sentence, used by the protocol to signify the end
   * of a single protocol request.
   */
  public static final String CRLF = "\r\n";

  /**
   * Double CRLF, the socket response uses this delimiter to indicate the end of
   * communication stream.
   */
  public static final String DOUBLE_CRLF = CRLF + CRLF;

  public static final String HTTP_SIGN = "GET / HTTP/1.1" + CRLF;
  public static final String CONTROL_SIGN = "CONTROL";

  public static final String REQUEST_SIGN = "REQUEST";

  public static final String PING = "PING";

  private static final String LISTENER_REGISTRY_PATH = "/registry/products/infrastructure/communication/settings/";

  private static Integer myPingDelay = null;

  /**
   * Cached after the first read; later registry changes are not seen. A non-numeric value makes
   * the Integer constructor throw NumberFormatException.
   */
  public static int pingDelay() {
    if (myPingDelay == null) {
      String delay = getFromRegistry("relay-ping-delay-seconds", "120");
      myPingDelay = new Integer(delay);
    }
    return myPingDelay.intValue();
  }

  private static String getFromRegistry(String name, String defaultVal) {
    try {
      // The default is used only when the lookup throws; the lookup's result is returned unchanged
      // otherwise.
      return QuickRegistry.getValue(LISTENER_REGISTRY_PATH + name);
    } catch (Exception e) {
      // The failure is logged as a warning each time the lookup fails.
      String error = "cannot get " + name + " from registry, default applied (" + defaultVal + ")";
      RelayLogger.warning(1000052, new Object[] { error }, e);
    }
    return defaultVal;
  }


}
