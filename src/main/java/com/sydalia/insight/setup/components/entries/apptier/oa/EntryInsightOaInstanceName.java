/*
 * Asks for the instance name and, when none has been given yet, proposes the detected real
 * instance name from oa-real-instance-name as its default.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightOaInstanceName extends CollectionEntryDetectOneField
  {
    public EntryInsightOaInstanceName(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("oa-real-instance-name");
      }

    @Override
    protected String getRequiredField() throws PssInternalException
      {
        return "instance-name";
      }

    @Override
    protected void handleDefaults()  throws PssInternalException
      {
        // Read as optional: null means no name has been set yet, and only then is a default
        // applied, so an existing name is kept.
        String instanceName = getParameters().getParameterValue("instance-name", false);
        if (instanceName == null)
          {
            // get name of real instance, and use it as default
            String defaultName = getParameters().getParameterValue("oa-real-instance-name", true);
            // For example, a real instance PROD with no instance name gives instance-name the
            // default PROD.
            getDefaults().setDefaultValue("instance-name", defaultName);
          }
      }
  }
