package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.infra.transport.ServerConnectionUnix;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestPredefinedDialog;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * The basic listener agent (BA) of a server. A listener that is down cannot be reached through
 * the framework, so on Unix it is started by logging in to the server with an operating system
 * user (startListener).
 */
public class AgentBa extends AgentPerServer
{
	/**
	 * Name of the client dialog asking for an operating system user and password.
	 */
	public static final String DIALOG_USER_AND_PASSWORD = "user-and-password";
	
	
	/**
	 * True for the row of a basic listener installation.
	 */
	public static boolean isBasicListener(Parameters row) throws PssInternalException
	{
		return RegisteredProductInfrastructure.INSTALLATION_BA.getCode().equals(getInstallationCode(row));
	}
	
	
	/**
	 * Asks the user for an operating system user and password of the server. Returns the dialog
	 * values ("user", and "password" encrypted), or null when the user cancelled.
	 * @param messageCode the message shown in the dialog; it gets the "server" and "proxy"
	 *        parameters
	 */
	public static Parameters getUserAndPasswordDialog(GuiApi guiApi, int messageCode, String serverName, String proxyAlias)
		throws PssInternalException
	{
		UiMessage message = new UiMessage(messageCode, "enter user and password of server");
		message.setParameter("server", serverName);
		message.setParameter("proxy", proxyAlias);
		
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		
		NotifyRequest request = new NotifyRequestPredefinedDialog(buttons, message, DIALOG_USER_AND_PASSWORD, null);
		UserResponse response = guiApi.signalUserAction(request, null);
		
		if (!response.getButton().equals(ButtonType.OK))
		{
			return null;
		}
		
		Parameters parameters = new Parameters();
		parameters.setParameters(response.getParameters());
		return parameters;
	}
	
	
	/**
	 * Logs in to a Unix server and starts its listener with the control script of the
	 * installation folder. The control script reports "SUCCESS" when the start worked.
	 * @param password the clear password of the user
	 * @param port the listener port, reported on failure
	 */
	public static void startListener(int serverId, String serverFullName, String installationFolder, String user, String password,
		InstallationCode installationCode, int port) throws PssInternalException
	{
		String command = "cd " + installationFolder + "; ./infra/bin/ps_control.sh -t " + installationCode.getCode() + " -o start";
		
		ServerConnection connection = new ServerConnectionUnix(serverId, serverFullName, user, password);
		String result;
		try
		{
			result = connection.runCommand(command);
		}
		finally
		{
			connection.free();
		}
		
		if (result.indexOf("SUCCESS") == -1)
		{
			InfraException e = new InfraException(null, "starting listener returned error:\n" + result);
			e.setParameter("server", serverFullName);
			e.setParameter("port", port);
			throw e;
		}
	}
}
