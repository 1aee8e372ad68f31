/*
 * When the monitor method is local, loads the server named by instance-server-machine-name under
 * the setup process's proxy and runs the shared server version check on it. The install-mode flag
 * passed to that check is true only when the setup runs in install mode. For any other monitor
 * method, such as remote, the entry is not mandatory and execute does nothing.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.entries.server.EntryServerVersionValidate;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherServerValidate extends CollectionEntryNoResponse
{
  public EntryOtherServerValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    // The scope names the parameters this entry depends on, including all three read below.
    addScope("detected-proxy-id");
    addScope("other-monitor-method");
    addScope("instance-server-machine-name");
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    String monitorMethod = getParameters().getParameterValue("other-monitor-method", true);
    // The comparison ignores case, so "LOCAL" and "local" both match the enum's string.
    if(monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString()))
      return true;
    return false;
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // execute repeats the mandatory check so it is skipped even if called for a remote setup.
    if(!isMandatory())
      return;

    String serverName = getParameters().getParameterValue("instance-server-machine-name", true);
    boolean installMode = false;
    // Only an instance of SetupModeInstall sets the flag; all other modes keep false.
    if (getSetupProcess().getMode() instanceof SetupModeInstall)
      installMode = true;
    // The proxy comes from the setup process, not from the detected-proxy-id parameter in scope.
    DbServer server = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName,true, true);
    EntryServerVersionValidate.validateServerVersion(server, installMode);
  }
}
