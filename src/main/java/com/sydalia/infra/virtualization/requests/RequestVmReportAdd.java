/*
 * Handles vm-report-add requests with the same reconciliation as the vm-report handler, except
 * that no removal tasks are queued. Recorded servers missing from the report are kept.
 */
package com.sydalia.infra.virtualization.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.virtualization.core.InformDelayedServers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;

import java.util.List;

public class RequestVmReportAdd extends RequestVmReport {

  public static final String REQUEST_TYPE_ADD = "vm-report-add";

  /**
   * With this step empty, the changed flag can be raised only by newly reported servers.
   */
  @Override
  protected void addTasksRemoveVms(DbServers installedServers, List<String> newServersList, InformDelayedServers vmInformServers,
                                   RunnableListRunAndCheck pool, DbInstance vcInstance) throws PssInternalException {
    //do nothing
  }

  @Override
  protected String getRequestType() {
    return (REQUEST_TYPE_ADD);
  }

}
