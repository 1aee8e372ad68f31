/*
 * Runs in the main JVM locally to set a server's physical name. It resolves the server from the
 * arguments, using the proxy alias when needed, lowercases server-physical-name, and passes both
 * to RenameServerFullName.invoke().
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.RenameServerFullName;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class DriverRenameServerFullName extends DriverRunThroughMainLocally {
	@Override
	protected void addValidArguments() throws PssInternalException {
		getArguments().addValidArgument("server");
		getArguments().addValidArgument("server-physical-name");
		getArguments().addValidArgument("proxy-alias");
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException {
		final DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(false, false);
		final String fullName = EnhancedString.lower(getArguments().getArgument("server-physical-name", true));
		new RenameServerFullName(dbServer, fullName).invoke();
	}
}
