package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

/**
 * Code STMAP of the storage mapping; it maps to the storage mapping technology and is always tied
 * to an instance.
 */
public class InstallationCodeStorageMapping extends InstallationCode {

	public InstallationCodeStorageMapping() {
		super("STMAP");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {
		return RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING;
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {
		return true;
	}

}
