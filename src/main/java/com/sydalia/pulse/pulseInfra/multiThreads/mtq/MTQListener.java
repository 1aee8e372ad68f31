/*
 * Callbacks a lane fires at each stage of a bulk's life; every callback also receives the lane's
 * urgent flag.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

public interface MTQListener {

  public void bulkCreated(Bulk bulk, boolean urgent);
  public void itemAdded(Bulk bulk, Object item, boolean urgent);
  public void taskCreated(Bulk bulk, MTQTask task, boolean urgent);
  public void taskExecuting(Bulk bulk, MTQTask task, Thread thread, boolean urgent);
  public void taskFinished(Bulk bulk, MTQTask task, Thread thread, boolean urgent);
  public void bulkCleared(Bulk bulk, boolean urgent);

}
