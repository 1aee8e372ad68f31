/*
 * Decides whether the insight add-on can be installed on an application tier, and holds the static
 * server checks that the form-mode and verify entries reuse. A tier can take insight when a server
 * is Unix or carries J2EE instances. Install mode tests every server and instance behind the
 * process's proxy, while edit mode tests only the tier's instance server. The servlet V12
 * application type forces the box checked and disabled, and changes in edit mode are allowed
 * exactly when the entry is enabled.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;

public class EntryInsightOaInstallInsight extends CollectionEntryDetectAddon
  {
    public EntryInsightOaInstallInsight(SetupProcess process) throws PssInternalException
      {
        super(process);

        // The server-name parameter is taken out of scope right after the parent constructor runs;
        // getServerNameParameter still returns that name.
        removeScope(getServerNameParameter());
      }
    
    @Override
    protected String getServerNameParameter()
      {
        return "instance-server-machine-name";
      }

    @Override
    protected String getAddonParameter()
      {
        return "install-insight";
      }

    @Override
    protected ComponentInstallationType getAddonType()
      {
        return RegisteredProductInsight.TYPE_OA;
      }

    public static boolean isUnixServerInstalled(DbProxy proxy) throws PssInternalException
      {
        // Walks every server loaded through the proxy and returns true at the first one with the
        // Unix flavor; an empty list gives false.
        DbServers servers = DbServers.loadByProxy(proxy, true, false);
        Iterator<DbServer> iter = servers.iterator();
        while (iter.hasNext())
          {
            DbServer server = iter.next();
            if (FactoryOsFlavor.UNIX.equals(server.getOsFlavor()))
              return true;
          }

        return false;
      }

    public static boolean isJ2eeInstalled(DbProxy proxy) throws PssInternalException
      {
        // True when at least one instance behind the proxy passes the J2EE product filter.
        DbInstances instances = DbInstances.loadByProxy(proxy, false);
        instances = RegisteredProductJ2ee.filterInstances(instances, false);

        if (instances.size() > 0)
          return true;
        else
          return false;
      }
    
    private boolean isApplicationInstallOa() throws PssInternalException
      {
        ApplicationType type = new ApplicationType(getParameters());
        if (type.isType("Oracle Application Servlet V12"))
          return true;
        
        return false;
      }

    @Override
    protected boolean isChecked()  throws PssInternalException
      {
        // Servlet V12 always installs insight, so the box is reported checked whatever the stored
        // value is.
        if (isApplicationInstallOa())
          return true;
        return super.isChecked();
      }

    @Override
    protected boolean isEnabled()  throws PssInternalException
      {
        if (getSetupProcess().getMode() instanceof SetupModeEdit)
          {   // Edit is only for tier install. If tier is on unix/j2ee - we can have insight
            // The cast assumes edit mode runs in a SetupProcessTierOa.
            DbServer server = ((SetupProcessTierOa)getSetupProcess()).getInstanceDbServer();

            return isServerValidForInsight(server);
          }
        
        // Insight is forced on for servlet V12 (see isChecked), so the user is not allowed to
        // untick it.
        if (isApplicationInstallOa())
          return false;
        
        DbProxy proxy = getSetupProcess().getProxy();

        // enable when server is unix or j2ee is installed
        if (!isUnixServerInstalled(proxy) && !isJ2eeInstalled(proxy))
          return false;

        return true;
      }

    public static boolean isServerValidForInsight(DbServer server) throws PssInternalException
      {   // If server is unix or has j2ee - we can have insight
        // For example, a Windows server with one J2EE instance passes, and a Unix server with none
        // also passes; only a non-Unix server without J2EE fails.
        if (!isServerUnix(server) && !isServerHasJ2ee(server))
          return false;

        return true;
      }
    
    public static boolean isServerHasJ2ee(DbServer server) throws PssInternalException
      {
        // Reads the server's instances, keeps J2EE technology, then applies the J2EE product
        // filter; any instance left means J2EE is present.
        DbInstances instances = server.getInstances(false).filterByTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE);
        instances = RegisteredProductJ2ee.filterInstances(instances, false);

        if (instances.size() > 0)   // j2ee is installed on the server
          return true;

        return false;
      }

    public static boolean isServerUnix(DbServer server) throws PssInternalException
      {
        // equals is called on the constant, so a null flavor does not dereference anything here.
        if (FactoryOsFlavor.UNIX.equals(server.getOsFlavor()))
          return true;

        return false;
      }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException
      {
        // Editing follows enabling: in edit mode that means the tier server passes
        // isServerValidForInsight.
        return isEnabled();
      }
  }
