/*
 * Collects the single field j2ee-java-home through the one-field detector base class and gives it
 * an empty string as its default.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeJavaHome extends CollectionEntryDetectOneField
{
  public EntryJ2eeJavaHome(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
  }
  
  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-java-home";
  }
  
  protected void handleDefaults() throws PssInternalException
  {
    // An empty default, rather than none, gives the field a value before anything is detected or
    // entered.
    getDefaults().setDefaultValue(getRequiredField(), "");
  }
}
