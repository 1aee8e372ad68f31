/*
 * Exports users, roles or both as XML parameter blocks with action "add", written to an output
 * file named from "export_" plus the mode. Each user is reloaded by name for its encrypted
 * password and role names. Each role is written with its scope, all its permission types and
 * operations, and the resources and nodes of its first permission. In "all" mode users are written
 * first, then the file is read back and the roles are appended under the same root. The mode and
 * output file are stored in fields by doWorkOnMainJvm before either export method runs.
 */
package com.sydalia.infra.cli.drivers.roles;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class DriverExportRoles extends DriverRunThroughMainLocally {

	/**
	 * Both fields are set only in doWorkOnMainJvm, and the export methods read them for the root
	 * element name and the file path.
	 */
	private String								m_outputFile;
	private String								m_mode;

	@Override
	protected void addValidArguments() throws PssInternalException {
		getArguments().addValidArgument("mode");
		getArguments().addValidArgument("output-file");
		super.addValidArguments();
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException {
		m_mode = getArguments().getArgument("mode", true);
		m_outputFile = getOutputFile("export_" + m_mode);

		// Modes are compared case-sensitively, so "Users" fails with error 17892, which carries
		// the given mode and the three valid values.
		if (m_mode.equals("users")) {
			exportUsers(false);
		} else if (m_mode.equals("roles")) {
			exportRoles(false);
		} else if (m_mode.equals("all")) {
			exportUsers(false);
			// exportRoles runs with append true, so it reads back the file exportUsers just wrote
			// and adds role elements under that root, whose name is "all".
			exportRoles(true);
		} else {
			final InfraException e = new InfraException(null, "unknown export mode.");
			e.setErrorNumber(17892);
			e.setParameter("mode", m_mode);
			e.setParameter("valid-values", "(users, roles, all)");
			throw e;
		}
	}

	private void exportRoles(final boolean append) throws PssInternalException {
		// On its own, the root element takes the mode name ("roles"); when appending it is
		// replaced by the root of the existing file.
		Element root = new Element(m_mode);
		if (append) {
			final XmlBuilder builder = new XmlBuilder(m_outputFile);
			root = builder.getRoot();
		}
		final Roles roles = Roles.getInstance();
		for (Role role : roles.getList()) {
			final String roleName = role.getName();
			final ResourceType roleResourceType = role.getResourceType();
			final LinkedList<Permission> rolePermissions = role.getPermissions();
			final Element roleElement = getRoleElement(roleName, roleResourceType, rolePermissions);
			root.addContent(roleElement);
		}
		final XmlPrinter printer = new XmlPrinter(root);
		printer.print(m_outputFile);
	}

	private Element getRoleElement(String roleName, ResourceType roleResourceType,
			LinkedList<Permission> rolePermissions) throws PssInternalException {
		final Parameters parameters = new Parameters();
		final Parameter roleNameParameter = new Parameter("role-name", roleName);
		final Parameter roleScopeParameter = new Parameter("role-scope", roleResourceType.getName());
		LinkedList<ComplexSubParameter> subParametersPermissions = new LinkedList<ComplexSubParameter>();
		// Only the first permission supplies resources and nodes; for a role with two permissions,
		// both appear in the permissions list, but resources and nodes come from the first one
		// only.
		Permission firstPermission = null;
		for (Permission permission : rolePermissions) {
			if (firstPermission == null) {
				firstPermission = permission;
			}
			ComplexSubParameter subParameter = new ComplexSubParameter();
			subParameter.addAttribute(new ComplexParameterAttribute("permission-type", permission.getType().getValue()));
			subParameter.addAttribute(
					new ComplexParameterAttribute("permission-operation", permission.getOperation().getValue()));
			subParametersPermissions.add(subParameter);
		}

		final ComplexParameter rolePermissionsParameter = new ComplexParameter("permissions",
				subParametersPermissions);
		// A role with no permissions gets no resources or nodes parameter, only action, name,
		// scope and an empty permissions list.
		if (firstPermission != null) {
			parameters.setParameter(getResources(firstPermission, roleResourceType));
			parameters.setParameter(getNodes(firstPermission, roleResourceType));
		}
		parameters.setParameter("action", "add");
		parameters.setParameter(roleNameParameter);
		parameters.setParameter(roleScopeParameter);
		parameters.setParameter(rolePermissionsParameter);
		return ParametersXml.toXmlNiceFormat(parameters, "role");
	}

	@SuppressWarnings("rawtypes")
	private Parameter getNodes(Permission firstPermission, ResourceType roleResourceType) throws PssInternalException {
		HashSet<DbProxy> proxies = firstPermission.getProxiesFromContexts(true);
		// An empty proxy set is exported as an empty nodes list, which manage-roles reads as all nodes.
		if (proxies.isEmpty()) {
			return new ComplexParameter("nodes", new LinkedList<ComplexSubParameter>());
		}

		final LinkedList<ComplexSubParameter> subParametersProxies = new LinkedList<ComplexSubParameter>();
		// Each proxy is looked up by its id in the proxy resource type, and that resource's own
		// sub-parameter becomes one entry of the nodes list.
		for (DbProxy proxy : proxies) {
			Resource<?> proxyResource = ResourceTypeProxy.getInstance().getResourceById(proxy.getId());
			subParametersProxies.add(proxyResource.getComplexSubParameter());
		}
		return new ComplexParameter("nodes", subParametersProxies);
	}

	@SuppressWarnings("rawtypes")
	private Parameter getResources(Permission permission, ResourceType roleResourceType) throws PssInternalException {
		LinkedList<Resource<?>> resources = permission.getResources(roleResourceType, true);
		// A null list is exported as the plain value "all=true" rather than as a complex
		// parameter.
		if (resources == null) {
			return new Parameter("resources", "all=true");
		}

		final LinkedList<ComplexSubParameter> subParametersResources = new LinkedList<ComplexSubParameter>();
		for (Resource<?> resource : resources) {
			// Proxy resources are left out of the resources list because nodes are written
			// separately by getNodes; if every resource is a proxy, the result is an empty complex
			// parameter.
			if (resource instanceof ResourceProxy)
				continue;
			subParametersResources.add(resource.getComplexSubParameter());
		}
		return new ComplexParameter("resources", subParametersResources);
	}

	private void exportUsers(final boolean append) throws PssInternalException {
		Element root = new Element(m_mode);
		if (append) {
			final XmlBuilder builder = new XmlBuilder(m_outputFile);
			root = builder.getRoot();
		}
		for (DbUser dbUser : DbUsers.loadAll()) {
			final String userName = dbUser.getName();
			// The user is reloaded by name to get its stored password and role list; the password
			// is exported in the encrypted form it is stored in.
			final User user = Users.loadUserByName(userName, true);
			final String userEncryptedPassword = user.getPassword();
			final UserRoles userRoles = user.getUserRoles();
			final Element userElement = getUserElement(userName, userEncryptedPassword, userRoles);
			root.addContent(userElement);
		}
		final XmlPrinter printer = new XmlPrinter(root);
		printer.print(m_outputFile);
	}

	private Element getUserElement(String userName, String userEncryptedPassword, UserRoles userRoles)
			throws PssInternalException {

		final Parameters parameters = new Parameters();
		final Parameter userNameParameter = new Parameter("user-name", userName);
		final Parameter userEncryptedPasswordParameter = new Parameter("user-encrypted-password",
				userEncryptedPassword);
		LinkedList<ComplexSubParameter> subParameters = new LinkedList<ComplexSubParameter>();
		// Roles are referenced only by name, so importing a user relies on roles with those names
		// existing.
		for (Role role : userRoles.getList()) {
			ComplexSubParameter subParameter = new ComplexSubParameter();
			subParameter.addAttribute(new ComplexParameterAttribute("role-name", role.getName()));
			subParameters.add(subParameter);
		}
		final ComplexParameter userRolesParameter = new ComplexParameter("user-roles", subParameters);
		parameters.setParameter("action", "add");
		parameters.setParameter(userNameParameter);
		parameters.setParameter(userEncryptedPasswordParameter);
		parameters.setParameter(userRolesParameter);
		return ParametersXml.toXmlNiceFormat(parameters, "user");
	}

}
