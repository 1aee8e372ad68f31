package com.sydalia.infra.cli.drivers;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.CliServerRequestHandler;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.core.CliParameters;
import com.sydalia.infra.cli.requests.RequestCheckCli;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.io.File;

import org.jdom.Element;

/**
 * Base of the command line actions. The CLI script hands the driver its arguments (setArguments),
 * which registers the driver's valid arguments and authenticates the user, and then calls doWork.
 * <p>
 * Hooks a driver may override: addValidArguments, isAuthenticationRequired,
 * isPermissionsCheckRequired, getRequiredPermission, getRequiredResource and
 * isPreviousVersionAllowed.
 */
public abstract class ScriptDriver
{
	/**
	 * The version of this CLI, sent to main by sendCheckVersion.
	 */
	public static final String CLI_VERSION = "9.6.3.000";
	
	private static final String OUTPUT_FILE = "output-file";
	private static final String PARAMETERS_FILE = "parametersfile";
	
	private Arguments m_arguments = null;
	
	private Integer m_userId = null;
	private Integer m_userIdForAuthenticationBypass = null;
	
	private String m_outputFile = null;

	/**
	 * The work of the action.
	 */
	public abstract void doWork() throws PssInternalException;
	
	/**
	 * Registers the arguments this driver accepts. Drivers add their own and call super.
	 */
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addAuthenticationArguments();
	}
	
	/**
	 * Whether the user must give i3-user and a password before the action runs.
	 */
	protected boolean isAuthenticationRequired() throws PssInternalException
	{
		return true;
	}
	
	/**
	 * Whether the authenticated user must hold getRequiredPermission on getRequiredResource.
	 */
	protected boolean isPermissionsCheckRequired() throws PssInternalException
	{
		return true;
	}
	
	/**
	 * The permission the user needs to run the action.
	 */
	protected Permission getRequiredPermission() throws PssInternalException
	{
		return UserPermissionsManager.ADMINISTRATE_FULL_CONTROL;
	}
	
	/**
	 * The resource the permission is checked on; by default the framework technology.
	 */
	protected Resource<?> getRequiredResource() throws PssInternalException
	{
		return ResourceTypeTechnology.getInstance().getResourceById(UserPermissionsManager.I3_TECHNOLOGY_IDENTIFIER);
	}
	
	/**
	 * Whether the action may run from a server whose version is lower than main's.
	 */
	protected boolean isPreviousVersionAllowed() throws PssInternalException
	{
		return false;
	}
	
	/**
	 * Keeps the arguments, registers the driver's valid arguments and, unless a user id was given
	 * for bypass, authenticates the user and checks permissions when the driver requires it.
	 */
	public void setArguments(Arguments arguments) throws PssInternalException
	{
		m_arguments = arguments;
		
		addValidArguments();
		// The authentication names are resolved now, since they are read below, before the
		// script validates the arguments.
		m_arguments.addAuthenticationArguments();
		m_arguments.fixArgumentsByValidArguments();
		
		if (m_userIdForAuthenticationBypass != null)
		{
			// Only the authentication is bypassed: the user must still hold the permission.
			m_userId = m_userIdForAuthenticationBypass;
			if (isAuthenticationRequired() && isPermissionsCheckRequired())
			{
				checkPermissions();
			}
			return;
		}
		
		if (isAuthenticationRequired())
		{
			authenticate();
			if (isPermissionsCheckRequired())
			{
				checkPermissions();
			}
		}
	}
	
	public Arguments getArguments()
	{
		return m_arguments;
	}
	
	/**
	 * The user is then taken as authenticated, for a CLI run on behalf of a user already logged
	 * in.
	 */
	public void setUserIdFroAuthenticationBypass(int userId)
	{
		m_userIdForAuthenticationBypass = userId;
	}
	
	/**
	 * For drivers that authenticate at a point of their own work (their isAuthenticationRequired
	 * returns false): authenticates the user and checks the required permission.
	 */
	protected void authenticateAndCheckPermissions() throws PssInternalException
	{
		if (m_userIdForAuthenticationBypass != null)
		{
			m_userId = m_userIdForAuthenticationBypass;
			checkPermissions();
			return;
		}
		
		authenticate();
		checkPermissions();
	}
	
	private void authenticate() throws PssInternalException
	{
		String userName = getArguments().getArgument("i3-user", true);
		String encryptedPassword = getArguments().getArgument("i3-encrypted-password", false);
		if (encryptedPassword == null)
		{
			String clearPassword = getArguments().getArgument("i3-clear-password", false);
			if (clearPassword == null)
			{
				throw new InfraException(null, "argument (-i3-encrypted-password) or (-i3-clear-password) must be provided");
			}
			encryptedPassword = new I3Encrypt().encrypt(clearPassword);
		}
		
		m_userId = new UserPermissionsManager(userName, encryptedPassword).getUserId();
	}
	
	private void checkPermissions() throws PssInternalException
	{
		Permission permission = getRequiredPermission();
		if (permission == null)
		{
			return;
		}
		
		Users.getInstance().loadUserById(getUserId()).verifyPermission(permission, getRequiredResource());
	}
	
	/**
	 * The id of the user running the action; a user not signed in yet is signed in with the
	 * -i3-user arguments.
	 */
	protected int getUserId() throws PssInternalException
	{
		if (m_userId == null)
		{
			if (m_userIdForAuthenticationBypass != null)
			{
				return m_userIdForAuthenticationBypass;
			}
			// a driver that signs in late (its isAuthenticationRequired is false) signs in here
			authenticate();
		}
		return m_userId;
	}
	
	protected UserPermissionsManager getUserManager() throws PssInternalException
	{
		return new UserPermissionsManager(getUserId());
	}
	
	/**
	 * The file the action writes its output to: the output-file argument, or the given prefix in
	 * the current folder. Most actions write XML, so the default name ends with ".xml".
	 */
	protected String getOutputFile(String prefix) throws PssInternalException
	{
		return getOutputFile(prefix, ".xml", false);
	}
	
	/**
	 * @param mandatory when true the output-file argument must be given
	 */
	protected String getOutputFile(String prefix, String extension, boolean mandatory) throws PssInternalException
	{
		String outputFile = getArguments().getArgument(OUTPUT_FILE, mandatory);
		if (outputFile == null)
		{
			outputFile = prefix + extension;
		}
		
		m_outputFile = new File(outputFile).getAbsolutePath();
		return m_outputFile;
	}
	
	/**
	 * Tells the user where the output was written, when the action wrote a file.
	 */
	public void informOnFile()
	{
		if (m_outputFile != null)
		{
			CliLogger.infoToScreen("Output was written to " + m_outputFile);
		}
	}
	
	/**
	 * The output file of the action, for a caller that runs the CLI automatically; null when none
	 * was written.
	 */
	public String getOutputForAutomaticRun()
	{
		return m_outputFile;
	}
	
	/**
	 * Tells the user about action items the action issued.
	 */
	protected void actionItemsReport(ActionItems items) throws PssInternalException
	{
		if ((items != null) && (items.getSize() > 0))
		{
			CliLogger.infoActionItemsWereIssued();
		}
	}
	
	/**
	 * The parameters of the parametersfile argument, overridden by the -parameter arguments.
	 */
	public static Parameters getParameters(Arguments arguments) throws PssInternalException
	{
		Parameters parameters;
		String parametersFile = arguments.getArgument(PARAMETERS_FILE, false);
		if (parametersFile == null)
		{
			parameters = new Parameters();
		}
		else
		{
			parameters = ParametersXml.produce(parametersFile);
		}
		
		parameters.setParameters(new CliParameters(arguments).toParameters());
		return parameters;
	}
	
	/**
	 * Asks main (through the local server) whether this action may run from this server's version.
	 */
	public void sendCheckVersion(String action) throws PssInternalException
	{
		Element request = new Element("request");
		request.addContent(new Element(RequestCheckCli.SERVER).setText(new SiteConfigParms().getLocalName()));
		request.addContent(new Element(RequestCheckCli.VERSION).setText(CLI_VERSION));
		request.addContent(new Element(RequestCheckCli.ACTION).setText(action));
		
		Requestor requestor = new Requestor(CliServerRequestHandler.SERVICE_ID);
		requestor.addRequest(RequestCheckCli.REQUEST_TYPE, request);
		// sent while not marked as the main thread: the local server adds its proxy and redirects it to main
		boolean isMain = MainThread.isMainThread();
		MainThread.setMainThread(false);
		try
		{
			requestor.sendRequests();
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}
	
	/**
	 * Runs on main: rejects the action when it comes from a server of a lower version than main's
	 * and the driver does not allow previous versions.
	 */
	public void checkAllowedByScriptAndVersion(UpdateVersion version, DbServer dbServer) throws PssInternalException
	{
		UpdateVersion mainVersion = new UpdateVersion(CLI_VERSION);
		if (!version.isLowerThan(mainVersion) || isPreviousVersionAllowed())
		{
			return;
		}
		
		InfraException e = new InfraException(null, "action cannot run from server " + dbServer.getName() 
			+ " of version " + version + ", the server must first be updated to version " + mainVersion);
		e.setParameter("server", dbServer.getName());
		e.setParameter("i3-version", mainVersion.toString());
		e.setParameter("server-version", version.toString());
		throw e;
	}
}
