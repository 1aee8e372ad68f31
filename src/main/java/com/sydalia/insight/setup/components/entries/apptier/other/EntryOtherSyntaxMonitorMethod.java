/*
 * Checks that other-monitor-method holds one of the two monitor-method values, local or remote,
 * taken from OtherMonitorMethodEnum's string forms.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

public class EntryOtherSyntaxMonitorMethod extends CollectionEntryNoResponse
{
  public EntryOtherSyntaxMonitorMethod(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("other-monitor-method");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // The allowed list is built here on each call; a value added to the enum is not accepted until
    // it is added to this list.
    List<String> allowableList = new ArrayList<>();
    allowableList.add(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString());
    allowableList.add(OtherMonitorMethodEnum.MONITOR_METHOD_REMOTE.toString());
    getParameters().validateCollection("other-monitor-method", true, allowableList, true);
  }
}
