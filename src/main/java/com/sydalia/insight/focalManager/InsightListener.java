/*
 * Starts and stops the Insight server's communication listeners as a controller component. Startup
 * runs four steps in order: a probe for an instance that is already running, listener start,
 * sentry indication setup and a license check; only the first two can end the process. Stopping
 * attaches to the running server for the Insight product code and stops its listeners.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.ComponentInterface;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sentry.SentryIndication;

public class InsightListener implements ComponentInterface {

    public void startComponent() {
        try {
            // Sends an is-insight-status request to the local IS port; a reply means another
            // instance is up, so this process exits with status 0, while a PssInternalException
            // means nothing answered and startup goes on.
            ClientRequestor cr = new ClientRequestor("is-insight-status", SiteConfigParms.getLocalBindAddress(), new PortsData().getProductPort("IS"));
            ClientData cd = new ClientData(null, null);
            cr.sendAndReceive(cd);
            PsiLog.logInfo("3010189");         // Insight is already running and up...
            System.exit(0);

        } catch (PssInternalException e) {
            // It's O.K -> we continue normally -> startup Insight server.

        }

        try {
            PreciseServer server = new PreciseServer(CommunicationConsts.PRODUCTCODE_INSIGHT);
            server.startListeners();
        } catch (Exception e) {
            // A failure to start the listeners is logged under 3010184 and also ends the process
            // with status 0.
            PsiLog.logError("3010184", e);
            System.exit(0);
        }

        try {
            // Sentry setup errors are only logged under 3010209, and startup continues.
            SentryIndication indicationFile = new SentryIndication("insight", "IS", "FP");
            indicationFile.useStuckRecovery("psis_focal");
            indicationFile.stopOnFault(false);
            indicationFile.sendSentryIndication(true);
            indicationFile.create();
        } catch (Exception e) {
            PsiLog.logError("3010209", e);

        }

        try {
            // An invalid license is logged as severe but does not stop the component.
            if (!GeneralUtil.validLicense("IS", "FP", "LST", null, null)) {
                PsiLog.logSevere(StringUtils.replaceParam("3010004", "Insight"));
            }
        } catch (Exception e) {
            PsiLog.logError(StringUtils.replaceParam("3010030", "Insight"), e);

        }
    }

    public void stopComponent() throws InsightException {
        PreciseServer another = null;
        try {
            // Each of the three steps wraps its failure in an InsightException with the same code
            // 3010185, and a failed step skips the later ones.
            another = new PreciseServer(CommunicationConsts.PRODUCTCODE_INSIGHT);
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010185"), e);
        }
        try {
            another.attach();
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010185"), e);
        }
        try {
            another.stopListeners();
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010185"), e);
        }

    }
}
