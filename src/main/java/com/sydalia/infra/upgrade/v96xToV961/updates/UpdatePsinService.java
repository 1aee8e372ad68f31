/*
 * Standalone command-line tool that re-registers Windows service executables of installed
 * products. For each listed product executable that exists relative to the working directory, it
 * runs infra\bin\psin_service_copy.bat with the backslash form of its path. It then runs the
 * dotnet collector service executable with an uninstall option, if that executable exists. main
 * calls doWork, which sets up the logger that the helpers rely on, runs update, and reports
 * success or failure through a ScriptOutputHandler in setup mode. The process exits with status 0
 * either way.
 */
package com.sydalia.infra.upgrade.v96xToV961.updates;

import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

/**
 * updating windows services of the installed products
 */
public class UpdatePsinService {

    public static void main(String[] args) {
        new UpdatePsinService().doWork();
    }

    /**
     * Set in doWork before update runs; handleService and uninstallService log through it, so they
     * must not run before doWork has set it.
     */
    private Logger m_logger;

    private void doWork() {
        m_logger = LogService.loadLogger(getClass().getName(), null, "IN", "INBA", null, null, false,
                "infra.psin_service");

        ScriptOutputHandler scriptOutputHandler = new ScriptOutputHandler();
        scriptOutputHandler.setSetupMode(true);

        try {
            update();
            scriptOutputHandler.done();
        } catch (Throwable e) {
            // Any Throwable from update, runtime errors included, is turned into a UI error
            // message and logged with its stack trace rather than propagated.
            scriptOutputHandler.reportError(new UiMessage(11332, "update service failed"));
            m_logger.severe("-1", e);
        }

        // The exit status is 0 whether update succeeded or failed; the outcome is carried only by
        // done or reportError above.
        System.exit(0);
    }

    /**
     * Paths are relative to the working directory and given without the .exe suffix. handleService
     * skips any whose executable is absent, so the list may name products that are not installed.
     * The collector uninstall runs after all the copies.
     */
    private void update() throws PssInternalException {
        // products
        handleService("products/dotnet/bin/psdn_sts");

        handleService("products/foresight/bin/psfs_focal");

        handleService("products/insight/bin/psis_focal");

        handleService("products/j2ee/bin/psje_j2c");

        handleService("products/oracle/bin/psor_fp");

        handleService("products/pulse/bin/pspu_point");
        handleService("products/pulse/bin/pspf_focal");

        handleService("products/pw/bin/pspw_focal");

        handleService("products/sap/bin/pssp_dataloader");
        handleService("products/sap/bin/pssp_focal");

        handleService("products/sql-server/bin/pssq_focal");

        handleService("products/sybase/bin/pssy_focal");

        handleService("products/tpm/bin/pstp_focal");

        handleService("products/www/bin/psww_dataloader");
        handleService("products/www/bin/psww_focal");
        handleService("products/www/bin/psww_webcollector");

        uninstallService();
    }

    public void uninstallService() throws PssInternalException {
        String psdnColService = "products/dotnet/bin/psdn_col_service.exe";

        // do nothing if the executable doesn't exist
        if (!new File(psdnColService).exists())
            return;

        // The option is appended only after the existence check, so the check tests the bare
        // executable path.
        psdnColService += " -o uninstall";
        m_logger.config("-1", "running command: " + psdnColService, null);
        CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(psdnColService);
        command.run();
        String res = command.getAllResult();
        m_logger.config("-1", "result is: " + res, null);
    }

    /**
     * Example: products/pulse/bin/pspu_point is checked as products/pulse/bin/pspu_point.exe, and
     * if that exists the command becomes infra\bin\psin_service_copy.bat
     * products\pulse\bin\pspu_point, with no .exe suffix.
     */
    private void handleService(String serviceName) throws PssInternalException {
        // make sure this is an exe file before converting
        String exePath = serviceName + ".exe";

        // do nothing if the executable doesn't exist
        if (!new File(exePath).exists())
            return;

        serviceName = new EnhancedString(serviceName).replaceAll("/", "\\");
        String cmdLine = "infra\\bin\\psin_service_copy.bat " + serviceName;
        m_logger.config("-1", "running command: " + cmdLine, null);
        CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(cmdLine);
        // The command output is only logged, not inspected here, so one service's result does not
        // decide whether the remaining services are handled.
        command.run();
        String res = command.getAllResult();
        m_logger.config("-1", "result is: " + res, null);
    }

}
