/*
 * When other-protocol-type holds the Citrix protocol code, sets application-name to
 * ApplicationCode.CTX and forces the defaults that depend on it. Any other protocol type leaves
 * application-name unchanged.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.types.protocoltype.OtherProtocolTypeCitrix;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherUpdateAppTier extends CollectionEntryNoResponse
{
  public EntryOtherUpdateAppTier(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("other-protocol-type");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // The cast requires this entry to run inside a SetupProcessTierOther; any other process type
    // throws ClassCastException.
    SetupProcessTierOther process = (SetupProcessTierOther)getSetupProcess();

    String protocolTypeCode = process.getParameters().getParameterValue("other-protocol-type", true);
    // A new Citrix type is created only to read its code, and the code is compared ignoring case.
    if (protocolTypeCode.equalsIgnoreCase(new OtherProtocolTypeCitrix().getCode()))
    {
      Parameter appName = new Parameter("application-name", ApplicationCode.CTX);
      setParameterAndForceDefaults(appName);
    }
  }
}
