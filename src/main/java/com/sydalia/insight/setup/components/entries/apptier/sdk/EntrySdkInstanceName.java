/*
 * Setup entry that collects the "instance-name" parameter through the one-field detector base. It
 * adds no mandatory rule of its own, so the base class decides that and how the value is gathered.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceName extends CollectionEntryDetectOneField
{
  public EntrySdkInstanceName(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
  }

  protected String getRequiredField() throws PssInternalException
  {
    return "instance-name";
  }
}
