/*
 * Gives out one process-wide status monitor, created lazily under a lock on the first getInstance
 * call. The system property indepth.j2ee.demo.mode picks the implementation: "true", in any case,
 * gives the mock, and any other value or no value gives the polling implementation. The property
 * is read only on that first creation, so later changes have no effect.
 */
package com.sydalia.javaperf.ui.services.communication.collector;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

public abstract class JVMStatusMonitor {

  private static JVMStatusMonitor instance = null;

  private static final Object instanceLock = new Object();

  private static Trace trace = Trace.getInstance(JVMStatusMonitor.class);

  public static JVMStatusMonitor getInstance() {
    synchronized (instanceLock) {
      if (null == instance) {
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
          String msg = "JVMStatusMonitor.getInstance() creating new instance.  Called from...";
          // thrown only to log the caller's stack trace
          try {
            throw new Exception();
          } catch (Exception e) {
            trace.log(TraceLevel.DIAGNOSTIC, msg, e);
          }
        }
        if ("true".equalsIgnoreCase(System.getProperty("indepth.j2ee.demo.mode"))) {
          instance = new MockJVMStatusMonitor();
        } else {
          instance = new JVMStatusMonitorImpl();
        }
      }
      return instance;
    }
  }

  abstract public boolean isCacheInitialized();

  abstract public JVMStatus getStatus(String host, String jvmId);

}
