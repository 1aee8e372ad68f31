/*
 * Rejects a j2ee-instance-name that is not among the names getJ2eeInstances returns for the
 * current parameters, throwing error 17645 with the technology, name and server. The check is
 * skipped when insight is off. isMandatory reads its inputs as optional, so missing values make
 * the step optional rather than failing.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightOaJ2eeInstanceVerify extends CollectionEntryNoResponse
  {
    public EntryInsightOaJ2eeInstanceVerify(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("install-insight");
        addScope("instance-server-machine-name");
        addScope("oa-real-instance-name");
        addScope("j2ee-instance-name");
      }

    @Override
    public boolean isMandatory() throws PssInternalException
      {
        // Read as optional: insight that is unset or false makes this step not mandatory.
        Boolean insight = getParameters().getParameterValueAsBoolean("install-insight", false);

        if (insight == null || !insight)
          return false;

        String mode = getParameters().getParameterValue("oa-form-mode", false);

        // A form mode that has not been given yet also makes the step optional.
        if (mode == null)
          return false;

        if (!OaFormMode.SERVLET.equals(mode))
          return false;

        return true;
      }

    @Override
    protected void execute() throws PssInternalException
      {
        if (!getParameters().getParameterValueAsBoolean("install-insight", true))
          return;

        // For example, a name chosen while the mode was servlet is rejected if the mode is now
        // listener, because the list is then empty.
        String instanceName = getParameters().getParameterValue("j2ee-instance-name", true);

        if (EntryInsightOaJ2eeInstance.getJ2eeInstances(getSetupProcess()).contains(instanceName))
          return;

        // The parameters let the message name the J2EE technology, the rejected instance and the
        // server machine.
        InfraException e = new InfraException(null, "instance unknown");
        e.setErrorNumber(17645);
        e.setParameter("technology-code", RegisteredProductJ2ee.TECHNOLOGY_J2EE);
        e.setParameter("name", instanceName);
        e.setParameter("server", getParameters().getParameterValue("instance-server-machine-name", true));
        throw e;
      }
  }
