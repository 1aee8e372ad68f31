/*
 * Setup entry that collects the single field "sdk-library-path" through the one-field detector
 * base class. It keeps the technology code cast to its SDK form so that the entry is mandatory
 * only for ARM technologies.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkArmLibraryPath extends CollectionEntryDetectOneField
{
  private TechnologyCodeSdk m_sdkTechnologyCode;

  public EntrySdkArmLibraryPath(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException
  {
    super(setupProcess);
    // The cast throws ClassCastException if a technology code that is not a TechnologyCodeSdk is
    // passed in.
    m_sdkTechnologyCode = (TechnologyCodeSdk) technologyCode;
  }

  protected String getRequiredField() throws PssInternalException
  {
    return "sdk-library-path";
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    return m_sdkTechnologyCode.isArmTechnology();
  }
}
