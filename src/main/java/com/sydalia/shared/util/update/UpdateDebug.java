/*
 * Builds install-mode update class utilities for a named server and update ID. It sets the calling
 * thread's main-thread flag while loading the server and update and building the parameters, then
 * puts the caller's flag back.
 */
package com.sydalia.shared.util.update;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.infra.update.core.install.ServersDiskSpace;
import com.sydalia.infra.update.core.install.UpdateClassMode;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * Creates update class utilities for debugging an update on a given server.
 *
 */
public class UpdateDebug {

    public static InterfaceUpdateClassUtilities getUtils(String serverName, String updateId) throws PssInternalException {
        // Holds the caller's own flag so the finally block can restore it whether the loads
        // succeed or throw.
        boolean isMain = false;

        if (MainThread.isMainThread()) {
            isMain = true;
        }

        try {
            MainThread.setMainThread(true);
            DbServer dbServer = DbServer.loadByNameGlobal(serverName, false, true);
            Update update = UpdateLoader.loadUpdate(new UpdateId(updateId));
            ServersDiskSpace serversDiskSpace = new ServersDiskSpace();
            // The parameters use INSTALL mode, a new ServersDiskSpace and an UpdatesIds built from
            // updateId alone.
            UpdatesApplyParameters updatesApplyparameters = new UpdatesApplyParameters(UpdateClassMode.INSTALL, null, "temp_classes", serversDiskSpace, null, UiLanguage.DEFAULT, null, new UpdatesIds(updateId));
            return new UpdateClassUtilities(updatesApplyparameters, update, dbServer);
        } finally {
            // This restores the saved flag instead of clearing it, so a caller that was already
            // the main thread stays marked as one.
            MainThread.setMainThread(isMain);
        }
    }
}
