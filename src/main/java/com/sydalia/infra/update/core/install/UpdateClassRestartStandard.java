/*
 * An update class for restarts. It sends the update's relevant packages, as XML, to the
 * "in-restart-update" setup script. restart runs the script on the current server and lets script
 * errors propagate. install returns at once when the main infrastructure component is installed.
 * Otherwise it also transfers the relevant package and .rsa files to the server, ignores script
 * errors, and waits for the listener up to the manifest's restart timeout. The mandatory
 * get-from-cd parameter, read in initialize, chooses the package source, so initialize must run
 * first.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.load.UpdatePackages;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.update.InterfaceUpdateClassRestart;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class UpdateClassRestartStandard implements InterfaceUpdateClassRestart
{
	/**
	 * Set only by initialize. It is passed to the staging copy, the file path lookup and the
	 * package XML.
	 */
	private boolean m_getFromCd;

	@Override
	public void initialize(Element updateClassParameters) throws PssInternalException
	{
		m_getFromCd = XmlUtility.getChildTextMandatoryAsBoolean(updateClassParameters, "get-from-cd");
	}

	@Override
	public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
	}

	@Override
	public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		DbServer server = DbServer.loadById(utilities.getCurrentServerId(), true);
		
		// nothing to do here when the main infrastructure component is installed on the server
		if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(server, false))
			return;
		
		// there is a restart script in the update and we also need to
		// wait for the update procedure to finish (listener is up)

		replacePackages(utilities, true);

		// The cast is needed to reach the GuiApi for the listener wait. It fails if the utilities
		// are not an UpdateClassUtilities.
		UpdateClassUtilities utils = (UpdateClassUtilities) utilities; 
		String updateId = utilities.getUpdateId();

		// The update is reloaded by its id to read its manifest's restart timeout.
		Update update = UpdateLoader.loadUpdate(new UpdateId(updateId));
		long timeout = update.getManifest().getI3fpRestartTimeout();

		ListenerStartupWait waitUp = new ListenerStartupWait(server, false, utils.getGuiApi(), true);
		waitUp.waitForStartup(timeout, false);
	}

	@Override
	public void rollback(Throwable error, InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
	}

	@Override
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		return utilities.diskSpaceStandard();
	}

	@Override
	public void restart(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		// replace the packages on the current server
		replacePackages(utilities, false);
	}

	private void replacePackages(InterfaceUpdateClassUtilities utilities, boolean isProxy) throws PssInternalException
	{
		// getPackages also stages the packages. The XML lists only the packages relevant to the
		// current server, resolved with the proxy of that server.
		UpdatePackages packages = getPackages(utilities, isProxy);
		DbProxy proxy = DbProxy.loadById(utilities.getCurrentServerProxyId(), true);
		String xmlString = (new XmlPrinter(packages.toXml(true, proxy, m_getFromCd, isProxy))).toString();

		try
		{
			utilities.runExistingScriptOnCurrentServerSetupApi("in-restart-update", xmlString, xmlString, "IN", "FP", 300000);
		}
		catch (PssInternalException ex)
		{
			// On the install path the error is traced and ignored, so install still goes on to the
			// listener wait. On the restart path it propagates.
			if (isProxy) 
			{
				SetupLogger.trace(ex, "ignoring restart script error");
				return;
			}
			
			throw ex;
		}
	}

	/**
	 * Get the packages from the update and update the proxy as well
	 * 
	 * @param utilities
	 * @param isProxy
	 * @return the packages that are relevant for this server
	 * @throws PssInternalException
	 */
	private UpdatePackages getPackages(InterfaceUpdateClassUtilities utilities, boolean isProxy) throws PssInternalException
	{
		// Every manifest package is copied to staging, but only the relevant ones are returned.
		// For example, with packages A and B where only A is relevant, both are staged, the result
		// holds A, and in proxy mode A and A.rsa are transferred.
		DbServer server = DbServer.loadById((utilities).getCurrentServerId(), true);

		String updateId = utilities.getUpdateId();
		Update update = UpdateLoader.loadUpdate(new UpdateId(updateId));

		UpdatePackages packages = update.getManifest().getPackages();
		for (String packageName : packages.getPackages())
			utilities.packageCopyToStaging(packageName, m_getFromCd);

		FilesHandler files = new FilesHandler(server);
		UpdatePackages packagesForExtract = new UpdatePackages(update.getId());
		for (String packageName : packages.getPackages())
			if (UpdatePackages.isRelevant(server, packageName))
			{
				packagesForExtract.addPackage(packageName);

				if (isProxy)
				{
					// The local path is resolved against the server's proxy. The package and its
					// .rsa file are both sent with transferFileAlways.
					String localFile = UpdatePackages.getFilePath(update.getId(), m_getFromCd, packageName, server.getProxy());
					files.transferFileAlways(localFile, packageName);
					files.transferFileAlways(localFile + ".rsa", packageName + ".rsa");
				}

			}

		return packagesForExtract;
	}
}
