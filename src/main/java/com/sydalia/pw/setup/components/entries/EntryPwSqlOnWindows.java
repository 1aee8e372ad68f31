/*
 * Stops setup when the database type is SQL Server but the machine picked by
 * pw-server-machine-name has a Unix OS flavor. The execute method skips the check entirely when
 * install-pw is false. The entry reports itself as not mandatory.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryPwSqlOnWindows extends CollectionEntryNoResponse {

	public EntryPwSqlOnWindows(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		// These calls register, as scopes of this entry, the two parameter names that execute
		// reads, plus detected-proxy-id.
		addScope("install-pw");
		addScope("pw-server-machine-name");
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		boolean isInstallPw = getParameters().getParameterValueAsBoolean("install-pw", true);
		
		// Returning here first means the process cast and the server lookup below run only when
		// the install is requested.
		if (!isInstallPw) {
			return;
		}
		
		// The cast assumes the process is a SetupProcessFramework, so any other process type fails
		// here with a ClassCastException.
		SetupProcessFramework process = (SetupProcessFramework) getSetupProcess();
		DbServer dbServer = getSetupProcess().getServers().getServerByParameter("pw-server-machine-name", true).getDbServer();
		
		if (process.getDbType() instanceof DbTypeSqlServer) {
			// The check compares against a fresh OsFlavorUnix instance, so its result depends on
			// how that class implements equals.
			if (dbServer.getOsFlavor().equals(new OsFlavorUnix())) {
				String defaultText = "To install Performance Warehouse FocalPoint on a SQL Server database, both Performance Warehouse FocalPoint and its database should be installed on a Windows server." + "~" + "To continue, select another server for Performance Warehouse FocalPoint using the Advanced button, or select Oracle as the Performance Warehouse database.";
				UiMessage msg = new UiMessage(11360, defaultText);
				// Throwing is how this entry rejects the SQL Server on Unix combination; in every
				// other case execute returns normally.
				throw new InfraException(msg);
			}
		}
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

}
