package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.CliServerRequestHandler;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.requests.RequestGetSecurityKeys;
import com.sydalia.infra.security.SecurityConsts;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Installs the listener of the local server from the command line, run on the server itself
 * after its files were extracted: the communication crypt keys are fetched from the FocalPoint
 * (allowed only when the enable-local-server-cli setting is on), put in the setup file and
 * extricated, and the listener is installed and started.
 */
public class DriverServer extends ScriptDriver
{
	/**
	 * The key the FocalPoint encrypts the crypt keys with for a local server installation (see
	 * RequestGetSecurityKeys).
	 */
	private static final String DEFAULT_CRYPT_KEY = "<default-crypt-key>";
	
	@Override
	protected boolean isAuthenticationRequired() throws PssInternalException
	{
		// The user is authenticated once the listener is up.
		return false;
	}
	
	@Override
	public void doWork() throws PssInternalException
	{
		updateSetupFileCrypt(getCryptKeys());
		extricateCrypt(DEFAULT_CRYPT_KEY);
		installListenerAndWait();
		
		authenticateAndCheckPermissions();
		CliLogger.infoToScreen("listener of server " + new SiteConfigParms().getLocalName() + " is up");
	}
	
	private Element getCryptKeys() throws PssInternalException
	{
		Element request = new Element("request");
		request.addContent(new Element(RequestGetSecurityKeys.SERVER).setText(new SiteConfigParms().getLocalName()));
		
		Requestor requestor = new Requestor(CliServerRequestHandler.SERVICE_ID);
		requestor.addRequest(RequestGetSecurityKeys.REQUEST_TYPE, request);
		requestor.sendRequests();
		
		return (Element) XmlUtility.getChildMandatory(requestor.getFirstResponse(), SetupFile.ELEMENT_CRYPT).detach();
	}
	
	private void updateSetupFileCrypt(Element crypt) throws PssInternalException
	{
		Element setup = new XmlBuilder(SetupFile.SETUP_FILE_PATH).getRoot();
		setup.removeChild(SecurityConsts.PAIR_IDENTIFIER);
		setup.addContent(crypt);
		new XmlPrinter(setup).print(SetupFile.SETUP_FILE_PATH);
	}
	
	/**
	 * Installs the local listener services and starts them, waiting for the listener to answer.
	 */
	public static void installListenerAndWait() throws PssInternalException
	{
		LocalInfraAgent agent = new LocalInfraAgent();
		agent.install();
		agent.start();
		new ListenerStartupWait(null, new SiteConfigParms().isI3fpMachine()).waitForStartup();
	}
	
	/**
	 * Decrypts the crypt keys of the local setup file with the given password into the listener's
	 * crypt folder, as ServerCryptExtract does on a remote server.
	 */
	public static void extricateCrypt(String clearPassword) throws PssInternalException
	{
		String result;
		if (new LocalOsDetails().isWindowsMachine())
		{
			Command command = new Command(new String[] {"infra\\bin\\psin_infra", "-manual-extricate-crypt", clearPassword});
			command.run();
			result = command.getAllResult();
			if (result.indexOf("Done") == -1)
			{
				InfraException e = new InfraException(null, "done missing");
				e.setErrorNumber(18010);
				e.setParameter("details", result);
				throw e;
			}
			return;
		}
		
		Element request = new Element("root");
		request.addContent(new Element("operation").setText("decrypt-private-rsa-with-key"));
		request.addContent(new Element("key").setText(clearPassword));
		
		Command command = new Command(new String[] {"./infra/bin/psin_infra", "-cryptupdate"});
		command.setCloseStdin(false);
		command.run();
		try
		{
			OutputStream stdin = command.getStdinStream();
			stdin.write(new XMLOutputter().outputString(request).getBytes("UTF-8"));
			stdin.close();
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed writing the crypt request");
		}
		result = command.getAllResult();
		if (result.indexOf("success") == -1)
		{
			throw new InfraException(null, "Unable to execute command. Error details:" + result);
		}
	}
}
