/*
 * Base for update drivers. It registers the update-id and option arguments, and getManager builds
 * a manual-mode UpdateManager for the current user with the requested updates applied. Subclasses
 * call getManager from their own work, and some add server selection on top. The framework's
 * permission check is switched off; each subclass shown calls Update.verifyPermissions itself.
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.update.core.I3UpdateMode;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

public abstract class DriverUpdateGetManagerForUpdates extends
	DriverRunThroughMainLocally
{
	protected boolean isPermissionsCheckRequired()
		throws PssInternalException
	{
		// Returning false turns off the framework's check, so each subclass must verify update
		// permissions at the start of its work.
		return false;
	}

	protected void addValidArguments()
		throws PssInternalException
	{
		getArguments().addValidArgument("updates-ids");
		getArguments().addValidArgument("auto-add-prerequisites");
		getArguments().addValidArgument("auto-replace-with-cumulative");
		getArguments().addValidArgument("skip-cumulative-check");
		getArguments().addValidArgument("output-file");
	}

	protected UpdateManager getManager()
		throws PssInternalException
	{
		// All three option flags default to false when absent.
		boolean autoAddPrerequisites = getArguments()
				.getArgumentAsBooleanWithDefault("auto-add-prerequisites", false);
		boolean autoReplaceWithCumulative = getArguments()
				.getArgumentAsBooleanWithDefault("auto-replace-with-cumulative", false);
		boolean skipCumulativeCheck = getArguments()
				.getArgumentAsBooleanWithDefault("skip-cumulative-check", false);

		// The required id list is upper-cased before parsing, so ids typed in lower case are
		// parsed in their upper-case form.
		String ids = EnhancedString.upper(getArguments().getArgument("updates-ids", true));
		UpdatesIds updatesIds = new UpdatesIds(ids);

		// The manager is tied to the calling user and always runs in MANUAL mode with the default
		// UI language.
		UpdateManager manager = new UpdateManager(getUserId(),
		   I3UpdateMode.MANUAL, UiLanguage.DEFAULT);

		// The three flags are passed straight on, so setAppliedUpdates decides how prerequisites
		// and cumulative updates are handled.
		manager.setAppliedUpdates(null, updatesIds, autoAddPrerequisites,
			autoReplaceWithCumulative, skipCumulativeCheck);

		return manager;
	}
}
