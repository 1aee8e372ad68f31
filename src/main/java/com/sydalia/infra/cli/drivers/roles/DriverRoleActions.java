/*
 * Applies role add, edit and delete actions described in an XML parameters file to the role store,
 * then clears the roles cache. If the root element has no <role> children, the root itself is
 * treated as one action and any failure propagates at once. Otherwise each <role> child is handled
 * in turn, and failures are logged, collected and reported together in one exception after the
 * cache is cleared. Each action is parsed into Parameters and dispatched on its "action" value.
 * The add and edit paths build permission, proxy and resource lists before calling the Roles
 * singleton, and LDAP-managed roles block adding, deleting and renaming.
 */
package com.sydalia.infra.cli.drivers.roles;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.types.TechnologyCodePeopleSoft;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.resources.ResourceInstance;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Command-line driver whose work runs on the main JVM; it reads the file path from the
 * roles-parametersfile argument and the acting user from i3-user.
 */
public class DriverRoleActions extends DriverRunThroughMainLocally
{
	/**
	 * Optional edit parameter holding the target name; it is ignored when absent and checked
	 * against LDAP only when it differs from role-name.
	 */
	public static final String ROLE_NEW_NAME_PARAMETER = "role-new-name";

	public static final String ACTION = "action";

	/**
	 * Value of the "action" parameter; handleRole compares it with equals, so matching is
	 * case-sensitive.
	 */
	public static final String ACTION_ADD = "add";

	public static final String ACTION_EDIT = "edit";

	public static final String ACTION_DELETE = "delete";

	public static final String ROLE = "role";

	/**
	 * Registers this driver's file argument before the base driver adds its own valid arguments.
	 */
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("roles-parametersfile");

		super.addValidArguments();
	}

	@Override
	public void doWorkOnMainJvm() throws PssInternalException
	{
		// The second argument marks the file argument as required.
		String parametersFile = getArguments().getArgument("roles-parametersfile", true);

		// Checks that the file exists before handing it to XmlBuilder, so a missing path produces
		// error 17874 with the file name attached.
		if (!new File(parametersFile).exists())
		{
			InfraException e = new InfraException(null, "file '" + parametersFile + "' not found.");
			e.setErrorNumber(17874);
			e.setParameter("file-name", parametersFile);
			throw e;
		}

		XmlBuilder builder = new XmlBuilder(parametersFile);
		Element root = builder.getRoot();
		int actionIndex;

		// Single-action mode: the whole root element is one role definition. If handleRole throws,
		// the cache is not cleared.
		if (root.getChildren(ROLE).size() == 0)
		{
			handleRole(root);

			handleCache();

			return;
		}

		// actionIndex is 1-based and is incremented before the call, so if the third <role> fails,
		// its error text reads "action #3".
		actionIndex = 0;
		boolean hadFailures = false;
		LinkedList<String> errors = new LinkedList<String>();

		for (Element roleParameters : XmlUtility.getChildren(root, ROLE))
		{
			try
			{
				actionIndex++;

				handleRole(roleParameters);
			}
			catch (PssInternalException e)
			{
				CliLogger.getLogger().fine("handling role failed, see log file for more details.");
				CliLogger.getLogger().warning("1002302", e);

				addError(errors, actionIndex, roleParameters, "role-name", e);
				hadFailures = true;

				CliLogger.getLogger().fine("continuing to the next role...");
			}
		}

		// Runs whether or not some roles failed, because the roles that succeeded have already
		// changed the store.
		handleCache();

		if (hadFailures)
		{
			InfraException e = new InfraException(null,
												  "there were problems handling some of the roles, see log file for more details.");
			e.setErrorNumber(17860);
			e.setParameter("errors", getErrors(errors));
			// Each failure was already logged as a warning inside the loop, so the summary
			// exception is not logged again.
			e.setPerformLog(false);
			throw e;
		}
	}

	/**
	 * Joins the messages with line breaks and puts one leading and one trailing newline around
	 * them. For ["a","b"] the result is "\n\na\nb\n"; an empty list gives "\n\n".
	 */
	public static String getErrors(LinkedList<String> errors)
	{
		String allErrors;

		allErrors = "\n";
		for (String error : errors)
		{
			allErrors += "\n" + error;
		}
		allErrors += "\n";

		return allErrors;
	}

	/**
	 * Builds one readable failure line from the element's own parameters. Both values are read as
	 * optional and replaced by the text "null", so an element that failed for lacking them can
	 * still be reported. Example: index 2, action "edit", role-name "ops" gives "action #2
	 * (action='edit',role-name='ops') has failed, reason: <message>". Re-parsing the element can
	 * itself throw, since produce is declared to.
	 */
	public static void addError(LinkedList<String> errors,
								int actionIndex,
								Element actionParameters,
								String mandatoryParameterName,
								PssInternalException e) throws PssInternalException
	{
		Parameters parameters = ParametersXml.produce(actionParameters);
		String action = parameters.getParameterValue(ACTION, false);
		String mandatoryParameterValue = parameters.getParameterValue(mandatoryParameterName, false);
		String error;

		if (action == null)
		{
			action = "null";
		}
		if (mandatoryParameterValue == null)
		{
			mandatoryParameterValue = "null";
		}

		error = "action #" + actionIndex + " (action='" + action + "'," + mandatoryParameterName + "='" +
				mandatoryParameterValue + "') has failed, reason: " + e.getMessage();

		errors.add(error);
	}

	/**
	 * Loads the acting user named by the required i3-user argument; each role change passes this
	 * user to Roles.
	 */
	private User getUser() throws PssInternalException
	{
		return User.loadByName(getArguments().getArgument("i3-user", true));
	}

	/**
	 * Both action and role-name are mandatory. Any value other than add, edit or delete raises
	 * 17867, and the exception lists the valid values.
	 */
	private void handleRole(Element roleParameters) throws PssInternalException
	{
		Parameters parameters = ParametersXml.produce(roleParameters);
		String action = parameters.getParameterValue(ACTION, true);
		String roleName = parameters.getParameterValue("role-name", true);

		CliLogger.getLogger().fine("handling " + roleName + " action " + action);

		if (action.equals(ACTION_ADD))
		{
			addRole(parameters);
		}
		else if (action.equals(ACTION_EDIT))
		{
			editRole(parameters);
		}
		else if (action.equals(ACTION_DELETE))
		{
			deleteRole(parameters);
		}
		else
		{
			InfraException e = new InfraException(null, "unknown action.");
			e.setErrorNumber(17867);
			e.setParameter("action", action);
			e.setParameter("valid-values", "(add, edit, delete)");
			throw e;
		}

		CliLogger.getLogger().fine(action + " role '" + roleName + "' done.");
	}

	/**
	 * Clears the shared roles cache so later reads see the changes made by this run.
	 */
	private void handleCache() throws PssInternalException
	{
		RolesCache.clearCache(false, true, null);
	}

	private void deleteRole(Parameters parameters) throws PssInternalException
	{
		// Deletion is refused with 17865 while LDAP management is on, before the role name is even
		// read.
		if (LDAPServices.isUsingLDAPManagment())
		{
			InfraException e = new InfraException(null,
												  "LDAP configuration in registry is turned on, cannot delete role via CLI.");
			e.setErrorNumber(17865);
			throw e;
		}

		String roleName = parameters.getParameterValue("role-name", true);
		Roles.getInstance().deleteRole(roleName, getUser(), false);
	}

	/**
	 * Edits an existing role. Unlike add, role-scope is optional here, and the LDAP check blocks
	 * only a real rename, so edits that keep the name still run under LDAP.
	 */
	private void editRole(Parameters parameters) throws PssInternalException
	{
		String roleName = parameters.getParameterValue("role-name", true);
		String roleNewName = parameters.getParameterValue(ROLE_NEW_NAME_PARAMETER, false);

		if ((roleNewName != null) && !roleNewName.equals(roleName) && LDAPServices.isUsingLDAPManagment())
		{
			InfraException e = new InfraException(null,
												  "LDAP configuration in registry is turned on, cannot change role name via CLI.");
			e.setErrorNumber(17866);
			throw e;
		}

		String roleResourcesScope = parameters.getParameterValue("role-scope", false);

		// With no role-scope given, the role keeps its current scope: the existing role is looked
		// up (the flag requires it to exist) and its resource type's text is used.
		if (roleResourcesScope == null)
		{
			roleResourcesScope = Roles.getInstance().getRoleByName(roleName, true).getResourceType().toString();
		}

		// The three parameters are read before any list is filled. Each handle method leaves its
		// list empty when its parameter is null, and the lists are passed to updateRole in that
		// state.
		ComplexParameter permissionsParameter = getPermissions(parameters);
		Parameter resourcesParameter = getResources(parameters);
		ComplexParameter proxiesParameter = getProxies(parameters);

		LinkedList<Permission> permissions = new LinkedList<Permission>();

		handlePermissions(permissions, permissionsParameter);

		LinkedList<DbProxy> proxies = new LinkedList<DbProxy>();

		handleProxies(proxies, roleResourcesScope, proxiesParameter);

		LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();

		handleResources(resources, roleResourcesScope, resourcesParameter);

		Roles.getInstance().updateRole(roleName,
									   roleNewName,
									   roleResourcesScope,
									   permissions,
									   resources,
									   proxies,
									   getUser(),
									   false);
	}

	/**
	 * Proxies come from the "nodes" parameter; each node must carry a node-name attribute.
	 */
	private ComplexParameter getProxies(Parameters parameters) throws PssInternalException
	{
		return parameters.getParameterVerifyComplex("nodes", false, "node-name");
	}

	/**
	 * The literal value "all=true", in any letter case, is kept as a plain Parameter.
	 * handleResources then turns it into a single ResourceAll. Any other value must be a complex
	 * parameter listing individual resources.
	 */
	private Parameter getResources(Parameters parameters) throws PssInternalException
	{
		Parameter parameter = null;

		if ("all=true".equalsIgnoreCase(parameters.getParameterValue("resources", false)))
		{
			parameter = parameters.getParameter("resources", false);
		}
		else
		{
			parameter = parameters.getParameterVerifyComplex("resources", false);
		}
		return parameter;
	}

	/**
	 * Both permission-type and permission-operation are checked as attributes of every permission
	 * entry.
	 */
	private ComplexParameter getPermissions(Parameters parameters) throws PssInternalException
	{
		ComplexParameter parameter = parameters.getParameterVerifyComplex("permissions",
																		  false,
																		  "permission-type",
																		  "permission-operation");
		return parameter;
	}

	/**
	 * Adding requires role-scope, unlike edit, and is refused with 17864 under LDAP management.
	 * The lists are built in the same order as in editRole.
	 */
	private void addRole(Parameters parameters) throws PssInternalException
	{
		if (LDAPServices.isUsingLDAPManagment())
		{
			InfraException e = new InfraException(null,
												  "LDAP configuration in registry is turned on, cannot add role via CLI.");
			e.setErrorNumber(17864);
			throw e;
		}

		String roleName = parameters.getParameterValue("role-name", true);
		String roleResourcesScope = parameters.getParameterValue("role-scope", true);
		ComplexParameter permissionsParameter = getPermissions(parameters);
		Parameter resourcesParameter = getResources(parameters);
		Parameter proxiesParameter = getProxies(parameters);

		LinkedList<Permission> permissions = new LinkedList<Permission>();

		handlePermissions(permissions, permissionsParameter);

		LinkedList<DbProxy> proxies = new LinkedList<DbProxy>();

		handleProxies(proxies, roleResourcesScope, proxiesParameter);

		LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();

		handleResources(resources, roleResourcesScope, resourcesParameter);

		Roles.getInstance().addNewRole(roleName,
									   roleResourcesScope,
									   permissions,
									   resources,
									   proxies,
									   getUser(),
									   false);
	}

	/**
	 * Proxies are used only when the scope is TECHNOLOGY, compared ignoring case. For other
	 * scopes, a missing parameter or a non-complex value, the list is left empty with no error.
	 * Each node-name is resolved by alias, and the true flag makes the lookup required.
	 */
	private void handleProxies(LinkedList<DbProxy> proxies, String roleResourcesScope, Parameter proxiesParameter)
		throws PssInternalException
	{
		if (proxiesParameter != null && roleResourcesScope.equalsIgnoreCase("TECHNOLOGY"))
		{
			if (!(proxiesParameter instanceof ComplexParameter))
			{
				return;
			}

			ComplexParameter proxiesDefinition = (ComplexParameter) proxiesParameter;

			for (ComplexSubParameter proxyDefinition : proxiesDefinition.getSubParameters())
			{
				DbProxy proxy = DbProxy.loadByAlias(proxyDefinition.getAttributeValue("node-name",
																					   true),
													true);
				proxies.add(proxy);
			}
		}
	}

	/**
	 * Turns the resources parameter into Resource objects for the given scope. A null parameter
	 * adds nothing.
	 */
	private void handleResources(LinkedList<Resource<?>> resources,
								 String roleResourcesScope,
								 Parameter resourcesParameter) throws PssInternalException
	{
		if (resourcesParameter == null)
		{
			return;
		}

		ResourceType resourcesType = ResourcesFactory.produce(roleResourcesScope, false);

		// A scope the factory does not recognize, or the proxy scope, is rejected with 17868
		// before any resource is read.
		if ((resourcesType == null) || resourcesType instanceof ResourceTypeProxy)
		{
			InfraException e = new InfraException(null, "unknown scope.");
			e.setErrorNumber(17868);
			e.setParameter("resource-type", roleResourcesScope);
			throw e;
		}

		// A non-complex parameter can only come from the "all=true" form, so it grants every
		// resource of the scope.
		if (!(resourcesParameter instanceof ComplexParameter))
		{
			resources.add(new ResourceAll());
			return;
		}

		ComplexParameter resourcesDefinition = (ComplexParameter) resourcesParameter;

		// An explicit but empty resource list is an error (17862), not a role with no resources.
		if (resourcesDefinition.isEmpty())
		{
			InfraException e = new InfraException(null, "resources must be specified.");
			e.setErrorNumber(17862);
			throw e;
		}

		for (ComplexSubParameter resourceDefinition : resourcesDefinition.getSubParameters())
		{
			Resource<?> resource = getResource(resourcesType, resourceDefinition);

			// A null result means the entry lacks the attributes its scope needs, for example an
			// environment scope entry with no environment-name. That raises 17863 with both the
			// entry and the scope attached.
			if (resource == null)
			{
				InfraException e = new InfraException(null,
													  "resource parameter does not match resource scope definition.");
				e.setErrorNumber(17863);
				e.setParameter("resource-definition", resourceDefinition.toString());
				e.setParameter("role-resource-scope", roleResourcesScope);
				throw e;
			}
			else if (isPeopleSoftInstance(resource))
			{
				throw new InfraException(17890,
										 "Invalid permission definition, granting permission on " +
										 new TechnologyCodePeopleSoft().getResourceText() + " instances is not allowed.");
			}
			resources.add(resource);
		}
	}

	/**
	 * The cast to DbInstance is reached only after the instanceof check, so other resource kinds
	 * return false without touching their actual resource.
	 */
	private boolean isPeopleSoftInstance(Resource<?> resource) throws PssInternalException
	{
		return resource instanceof ResourceInstance &&
				RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT.equals(((DbInstance) resource.getActualResource()).getTechnologyCode());
	}

	/**
	 * A null parameter adds no permissions, but an explicit empty list raises 17876. Each entry is
	 * converted in order through getPermission.
	 */
	private void handlePermissions(LinkedList<Permission> permissions, ComplexParameter permissionsParameter)
		throws PssInternalException
	{
		if (permissionsParameter == null)
		{
			return;
		}

		if (permissionsParameter.isEmpty())
		{
			InfraException e = new InfraException(null, "permissions must be specified.");
			e.setErrorNumber(17876);
			throw e;
		}

		for (ComplexSubParameter permissionDefinition : permissionsParameter.getSubParameters())
		{
			Permission permission = getPermission(permissionDefinition);

			permissions.add(permission);
		}
	}

	/**
	 * Chooses the attribute reader for the scope's type; each reader returns null when its
	 * required attribute is missing. Other types raise 17868, carrying the type's text.
	 */
	private Resource<?>getResource(ResourceType resourceType, ComplexSubParameter resourceDefinition)
		throws PssInternalException
	{
		if (resourceType instanceof ResourceTypeTechnology)
		{
			return getResourceTechnology(resourceDefinition);
		}
		else if (resourceType instanceof ResourceTypeEnvironment)
		{
			return getResourceEnvironment(resourceDefinition);
		}
		else if (resourceType instanceof ResourceTypeApptier)
		{
			return getResourceApptier(resourceDefinition);
		}
		else if (resourceType instanceof ResourceTypeInstance)
		{
			return getResourceInstance(resourceDefinition);
		}

		InfraException e = new InfraException(null, "unknown scope.");
		e.setErrorNumber(17868);
		e.setParameter("resource-type", resourceType.toString());
		throw e;
	}

	/**
	 * instance-name is required; server-name and technology-code are optional and narrow the
	 * lookup in getInstanceId. The resolved id is then turned into a resource.
	 */
	private Resource<?> getResourceInstance(ComplexSubParameter resourceDefinition) throws PssInternalException
	{
		ComplexParameterAttribute instanceNameAttribute = resourceDefinition.getAttribute("instance-name");

		if (instanceNameAttribute == null)
		{
			return null;
		}

		ComplexParameterAttribute serverNameAttribute = resourceDefinition.getAttribute("server-name");
		DbServer dbServer = getServer(resourceDefinition, serverNameAttribute);
		ComplexParameterAttribute technologyCodeAttribute = resourceDefinition.getAttribute("technology-code");
		int instanceId = getInstanceId(instanceNameAttribute, dbServer, technologyCodeAttribute);

		return ResourceTypeInstance.getInstance().getResourceById(instanceId);
	}

	/**
	 * Resolves the optional server. The name is tried first through loadByNameIfOnlyOne. When that
	 * yields no server, environment-name becomes mandatory (17891) and the server is looked up
	 * under that environment's proxy.
	 */
	private DbServer getServer(ComplexSubParameter resourceDefinition, ComplexParameterAttribute serverNameAttribute)
		throws PssInternalException
	{
		if (serverNameAttribute == null)
		{
			return null;
		}

		DbServer dbServer = DbServer.loadByNameIfOnlyOne(serverNameAttribute.getValue(),
														 false,
														 true);
		if (dbServer != null)
		{
			return dbServer;
		}

		ComplexParameterAttribute environmentNameAttribute = resourceDefinition.getAttribute("environment-name");

		if (environmentNameAttribute == null)
		{
			InfraException e = new InfraException(null, "environment must be specified");
			e.setErrorNumber(17891);
			e.setParameter("server", serverNameAttribute.getValue());
			throw e;
		}

		DbEnvironment dbEnvironment = DbEnvironment.loadByName(environmentNameAttribute.getValue(),
															   true);
		return DbServer.loadByProxyAndName(dbEnvironment.getProxy(), serverNameAttribute.getValue(), true, true);
	}

	/**
	 * An app tier needs both environment-name and apptier-name. The environment is loaded first,
	 * then the tier inside it, and both loads are marked required.
	 */
	private Resource<?> getResourceApptier(ComplexSubParameter resourceDefinition) throws PssInternalException
	{
		ComplexParameterAttribute environemntNameAttribute = resourceDefinition.getAttribute("environment-name");
		ComplexParameterAttribute apptierNameAttribute = resourceDefinition.getAttribute("apptier-name");

		if (environemntNameAttribute == null || apptierNameAttribute==null)
		{
			return null;
		}

		int apptierId = DbAppTier.loadByEnvironmentAndName(DbEnvironment.loadByName(environemntNameAttribute.getValue(),
																				   true),
														  apptierNameAttribute.getValue(),
														  true).getId();

		return ResourceTypeApptier.getInstance().getResourceById(apptierId);
	}

	/**
	 * Only environment-name is read; the lookup by name is marked required.
	 */
	private Resource<?> getResourceEnvironment(ComplexSubParameter permissionDefinition) throws PssInternalException
	{
		ComplexParameterAttribute environemntNameAttribute = permissionDefinition.getAttribute("environment-name");

		if (environemntNameAttribute == null)
		{
			return null;
		}

		return ResourceTypeEnvironment.getInstance().getEnvironmentByName(environemntNameAttribute.getValue(), true);
	}

	/**
	 * The technology-code text itself is the resource id.
	 */
	private Resource<?> getResourceTechnology(ComplexSubParameter resourceDefinition) throws PssInternalException
	{
		ComplexParameterAttribute technologyCodeAttribute = resourceDefinition.getAttribute("technology-code");

		if (technologyCodeAttribute == null)
		{
			return null;
		}

		return ResourceTypeTechnology.getInstance().getResourceById(technologyCodeAttribute.getValue());
	}

	/**
	 * Picks the lookup from the attributes given. With a server and a technology code, it searches
	 * that server. With only a technology code, the name must be unique across that technology.
	 * Otherwise the name must be unique overall. A server given without technology-code therefore
	 * does not narrow the search.
	 */
	private int getInstanceId(ComplexParameterAttribute instanceNameAttribute,
							  DbServer dbServer,
							  ComplexParameterAttribute technologyCodeAttribute) throws PssInternalException
	{
		String instanceName = instanceNameAttribute.getValue();
		TechnologyCode technologyCode;

		if (dbServer != null && technologyCodeAttribute != null)
		{
			technologyCode = RegisteredProducts.getInstance().produceTechnology(technologyCodeAttribute.getValue());

			return DbInstance.loadByServerTechnologyAndName(dbServer, technologyCode, instanceName, true, true).getId();
		}
		else if (technologyCodeAttribute != null)
		{
			technologyCode = RegisteredProducts.getInstance().produceTechnology(technologyCodeAttribute.getValue());

			return DbInstance.loadByTechnologyAndNameGlobalUnique(technologyCode, instanceName, true, true).getId();
		}
		else
		{
			return DbInstance.loadByNameUnique(instanceName, true, true).getId();
		}
	}

	/**
	 * Both attributes are mandatory; the factory builds the permission from the type and operation
	 * text.
	 */
	private Permission getPermission(ComplexSubParameter permissionDefinition) throws PssInternalException
	{
		String permissionType = permissionDefinition.getAttributeValue("permission-type", true);
		String permissionOperation = permissionDefinition.getAttributeValue("permission-operation", true);

		return PermissionsFactory.produce(permissionType, permissionOperation);
	}

	/**
	 * Returns false, so the base driver is told this driver does not require a permissions check.
	 */
	@Override
	protected boolean isPermissionsCheckRequired()
	{
		return false;
	}
}
