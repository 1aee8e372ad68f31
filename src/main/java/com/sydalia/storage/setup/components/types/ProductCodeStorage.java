package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Storage product code ST; its files live in the "storage" folder.
 */
public class ProductCodeStorage extends ProductCode {

	public ProductCodeStorage() {
		super("ST");
	}

	/**
	 * Returns null because storage spans two technologies (storage and storage mapping); callers
	 * must take the technology from the installation code.
	 */
	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {
		return null;
	}

	@Override
	public String getProductFolder() throws PssInternalException {
		return "storage";
	}
}
