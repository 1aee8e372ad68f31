/*
 * Adds or removes a dashboard ignore entry for one dashboard key, chosen by the "type" argument.
 * doWorkOnMainJvm first checks the type, then builds a DashboardIgnoreHandle from the proxy and
 * key. Removal deletes at once. Adding first confirms the key through checkKey and then works out
 * an optional expiry time.
 */
package com.sydalia.infra.cli.drivers.dashboard;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.dashboard.core.Dashboard;
import com.sydalia.infra.dashboard.core.DashboardIgnoreHandle;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.ui.UiLanguage;

public class DriverDashboardHandle extends DriverRunThroughMainLocally
{
	public static final String TYPE_ADD = "add";

	public static final String TYPE_REMOVE = "remove";

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("dashboard-key");
		getArguments().addValidArgument("type");
		getArguments().addValidArgument("expire-in-days");
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		final String type = getArguments().getArgument("type", true);
		boolean add;
		if (type.equals(TYPE_ADD))
		{
			add = true;
		}
		else
		{
			if (type.equals(TYPE_REMOVE))
			{
				add = false;
			}
			else
			{
				// The comparison is exact and case-sensitive, so a value such as "Add" fails here,
				// before the proxy or key argument is read.
				throw new InfraException(null, "type can be add or remove");
			}
		}

		final DbProxy proxy = getArguments().getProxy();
		final String key = getArguments().getArgument("dashboard-key", true);
		final DashboardIgnoreHandle dashboardIgnoreHandle = new DashboardIgnoreHandle(proxy, key);
		// Removal returns before checkKey, so a key the dashboard no longer reports can still be
		// deleted.
		if (!add)
		{
			dashboardIgnoreHandle.delete();
			return;
		}
		checkKey(key);

		Long expireTime = null;
		final Integer expireInDays = getArguments().getArgumentAsInteger("expire-in-days", false);
		// Without expire-in-days, expireTime stays null and is passed to add as is. With 3 days it
		// becomes the current time plus 3 × 86,400,000 = 259,200,000 ms.
		if (expireInDays != null)
		{
			// milliseconds per day
			expireTime = I3Time.getTime() + 86400000L * expireInDays;
		}

		dashboardIgnoreHandle.add(expireTime);
	}

	private void checkKey(String key) throws PssInternalException
	{
		// A Dashboard is built only to ask isKeyExist. An unknown key raises error 11298, with the
		// key attached as the "dashboard-key" parameter.
		final Dashboard dashboard = new Dashboard(UiLanguage.DEFAULT, getUserManager(), true, true, null, null);
		if (dashboard.isKeyExist(key))
		{
			return;
		}
		InfraException exception = new InfraException(11298, "key not found");
		exception.setParameter("dashboard-key", key);
		throw exception;
	}

}
