/*
 * Writes a user's permissions summary as XML to an output file named from "permissions_summary".
 * The driver requires ADMINISTRATE_VIEW. Without user-name, the calling user is summarised; with
 * user-name, the caller's ADMINISTRATE_EXECUTE permission on the technology resource "IN" is
 * verified before the named user is loaded.
 */
package com.sydalia.infra.cli.drivers.roles;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class DriverPermissionsSummary extends DriverRunThroughMainLocally {

	@Override
	protected void addValidArguments() throws PssInternalException {
		getArguments().addValidArgument("output-file");
		getArguments().addValidArgument("user-name");
		super.addValidArguments();
	}

	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		return UserPermissionsManager.ADMINISTRATE_VIEW;
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException {

		final User user = getUser();

		final Element userPermissionsSummary = user.getPermissionsSummaryXml();

		final String fileName = getOutputFile("permissions_summary");
		new XmlPrinter(userPermissionsSummary).print(fileName);
	}

	private User getUser() throws PssInternalException {

		final String userName = getArguments().getArgument("user-name", false);
		// The calling user is always loaded by id, because it is either the result or the user
		// whose permission is checked before another user is read.
		final User i3User = Users.getInstance().loadUserById(getUserId());
		if (userName == null) {
			return i3User;
		} else {
			i3User.verifyPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE,
					ResourceTypeTechnology.getInstance().getResourceById("IN"));
			return Users.loadUserByName(userName, true);
		}

	}
}
