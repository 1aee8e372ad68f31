/*
 * Carries out the database move as a setup install run and then records what must follow. invoke
 * builds a framework setup process from the given settings, loads its stored parameters with full
 * passwords and reapplies the given settings over them. install switches those parameters to
 * install mode with the move flag and runs setup, whose action items become the result. Afterwards
 * an informer request tagged MOVE-PW-DB is sent for the process's proxy, and an action item to
 * delete the old database is appended. Progress is split between the setup run (100) and this
 * class's own closing step (10).
 */
package com.sydalia.infra.renamemove.core.pmdb;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.ui.UiMessage;

public class MovePwDb {
    private static final int SETUP_WEIGHT = 100;

    private static final int SELF_WEIGHT = 10;

    private Parameters m_parameters;

    private int m_userId;

    public MovePwDb(Parameters updatedSettings, int userId) throws PssInternalException {
        m_parameters = updatedSettings;
        m_userId = userId;
    }

    public ActionItems invoke(GuiApi guiApi) throws PssInternalException {
        GuiApiProgress.updateProgress(guiApi, 0, SETUP_WEIGHT + SELF_WEIGHT, "start move");

        Parameters parameters = new Parameters();
        // The given settings are set before produce so the factory sees them, and again after
        // loadParameters so they take precedence over the values loaded.
        parameters.setParameters(m_parameters);

        parameters.setParameter("setup-process", "framework");

        SetupProcess fw = new FactorySetupProcess().produce(parameters, guiApi);
        fw.loadParameters(LoadPasswords.FULL, true);
        fw.getParameters().setParameters(m_parameters);

        // Setup must run first: the proxy read next and the informer request come from the process
        // after installation.
        ActionItems items = install(fw, guiApi);

        DbProxy proxy = fw.getProxy();
        inform(proxy);

        items.add(addDeleteActionItem(proxy));

        // Reports the remaining 10 of the 110 units once setup, inform and the delete item are
        // done.
        GuiApiProgress.updateProgress(guiApi, SELF_WEIGHT, "self done");
        return items;
    }

    private ActionItem addDeleteActionItem(DbProxy proxy) throws PssInternalException {
        // The action item refers to the focal infrastructure installation found through the proxy
        // and carries message 11324.
        DbInstallation installation =
            RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(proxy);

        UiMessage message = new UiMessage(11324, "delete old PMDB");

        ActionItem item = new ActionItem(installation, null, ActionItemOrigin.INSTALL, null, message, null);

        item.add();
        return item;
    }

    private ActionItems install(SetupProcess fw, GuiApi guiApi) throws PssInternalException {
        // These flags make the run an install of a moved database, and also force every
        // component's mode to INSTALL.
        fw.getParameters().setParameter("component-still-active", true);
        fw.getParameters().setParameter("setup-mode", FactorySetupMode.INSTALL);
        fw.getParameters().setParameter("move-pw-db", true);
        fw.getParameters().setParameter("setup-mode-override-components", FactorySetupMode.INSTALL);

        GuiApiProgressSubComponent subComponent = new GuiApiProgressSubComponent(guiApi, SETUP_WEIGHT, "setup");

        // The run executes under the caller's user id, and its action items form the list that
        // invoke extends.
        SetupProcess process = SetupProcess.produceAndRun(fw.getParameters(), subComponent, m_userId, false);
        return process.getActionItems();
    }

    private void inform(DbProxy proxy) throws PssInternalException {
        // Identifies the PW product, the FOCAL installation and the proxy id for the "MOVE-PW-DB"
        // event.
        InformerParameters parameters =
            new InformerParameters(RegisteredProductPw.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(),
                null, proxy.getId(), "MOVE-PW-DB");

        InformerRequestor requestor = new InformerRequestor();
        requestor.addRequest(parameters);
        requestor.send();
    }
}
