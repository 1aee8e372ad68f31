/*
 * Switches the local communication encryption type to aes, simple or none, then creates a dormant
 * action item. The type is checked against that fixed three-entry set before
 * updateLocalCryptFolder is called. Pushing the change to other servers is left to the separate
 * key-distribution command named in the screen message.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.core.streams.crypt.install.KeyDistribution;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverCommunicationEncryptionChange extends DriverRunThroughMainLocally
{

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("type");
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String type = getArguments().getArgument("type", true);
		EnhancedSet<String> valid = new EnhancedSet<String>();
		valid.add("aes");
		valid.add("simple");
		valid.add("none");
		// Membership is case-sensitive, so only the exact lowercase names are in the set.
		valid.validateExists(type, true);

		KeyDistribution.updateLocalCryptFolder(type, false);

		CliLogger.infoToScreen("local crypt update done. Make sure to distribute the new encryption to all servers "
				+ "using communication-key-distribute within the next 24 hours");
		// The action item is created only after the local crypt folder update and the screen
		// message.
		DormantActionItem.createActionItem();
	}

}
