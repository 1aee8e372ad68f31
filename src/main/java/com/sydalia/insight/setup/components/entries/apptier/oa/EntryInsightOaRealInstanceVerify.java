package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * This component verifies that the chosen oracle application server instance is valid.
 * 
 * It could be the default name or a real instance name that was auto-detected.
 */
public class EntryInsightOaRealInstanceVerify extends CollectionEntryNoResponse
  {
    public EntryInsightOaRealInstanceVerify(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("detected-proxy-id");
        addScope("install-insight");
        addScope("oa-real-instance-name");
        addScope("instance-server-machine-name");
      }

    /**
     * High priority so the real instance is validated before entries that look it up by name.
     */
    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException
      {
        return CollectionEntryPriority.HIGH;
      }

    @Override
    protected void execute() throws PssInternalException
      {
        LinkedList<String> detected = new LinkedList<String>();

        // if Insight will not be installed, there's no need to run the scripts:
        if (!getParameters().getParameterValueAsBoolean("install-insight", true))
          {
            detected.add(EntryInsightOaRealInstance.DEFAULT_INSTANCE_NAME_NO_INSIGHT);
          }
        else
          {
            EntryInsightOaRealInstance detect = (EntryInsightOaRealInstance)getEntries().getFirstEntryByClass(EntryInsightOaRealInstance.class);
            detected = detect.getDetectedInstancesNames();
          }

        // The chosen name must be in the list: with Insight off only the default name passes,
        // otherwise only detected names pass.
        getParameters().validateCollection("oa-real-instance-name", true, detected, true);
      }
  }
