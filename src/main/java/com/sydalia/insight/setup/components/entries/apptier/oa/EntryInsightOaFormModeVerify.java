/*
 * Checks that the chosen form mode fits the server named by instance-server-machine-name: servlet
 * needs a J2EE instance on that server, and listener needs the Unix OS flavor. It does nothing
 * when insight is not being installed, and throws InfraException when a check fails.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightOaFormModeVerify extends CollectionEntryNoResponse
  {
    public EntryInsightOaFormModeVerify(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("install-insight");
        addScope("oa-form-mode");
        addScope("instance-server-machine-name");
      }

    @Override
    protected void execute() throws PssInternalException
      {
        // Without insight the form mode does not matter, so no check is made.
        if (!getParameters().getParameterValueAsBoolean("install-insight", true))
          return;

        FactoryOaFormMode factory = new FactoryOaFormMode();
        OaFormMode mode = factory.getByName(getParameters().getParameterValue("oa-form-mode", true));
        // The server is looked up by its machine-name parameter, so only that one machine is
        // checked, not everything behind the proxy.
        DbServer dbServer = getSetupProcess().getServers().getServerByParameter("instance-server-machine-name", true).getDbServer();

        if (mode.equals(OaFormMode.SERVLET))
          {
            boolean installed = isJ2eeInstalledOnServer(dbServer);
            if (!installed)
              throw new InfraException(null, "j2ee instance must be installed on the server");
            return;
          }

        // Listener is tied to Unix; the error text names the Unix flavor through its resource
        // text. Any mode other than servlet or listener passes unchecked.
        if (mode.equals(OaFormMode.LISTENER))
          {
            if (!FactoryOsFlavor.UNIX.equals(dbServer.getOsFlavor()))
              throw new InfraException(null, "server flavor must be " + FactoryOsFlavor.UNIX.getResourceText());
            
            return;
          }
      }

    private boolean isJ2eeInstalledOnServer(DbServer dbServer) throws PssInternalException
      {
        // Keeps only instances of J2EE technology, then applies the J2EE product filter; the same
        // rule as EntryInsightOaInstallInsight.isServerHasJ2ee.
        DbInstances j2eeInstances = dbServer.getInstances(false).filterByTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE);
        j2eeInstances = RegisteredProductJ2ee.filterInstances(j2eeInstances, false);
        
        if (j2eeInstances.size() > 0)
          return true;
        else
          return false;
      }
  }
