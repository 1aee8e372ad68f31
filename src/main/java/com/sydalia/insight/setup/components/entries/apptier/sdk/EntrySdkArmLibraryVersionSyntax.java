/*
 * Response-free entry scoped to "sdk-library-version" that checks the value given for that
 * parameter against the versions detected by EntrySdkArmLibraryVersion. It is mandatory only for
 * ARM SDK technologies.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkArmLibraryVersionSyntax extends CollectionEntryNoResponse
{
  private TechnologyCodeSdk m_sdkTechnologyCode;

  public EntrySdkArmLibraryVersionSyntax(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException
  {
    super(setupProcess);
    m_sdkTechnologyCode = (TechnologyCodeSdk) technologyCode;
    addScope("sdk-library-version");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // Reuses the version entry's cached list, so the detect script is not run again if that entry
    // already filled it.
    EntrySdkArmLibraryVersion entrySdkLibraryVersion = (EntrySdkArmLibraryVersion) getEntries().getFirstEntryByClass(EntrySdkArmLibraryVersion.class);
    // Validation is against the same strings offered in the choice list, in the "name value" form
    // built by the detect entry.
    getParameters().validateCollection("sdk-library-version", true, entrySdkLibraryVersion.getVersions(), true);
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    return m_sdkTechnologyCode.isArmTechnology();
  }
}
