/*
 * Standalone program that runs a batch script to copy each listed product service whose binary is
 * found under the working directory, and then uninstalls one .NET collector service if its
 * executable is present. Each command and its full output are logged at config level. The outcome
 * is reported through a ScriptOutputHandler in setup mode.
 */
package com.sydalia.infra.upgrade.v96xToV963.updates;

import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class UpdatePsinService {

	public static void main(String[] args) {
		new UpdatePsinService().doWork();
	}

	private Logger m_logger;
	private void doWork() {
		m_logger=LogService.loadLogger(this.getClass().getName(), null, "IN", "INBA", null, null, false, "infra.psin_service");
		ScriptOutputHandler handler=new ScriptOutputHandler();
		handler.setSetupMode(true);
		try {
			update();
			handler.done();
		} catch (Throwable e) {
			handler.reportError(new UiMessage(11332, "update service failed"));
			m_logger.severe("-1",e);
		}
		System.exit(0);
	}


	private void update() throws PssInternalException {
		// Each path is relative to the working directory and lacks the .exe suffix, which
		// handleService adds only for its existence check.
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
		String remove="products/dotnet/bin/psdn_col_service.exe";
		// Returns quietly when the executable is absent, so a server without it, or a repeated run
		// after it is gone, does nothing here.
		if (!new File(remove).exists()) {
			return;
		}
		String commandLine=remove+" -o uninstall";
		m_logger.config("-1","running command: "+commandLine,null);
		CommandDynamicBufferStdHandles command= new CommandDynamicBufferStdHandles(commandLine);
		command.run();
		String result=command.getAllResult();
		m_logger.config("-1","result is: "+result,null);
	}

	private void handleService(String service) throws PssInternalException {
		if (!new File(service+".exe").exists()) {
			return;
		}
		// Slashes become backslashes for the Windows batch call: for example,
		// products/pulse/bin/pspu_point becomes products\pulse\bin\pspu_point, which is passed
		// without the .exe suffix.
		service=new EnhancedString(service).replaceAll("/","\\");
		String commandLine="infra\\bin\\psin_service_copy.bat "+service;
		m_logger.config("-1","running command: "+commandLine,null);
		CommandDynamicBufferStdHandles command= new CommandDynamicBufferStdHandles(commandLine);
		command.run();
		String result=command.getAllResult();
		m_logger.config("-1","result is: "+result,null);
	}
}
