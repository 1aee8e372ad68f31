/*
 * Validates that install-insight holds a boolean, the form in which the detector and the
 * form-mode, J2EE and real-instance entries all read it.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightOaInstallInsightVerify extends CollectionEntryNoResponse
  {
    public EntryInsightOaInstallInsightVerify(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("install-insight");
      }

    @Override
    protected void execute() throws PssInternalException
      {
        getParameters().validateBoolean("install-insight", true);
      }
  }
