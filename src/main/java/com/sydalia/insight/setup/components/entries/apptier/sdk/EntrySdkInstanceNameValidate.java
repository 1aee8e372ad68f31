/*
 * Instance-name validation entry for the SDK component. It only forwards the setup process to
 * EntryInstanceNameValidate and inherits all of its checking unchanged.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceNameValidate extends EntryInstanceNameValidate
{
  public EntrySdkInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
  }
}
