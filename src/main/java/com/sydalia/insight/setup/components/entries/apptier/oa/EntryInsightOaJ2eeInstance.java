/*
 * Lists the J2EE instances on the tier's instance server as choices for j2ee-instance-name, and
 * defaults to the one that detection links to the chosen real instance. The list is empty unless
 * insight is being installed in servlet form mode, so install-insight and oa-form-mode must be set
 * first. The static getJ2eeInstances is shared with EntryInsightOaJ2eeInstanceVerify, so the
 * offered choices and the accepted values follow the same rule.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EntryInsightOaJ2eeInstance extends CollectionEntryDetectList
  {
    public EntryInsightOaJ2eeInstance(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("instance-server-machine-name");
        addScope("oa-real-instance-name");
        addScope("install-insight");
        addScope("oa-form-mode");
        addScope("detected-proxy-id");
      }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException
      {
        // The chosen J2EE instance can always be changed in edit mode, unlike the form-mode and
        // insight entries, which follow isEnabled.
        return true;
      }

    @Override
    protected String getRequiredField() throws PssInternalException
      {
        return "j2ee-instance-name";
      }

    @Override
    protected void handleDefaults()  throws PssInternalException
      {
        // Needs EntryInsightOaRealInstance in the same entries; getDetectedInstance returns null
        // when there is no match, and then no default is set.
        EntryInsightOaRealInstance detect = (EntryInsightOaRealInstance)getEntries().getFirstEntryByClass(EntryInsightOaRealInstance.class);

        // The default is built in a chain: real instance name, then its detected record, then that
        // record's J2EE name, which must also be in the current list. Any missing link leaves no
        // default.
        String instanceName = getParameters().getParameterValue("oa-real-instance-name", true);

        OaDetectedInstance detectedInstance = detect.getDetectedInstance(instanceName);
        if (detectedInstance == null)
          return;

        instanceName = detectedInstance.getJ2eeInstanceName();
        if (instanceName == null)
          return;

        List<String> list = getJ2eeInstances(getSetupProcess());
        // For example, if detection names a J2EE instance that is not on this server, or the mode
        // is listener, the list lacks it and no default is set.
        if (!list.contains(instanceName))
          return;

        getDefaults().setDefaultValue("j2ee-instance-name", instanceName);
      }

    @Override
    protected List<String> getList() throws PssInternalException
      {
        return getJ2eeInstances(getSetupProcess());
      }

    public static LinkedList<String> getJ2eeInstances(SetupProcess process) throws PssInternalException
      {
        LinkedList<String> list = new LinkedList<String>();

        // With insight off the list is empty.
        if (!process.getParameters().getParameterValueAsBoolean("install-insight", true))
          return list;
        FactoryOaFormMode factory = new FactoryOaFormMode();
        OaFormMode mode = factory.getByName(process.getParameters().getParameterValue("oa-form-mode", true));
        // Only servlet mode uses a J2EE instance; listener returns an empty list.
        if (!mode.equals(OaFormMode.SERVLET))
          return list;
        // Takes every instance of the server named by instance-server-machine-name, narrowed by
        // the J2EE product filter.
        DbInstances j2eeInstances = process.getServers().getServerByParameter("instance-server-machine-name", true)
              .getDbServer().getInstances(false);
        j2eeInstances = RegisteredProductJ2ee.filterInstances(j2eeInstances, false);

        Iterator<DbInstance> iter = j2eeInstances.iterator();
        while (iter.hasNext())
          {
            DbInstance dbInstance = iter.next();
            list.add(dbInstance.getName());
          }

        // Sorted in natural String order, so uppercase names come before lowercase ones.
        Collections.sort(list);
        return list;
      }
  }
