/*
 * Checks that other-monitor-ports holds one of the two port modes, static or dynamic, taken from
 * OtherMonitorPortsEnum's string forms.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.OtherMonitorPortsEnum;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

public class EntryOtherSyntaxMonitorPorts extends CollectionEntryNoResponse
{
  public EntryOtherSyntaxMonitorPorts(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("other-monitor-ports");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // The allowed list is built here on each call; a new enum value is rejected until it is added
    // to this list.
    List<String> allowableList = new ArrayList<>();
    allowableList.add(OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString());
    allowableList.add(OtherMonitorPortsEnum.MONITOR_PORTS_DYNAMIC.toString());
    getParameters().validateCollection("other-monitor-ports", true, allowableList, true);
  }
}
