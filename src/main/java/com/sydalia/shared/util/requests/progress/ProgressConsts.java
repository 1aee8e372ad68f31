/*
 * Constants for progress requests; the timeout is in milliseconds.
 */
package com.sydalia.shared.util.requests.progress;

public class ProgressConsts {

  public static final String SESSION_ID = "session-id";

  // 15 sec timeout
  public static final long USER_RESPONSE_WAIT_TIMEOUT = 1000l * 15;
}
