/*
 * Reads and records a registry flag showing that a dormant template has been used, and turns that
 * flag into an install action item on the main installation. The overload taking a server first
 * requires TYPE_FOCAL to be installed on it, then defers to the no-argument overload. Both
 * overloads return null when no item applies, and the no-argument overload also requires the flag
 * to be set.
 */
package com.sydalia.infra.setup.core.dormant;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class DormantActionItem
	{
	private static final String SETTING = "dormant-used";
	
	public static boolean isDormantUsed() throws PssInternalException
		{
		// Refreshes the registry settings before reading, so a value saved after the instance was
		// first loaded is seen here.
		SetupRegistrySettings.refresh();
		return SetupRegistrySettings.getInstance().getSettingBoolean(SETTING);
		}
	
	public static void markUsed() throws PssInternalException
		{
		SetupRegistrySettings settings = SetupRegistrySettings.getInstance();
		settings.setSetting(SETTING, true);
		// Without save the flag changes only the in-memory settings and is not persisted.
		settings.save();
		}

	public static ActionItem createActionItem(DbServer server) throws PssInternalException
		{
		if (!(RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(server, false)))
			{
			return null;
			}
		return DormantActionItem.createActionItem();
		}
	
	public static ActionItem createActionItem() throws PssInternalException
		{
		if (!(isDormantUsed()))
			{
			// Callers of either overload must handle null when the flag is unset.
			return null;
			}
		UiMessage message = new UiMessage(17565);
		DbInstallation mainInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
		ActionItem item = new ActionItem(mainInstallation, null, ActionItemOrigin.INSTALL, null, message, null);
		// The item is registered through add before being returned, so the caller receives an item
		// that is already recorded.
		item.add();
		return item;
		}

	}
