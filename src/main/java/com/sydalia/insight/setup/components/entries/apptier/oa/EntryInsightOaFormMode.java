/*
 * Offers the choice of form mode (servlet or listener) for an application tier and picks its
 * default. Each step branches on whether the setup process is in edit mode. In edit mode the
 * choices come from the tier's own instance server, reached by casting to SetupProcessTierOa. In
 * install mode they come from every server and instance behind the process's proxy, unless the
 * application type is servlet V12, which pins servlet. The table and the default both use the
 * static checks in EntryInsightOaInstallInsight, so a default mode passes the same test that keeps
 * that mode in the table.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Iterator;

public class EntryInsightOaFormMode extends CollectionEntryDetectTable
  {
    public EntryInsightOaFormMode(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("detected-proxy-id");
      }

    @Override
    protected String getRequiredField() throws PssInternalException
      {
        return "oa-form-mode";
      }

    /**
     * True only when the parameters name the servlet V12 application type;
     * EntryInsightOaInstallInsight applies the same test.
     */
    private boolean isApplicationInstallOa() throws PssInternalException
      {
        ApplicationType type = new ApplicationType(getParameters());
        if (type.isType("Oracle Application Servlet V12"))
          return true;

        return false;
      }

    @Override
    protected void handleDefaults()  throws PssInternalException
      {
        OaFormMode mode = null;

        // Edit mode looks at the single instance server of the tier; install mode looks at
        // everything reachable through the proxy.
        if (getSetupProcess().getMode() instanceof SetupModeEdit)
          mode = getDefaultsForEdit();
        else
          mode = getDefaultsForInstall();

        // No mode qualifies, for example with no Unix server and no J2EE instance; then neither
        // default value is written.
        if (mode == null)
          return;

        UiLanguage language = new UiLanguage(getParameters());
        // The code goes into the required field and the translated text into its -display
        // companion, the same two columns that buildTable names.
        getDefaults().setDefaultValue(getRequiredField(), mode.getCode());
        getDefaults().setDefaultValue(getRequiredField() + "-display", mode.getResourceText(language));
      }

    private OaFormMode getDefaultsForInstall() throws PssInternalException
      {
        if (isApplicationInstallOa())
          return OaFormMode.SERVLET;

        DbProxy proxy = getSetupProcess().getProxy();

        // Listener is preferred over servlet: a proxy with both a Unix server and a J2EE instance
        // defaults to listener.
        if (EntryInsightOaInstallInsight.isUnixServerInstalled(proxy))
          return OaFormMode.LISTENER;

        if (EntryInsightOaInstallInsight.isJ2eeInstalled(proxy))
          return OaFormMode.SERVLET;

        return null;
      }

    private OaFormMode getDefaultsForEdit() throws PssInternalException
      {   // Edit is only for tier install. If tier is on unix - we can have listener, else only servlet
        // The cast assumes edit mode runs only inside a SetupProcessTierOa; here too a Unix server
        // wins over J2EE.
        DbServer server = ((SetupProcessTierOa)getSetupProcess()).getInstanceDbServer();

        if (EntryInsightOaInstallInsight.isServerUnix(server))
          return OaFormMode.LISTENER;

        if (EntryInsightOaInstallInsight.isServerHasJ2ee(server))
          return OaFormMode.SERVLET;

        return null;
      }

    @Override
    protected void buildTable() throws PssInternalException
      {
        // Columns are the stored code, then the display text; addMode fills each row in that
        // order.
        setNames(getRequiredField(), getRequiredField() + "-display");

        if (getSetupProcess().getMode() instanceof SetupModeEdit)
          buildTableForEdit();
        else
          buildTableForInstall();
      }

    private void buildTableForInstall() throws PssInternalException
      {
        if (isApplicationInstallOa())
          {
            // Servlet V12 offers servlet alone, so size() is 1 and isEnabled disables the entry in
            // install mode.
            addMode(OaFormMode.SERVLET);
            return;
          }
        DbProxy proxy = getSetupProcess().getProxy();
        FactoryOaFormMode factory = new FactoryOaFormMode();
        Iterator<OaFormMode> iter = factory.getAllTypes().iterator();
        while (iter.hasNext())
          {
            OaFormMode mode = iter.next();
            // Servlet is dropped unless some J2EE instance is behind the proxy, and listener is
            // dropped unless some server behind it is Unix; any other mode the factory lists is
            // kept.
            if ( ((mode.equals(OaFormMode.SERVLET)) && (!EntryInsightOaInstallInsight.isJ2eeInstalled(proxy))) ||
                 ((mode.equals(OaFormMode.LISTENER)) && (!EntryInsightOaInstallInsight.isUnixServerInstalled(proxy))) )
              continue;

            addMode(mode);
          }
      }

    private void addMode(OaFormMode mode) throws PssInternalException
      {
        // The language is built from the parameters on each call, so each row's text is in the
        // user's language.
        UiLanguage language = new UiLanguage(getParameters());
        addRow(mode.getCode(), mode.getResourceText(language));
      }

    private void buildTableForEdit() throws PssInternalException
      {
        DbServer server = ((SetupProcessTierOa)getSetupProcess()).getInstanceDbServer();
        FactoryOaFormMode factory = new FactoryOaFormMode();
        Iterator<OaFormMode> iter = factory.getAllTypes().iterator();
        while (iter.hasNext())
          {
            OaFormMode mode = iter.next();
            // Same filter as in install mode, but tested against the tier's own server instead of
            // the whole proxy.
            if ( ((mode.equals(OaFormMode.SERVLET)) && (!EntryInsightOaInstallInsight.isServerHasJ2ee(server))) ||
                 ((mode.equals(OaFormMode.LISTENER)) && (!EntryInsightOaInstallInsight.isServerUnix(server))) )
              continue;

            addMode(mode);
          }
      }

    @Override
    protected boolean isEnabled() throws PssInternalException
      {
        // In edit mode the entry is enabled when the tier server can host insight (Unix or J2EE),
        // whatever the row count.
        if (getSetupProcess().getMode() instanceof SetupModeEdit)
          {
            DbServer server = ((SetupProcessTierOa)getSetupProcess()).getInstanceDbServer();
            
            return EntryInsightOaInstallInsight.isServerValidForInsight(server);
          }

        // In install mode the entry is enabled only when there is a real choice; for example, a
        // Unix server with no J2EE instance yields one row, so the entry is disabled.
        return (size() > 1);
      }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException
      {
        // Changes in edit mode are allowed under exactly the conditions that enable the entry.
        return isEnabled();
      }
  }
