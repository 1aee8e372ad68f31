/*
 * Stands in for the real monitor in demo mode: it reports every JVM as ACTIVE and its cache as
 * always ready, without polling anything.
 */
package com.sydalia.javaperf.ui.services.communication.collector;

public class MockJVMStatusMonitor extends JVMStatusMonitor {

  public MockJVMStatusMonitor() {
    super();
  }

  public boolean isCacheInitialized() {
    return true;
  }

  public JVMStatus getStatus(String host, String jvmId) {
    return JVMStatus.ACTIVE;
  }

}
