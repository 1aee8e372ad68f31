/*
 * For a remote monitor method, checks each server listed in other-remote-servers: it must be found
 * under the setup process's proxy, and it must pass the shared version check. A missing server
 * fails with an error naming it. The first server that fails stops the loop, so later servers are
 * not checked.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.components.entries.server.EntryServerVersionValidate;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherSyntaxRemoteServers extends CollectionEntryNoResponse
{
  public EntryOtherSyntaxRemoteServers(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("detected-proxy-id");
    addScope("other-remote-servers");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // The cast expects the complex form that EntryOtherRemoteServers builds, with one
    // sub-parameter per server.
    ComplexParameter values = (ComplexParameter) (getParameters().getParameter("other-remote-servers", true));
    for(ComplexSubParameter value : values.getSubParameters())
    {
      // Reads the same remote-server field name that EntryOtherRemoteServers writes.
      String serverName = value.getAttribute("remote-server").getValue();
      DbServer server = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, false, true);
      // A null result is reported as the server not being installed, for example "Server A is not
      // installed."
      if(server == null)
        throw new InfraException(null, "Server " + serverName + " is not installed.");
      // The install-mode flag is always true here, whatever the setup mode.
      EntryServerVersionValidate.validateServerVersion(server,true);
    }
  }

  @Override
  public boolean isMandatory() throws PssInternalException
  {
    String monitorMethod = getParameters().getParameterValue("other-monitor-method", true);
    if(monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_REMOTE.toString()))
      return true;
    return false;
  }
}
