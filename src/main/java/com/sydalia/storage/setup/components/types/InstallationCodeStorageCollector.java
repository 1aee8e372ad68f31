package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * Code STCOL of the storage collector; it belongs to the server and is not tied to an instance.
 */
public class InstallationCodeStorageCollector extends InstallationCode {

	public InstallationCodeStorageCollector() {
		super("STCOL");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {
		return false;
	}

}
