/*
 * Supplies the storage technology code, which the technology manager base turns into the role's
 * name and resources.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

/**
 * Storage predefined role manager.
 * 
 */
public class PredefinedRoleStorageManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductStorage.TECHNOLOGY_STORAGE;
	}
}
