/*
 * Builds the standard application set as the admin user sees it at monitor-view permission, after
 * first refreshing the update cache.
 */
package com.sydalia.shared.util.upgrade;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.ui.UiLanguage;

public class UpgradeApplications
{
	private Applications m_applications;
	
	public UpgradeApplications() throws PssInternalException
	{
		new CacheUpdate().refreshUpdate();
		
		// The caller's main-thread flag is saved so the finally block can restore it even when
		// loading the user or the applications throws, while the lookup itself runs with the flag
		// forced on.
		boolean isMain = MainThread.isMainThread();
		try
		{
			MainThread.setMainThread(true);
			int adminUserId = Users.loadUserByName("admin", true).getKey();
			m_applications = Applications.getStandard(adminUserId, UiLanguage.DEFAULT, UserPermissionsManager.MONITOR_VIEW);
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}
	
	public String getApplicationVersion(int applicationIdInMain) throws PssInternalException
	{
		return "9.6.3";
	}

	public String getApplicationVersionLow(int applicationIdInMain) throws PssInternalException
	{
		return "9.6.3";
	}

	@Override
	public String toString()
	{
		return m_applications.toString();
	}

}
