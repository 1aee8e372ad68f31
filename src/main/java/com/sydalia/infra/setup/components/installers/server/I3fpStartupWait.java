/*
 * Waits for the I3FP server listener to start. The address and port come from SiteConfigParms and
 * are passed to the inherited startup wait, and waitForI3fp hands the caller's start value to
 * waitForStartup.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class I3fpStartupWait extends ListenerStartupWait
{
    public I3fpStartupWait(GuiApi i_guiApi) throws PssInternalException
    {
        super(new SiteConfigParms().getI3FPServerAddress(),
                 new SiteConfigParms().getI3FPServerPort(), true, i_guiApi, true);
    }

    public void waitForI3fp(int i_start) throws PssInternalException
    {
        waitForStartup(i_start, false);
    }
}
