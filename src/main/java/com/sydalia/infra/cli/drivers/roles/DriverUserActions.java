package com.sydalia.infra.cli.drivers.roles;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Adds, edits and deletes framework users from a parameters file, as DriverRoleActions does for
 * roles. Each user action holds "action" (add, edit or delete), "user-name", and as needed
 * "user-new-name", the password ("user-encrypted-password" or "user-clear-password") and
 * "user-roles" (role names separated by commas; on edit, without it the user keeps its roles).
 * A file with "user" children holds one action per child.
 */
public class DriverUserActions extends DriverRunThroughMainLocally
{
	public static final String USER = "user";
	public static final String USER_NAME = "user-name";
	public static final String USER_NEW_NAME = "user-new-name";
	public static final String USER_ENCRYPTED_PASSWORD = "user-encrypted-password";
	public static final String USER_ROLES = "user-roles";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("users-parametersfile");
		
		super.addValidArguments();
	}
	
	@Override
	public void doWorkOnMainJvm() throws PssInternalException
	{
		String parametersFile = getArguments().getArgument("users-parametersfile", true);
		
		if (!new File(parametersFile).exists())
		{
			InfraException e = new InfraException(null, "file '" + parametersFile + "' not found.");
			e.setErrorNumber(17874);
			e.setParameter("file-name", parametersFile);
			throw e;
		}
		
		Element root = new XmlBuilder(parametersFile).getRoot();
		
		if (root.getChildren(USER).size() == 0)
		{
			handleUser(root);
			
			handleCache();
			
			return;
		}
		
		int actionIndex = 0;
		boolean hadFailures = false;
		LinkedList<String> errors = new LinkedList<String>();
		
		for (Element userParameters : XmlUtility.getChildren(root, USER))
		{
			try
			{
				actionIndex++;
				
				handleUser(userParameters);
			}
			catch (PssInternalException e)
			{
				CliLogger.getLogger().fine("handling user failed, see log file for more details.");
				CliLogger.getLogger().warning("1002302", e);
				
				DriverRoleActions.addError(errors, actionIndex, userParameters, USER_NAME, e);
				hadFailures = true;
				
				CliLogger.getLogger().fine("continuing to the next user...");
			}
		}
		
		handleCache();
		
		if (hadFailures)
		{
			InfraException e = new InfraException(null,
												  "there were problems handling some of the users, see log file for more details.");
			e.setErrorNumber(17860);
			e.setParameter("errors", DriverRoleActions.getErrors(errors));
			e.setPerformLog(false);
			throw e;
		}
	}
	
	private void handleUser(Element userParameters) throws PssInternalException
	{
		Parameters parameters = ParametersXml.produce(userParameters);
		String action = parameters.getParameterValue(DriverRoleActions.ACTION, true);
		String userName = parameters.getParameterValue(USER_NAME, true);
		
		CliLogger.getLogger().fine("handling " + userName + " action " + action);
		
		if (action.equals(DriverRoleActions.ACTION_ADD))
		{
			Users.getInstance().addNewUser(userName, getPassword(parameters, true), getRoles(parameters, null), getUser(), false);
		}
		else if (action.equals(DriverRoleActions.ACTION_EDIT))
		{
			User user = Users.loadUserByName(userName, true);
			String userNewName = parameters.getParameterValue(USER_NEW_NAME, false);
			Users.getInstance().updateUser(userName, userNewName, getPassword(parameters, false), getRoles(parameters, user), getUser(), false);
		}
		else if (action.equals(DriverRoleActions.ACTION_DELETE))
		{
			Users.getInstance().deleteUser(userName, getUser(), false);
		}
		else
		{
			InfraException e = new InfraException(null, "unknown action.");
			e.setErrorNumber(17867);
			e.setParameter("action", action);
			e.setParameter("valid-values", "(add, edit, delete)");
			throw e;
		}
		
		CliLogger.getLogger().fine(action + " user '" + userName + "' done.");
	}
	
	/**
	 * The password encrypted with I3Encrypt; a clear password is encrypted here.
	 */
	private String getPassword(Parameters parameters, boolean mandatory) throws PssInternalException
	{
		String encryptedPassword = parameters.getParameterValue(USER_ENCRYPTED_PASSWORD, false);
		if (encryptedPassword != null)
		{
			return encryptedPassword;
		}
		
		String clearPassword = parameters.getParameterValue(Parameters.getClearParameterName(USER_ENCRYPTED_PASSWORD), mandatory);
		if (clearPassword == null)
		{
			return null;
		}
		return new I3Encrypt().encrypt(clearPassword);
	}
	
	/**
	 * The roles named in user-roles (names separated by commas, or role-name entries as
	 * roles-export writes them); without it, the roles of the given user (none for a new user).
	 */
	private UserRoles getRoles(Parameters parameters, User user) throws PssInternalException
	{
		Parameter rolesParameter = parameters.getParameter(USER_ROLES, false);
		if (rolesParameter == null)
		{
			return (user == null) ? new UserRoles() : user.getUserRoles();
		}
		
		UserRoles userRoles = new UserRoles();
		for (String roleName : (rolesParameter instanceof ComplexParameter) ? ((ComplexParameter) rolesParameter).getCrossAttributeValues("role-name")
																			: EnhancedSet.fromNiceString(rolesParameter.getValue()))
		{
			userRoles.addToList(Roles.getInstance().getRoleByName(roleName.trim(), true));
		}
		return userRoles;
	}
	
	private User getUser() throws PssInternalException
	{
		return Users.getInstance().loadUserById(getUserId());
	}
	
	private void handleCache() throws PssInternalException
	{
		RolesCache.clearCache(false, true, null);
	}
}
