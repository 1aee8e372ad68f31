/*
 * A response-free step that reads instance-name as required and passes the whole parameter object,
 * not only its value, to the parent's setParameterAndForceDefaults.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightOaInstanceNameSet extends CollectionEntryNoResponse
  {
    public EntryInsightOaInstanceNameSet(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("instance-name");
      }

    @Override
    protected void execute() throws PssInternalException
      {
        // store the instance name and force its defaults
        setParameterAndForceDefaults(getParameters().getParameter("instance-name", true));
      }
  }
