/*
 * Renames the local server from the command line. Both names are lowercased and checked first.
 * Configuration files and database records are then updated inside this JVM, and after that a
 * "rename-server" request is sent and the local cache is refreshed. The local update sets the two
 * CommunicationForI3FP flags around its work. It stops the local infra agent, rewrites the I3FP,
 * main and setup configuration, renames the DB connection parameters unless the old physical name
 * is kept, refreshes caches, updates the database through RenameServer and restarts the agent. The
 * public static helpers rename, updatePwConnection, updateI3fpXml and verifyProxyRelay can also be
 * called on their own.
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.renamemove.core.server.RenameServer;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

import org.jdom.Element;

public class DriverRenameServer extends ScriptDriver {
	@Override
	protected void addValidArguments() throws PssInternalException {
		// doWork reads proxy-alias, old-name and new-name as required arguments.
		// keep-old-physical-name defaults to false, and installation-cd-path is optional.
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("old-name");
		getArguments().addValidArgument("new-name");
		getArguments().addValidArgument("keep-old-physical-name");
		getArguments().addValidArgument("installation-cd-path");
	}

	@Override
	protected boolean isPermissionsCheckRequired() {
		return false;
	}

	@Override
	protected boolean isAuthenticationRequired() {
		return false;
	}

	@Override
	public void doWork() throws PssInternalException {
		final String proxyAlias = getArguments().getArgument("proxy-alias", true);
		// Both names are lowercased, so all later comparisons use the lowercased values; for
		// example "HostA" and "hosta" both become "hosta" and sanityTests rejects them as equal.
		final String oldName = EnhancedString.lower(getArguments().getArgument("old-name", true));
		final String newName = EnhancedString.lower(getArguments().getArgument("new-name", true));
		final boolean keepOldFullName = getArguments().getArgumentAsBooleanWithDefault("keep-old-physical-name",
				false);
		final String cdPath = getArguments().getArgument("installation-cd-path", false);
		// The checks run before anything is changed. The local files and database are updated
		// before the request is sent, and the final cache refresh runs only after the request has
		// been sent.
		sanityTests(oldName, newName);
		updateDbDirectly(oldName, newName, keepOldFullName);
		sendRequest(oldName, newName, keepOldFullName, proxyAlias, cdPath);
		// update local memory cache
		new CacheUpdate().updateLocalOnly();
	}

	private void updateDbDirectly(final String oldName, final String newName, final boolean keepOldFullName)
			throws PssInternalException {
		CommunicationForI3FP.inI3FP = true;
		CommunicationForI3FP.inMain = true;
		updateInLocalJvm(oldName, newName, keepOldFullName);
		// The relay check runs after the local update with isMove false, so its error message
		// leaves out the recopy clause.
		verifyProxyRelay(false);
		CommunicationForI3FP.inI3FP = false;
		CommunicationForI3FP.inMain = false;
	}

	private void sendRequest(final String oldName, final String newName, final boolean keepOldFullName,
			final String proxyAlias, final String cdPath) throws PssInternalException {
		// Only the child elements carry values; cd-path is added only when installation-cd-path
		// was given.
		final Element data = new Element("dummy");
		data.addContent(new Element("keep-full").setText(Boolean.toString(keepOldFullName)));
		data.addContent(new Element("new-name").setText(newName));
		data.addContent(new Element("old-name").setText(oldName));
		data.addContent(new Element("proxy").setText(proxyAlias));
		data.addContent(new Element("user-id").setText(Integer.toString(getUserId())));
		if (cdPath != null) {
			data.addContent(new Element("cd-path").setText(cdPath));
		}
		// The data is queued under the "rename-server" request name and sent by the single
		// sendRequests call.
		final Requestor requestor = new Requestor("in-rename-move-simple");
		requestor.addRequest("rename-server", data);
		requestor.sendRequests();
	}

	private void updateInLocalJvm(final String oldName, final String newName, final boolean keepOldFullName)
			throws PssInternalException {
		final UiMessage message = new UiMessage(17930);
		message.setParameter("new-name", newName);
		CliLogger.infoToScreen(message.getText());
		final LocalInfraAgent infraAgent = new LocalInfraAgent();
		// The agent stays stopped while configuration files, connection parameters and database
		// rows are changed, and it is restarted by startAndWait as the last step.
		infraAgent.stop();
		DriverRenameServer.rename(oldName, newName, keepOldFullName);
		// With the old physical name kept, the DB connection parameters are left under the old
		// name.
		if (!keepOldFullName) {
			DriverRenameServer.updatePwConnection(oldName, newName);
		}
		// update memory cache
		new CacheUpdate().updateStandard();
		// This cache refresh comes after the file rewrites and before the DbProxy for the local
		// proxy id is built for the database update.
		DbProxy dbProxy = new DbProxy(PmdbManager.getLocalProxyId(), true);
		RenameServer.loadRegistyAndUpdateDb(dbProxy, oldName, newName, keepOldFullName);
		infraAgent.startAndWait(0L, true);
	}

	/**
	 * Turns the ready bypass off for the local proxy while DbmsParameters.rename runs. The finally
	 * block sets it back to true even if the rename throws, and the connection pools are then
	 * refreshed.
	 */
	public static void updatePwConnection(final String oldName, final String newName) throws PssInternalException {
		final PmdbManager manager = PmdbManager.getInstance();
		final int proxyId = PmdbManager.getLocalProxyId();
		final DbProxy dbProxy = new DbProxy(proxyId, true);
		manager.setReadyBypass(false, proxyId);
		try {
			DbmsParameters.rename(dbProxy, oldName, newName, true);
		} finally {
			manager.setReadyBypass(true, proxyId);
		}
		ConnectionManager.getInstance().refreshPools(null, true);
	}

	/**
	 * Accepts a local name equal to either the old or the new name, so a run after updateI3fpXml
	 * has already switched the local name still passes; any other local name fails with error
	 * 17938.
	 */
	private void sanityTests(final String oldName, final String newName) throws PssInternalException {
		if (oldName.equals(newName)) {
			throw new InfraException(null, "old-name argument value should be different than new-name argument value");
		}
		final String localName = new SiteConfigParms().getLocalName();
		if (!localName.equals(oldName) && !localName.equals(newName)) {
			final InfraException e = new InfraException(null, "must run on server itself");
			e.setErrorNumber(17938);
			throw e;
		}
	}

	/**
	 * The I3FP configuration is updated first because updateMainXml and updateSetupXml test the
	 * I3FP address it may have changed. The relative path is resolved against the working
	 * directory, and the delete result is ignored, so a missing file is not an error.
	 */
	public static void rename(final String oldName, final String newName, final boolean keepOldFullName)
			throws PssInternalException {
		DriverRenameServer.updateI3fpXml(oldName, newName, keepOldFullName);
		DriverRenameServer.updateMainXml(oldName, newName, keepOldFullName);
		DriverRenameServer.updateSetupXml(newName, keepOldFullName);
		new File("infra/host/hostname.txt").delete();
	}

	public static void verifyProxyRelay(boolean isMove) throws PssInternalException {
		MainThread.setMainThread(false);
		checkProxyRelay(isMove);
		MainThread.setMainThread(true);
	}

	/**
	 * Returns quietly on a non-I3FP machine or when the first loaded proxy does not relay to main;
	 * otherwise it always throws, adding the recopy clause only for a move.
	 */
	private static void checkProxyRelay(boolean isMove) throws PssInternalException {
		if (!new SiteConfigParms().isI3fpMachine()) {
			return;
		}
		if (!DbProxy.loadFirst().getRelayToMain()) {
			return;
		}
		String error = "Cannot move/rename node with Relay to FocalPoint. Configure the node not to use Relay to FocalPoint, ";
		if (isMove) {
			error += "recopy the precise installation folder, ";
		}
		error += " and rerun the CLI";
		throw new InfraException(null, error);
	}

	/**
	 * Runs after updateI3fpXml. For example, with old "a" and new "b", an I3FP address of "a" has
	 * already become "b", and a registry main host of "a" is then set to "b". A kept physical name
	 * or an I3FP address other than the new name leaves the registry unchanged.
	 */
	private static void updateMainXml(final String oldName, final String newName, final boolean keepOldFullName)
			throws PssInternalException {
		final SiteConfiguration configuration = new SiteConfiguration();
		configuration.load(); // local load
		// make sure this machine is an I3FP (in main.xml, as I3FP name)
		if (!configuration.getI3fpAddress().equals(newName)) {
			return;
		}
		if (keepOldFullName) {
			return;
		}
		// is this machine also the FocalPoint?
		if (oldName.equals(getMainHostName())) {
			setMainName(newName); // need to change focal point address as well
		}
	}

	/**
	 * The main-thread flag is cleared for the registry read and restored to true in finally, even
	 * when the read throws.
	 */
	private static String getMainHostName() throws PssInternalException {
		MainThread.setMainThread(false);
		try {
			return QuickRegistry.getValue("/registry/products/infrastructure/main/details/host");
		} finally {
			MainThread.setMainThread(true);
		}
	}

	private static void setMainName(final String newName) throws PssInternalException {
		// change focal point address to registry
		QuickRegistry.setValue("/registry/products/infrastructure/main/details/host", newName);
		// clear the cache, so it will get the correct value
		MainInformation.clearCache();
		// Both caches are cleared after the registry write, so later reads of the main host do not
		// return the old name.
		MainRegistryDetails.clearCache();
	}

	/**
	 * With keepOldFullName true, updateI3fpXml leaves the I3FP address unchanged, so this branch
	 * runs only if the address already held the new name.
	 */
	private static void updateSetupXml(final String newName, final boolean keepOldFullName) throws PssInternalException {
		final SiteConfiguration configuration = new SiteConfiguration();
		configuration.load(); // local load
		// make sure this machine is an I3FP (in main.xml, as I3FP name)
		if (configuration.getI3fpAddress().equals(newName)) {
			SetupFileI3fp.updateI3fpNameAndBind(newName, keepOldFullName);
		}
	}

	/**
	 * The local name is switched whenever it equals the old name, but the I3FP address only when
	 * the physical name is not kept. The file is saved before the cache refresh, and any failure
	 * of that refresh is logged at fine level and ignored.
	 */
	public static void updateI3fpXml(final String oldName, final String newName, final boolean keepOldFullName)
			throws PssInternalException {
		final SiteConfiguration configuration = new SiteConfiguration();
		// local load
		configuration.load();
		// if moved machine is I3FP, change I3FP address in main.xml
		if (configuration.getI3fpAddress().equals(oldName) && !keepOldFullName) {
			configuration.setI3fpAddress(newName);
		}
		// change local name in main.xml
		if (configuration.getLocalName().equals(oldName)) {
			configuration.setLocalName(newName);
		}
		configuration.save();
		// clear memory cache, so it'll use the updated main.xml
		try {
			new CacheUpdate().updateLocalOnly();
		} catch (final Exception e) {
			CliLogger.getLogger().fine("ignoring error", e);
		}
	}
}
