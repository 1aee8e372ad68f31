/*
 * Detects the single field other-static-ports, editable by the user, whose from and to ranges
 * EntryOtherSyntaxStaticPorts later checks when static ports are chosen.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherStaticPorts extends CollectionEntryDetectOneField
{
  public EntryOtherStaticPorts(SetupProcess setupProcess) throws PssInternalException { super(setupProcess); }

  @Override
  protected String getRequiredField() throws PssInternalException
  {
    return "other-static-ports";
  }

  @Override
  protected boolean isAllowEditChange()
  {
    return true;
  }
}
