package com.sydalia.infra.ui.core.verifiers.permissions;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * verifies multiple permission verifications.
 * 
 * 
 */
public class PermissionsVerifier {

	private String m_uiIdentifier;

	/**
	 * hash maps, can be fetched by the map key or itterated on values.
	 */
	private HashMap<String, PermissionVerifier> m_permissionVerifiersFullAccess;

	private HashMap<String, PermissionVerifier> m_permissionVerifiersReadOnly;

	private boolean m_permissionsRelationAnd;

	/**
	 * c'tor.
	 * 
	 * @param p_uiIdentifier
	 * @param permissions
	 * @throws PssInternalException
	 */
	public PermissionsVerifier(String p_uiIdentifier, Element permissions) throws PssInternalException {
		m_uiIdentifier = p_uiIdentifier;
		m_permissionVerifiersFullAccess = new HashMap<String, PermissionVerifier>();
		m_permissionVerifiersReadOnly = new HashMap<String, PermissionVerifier>();
		// The relation is read before the permissions are added, although the loading order itself
		// does not depend on it.
		m_permissionsRelationAnd = getRelation(permissions);
		setPermissions(permissions);
	}

	/**
	 * set permissions from definition.
	 * 
	 * @param permissions
	 * @throws PssInternalException
	 */
	private void setPermissions(Element permissions) throws PssInternalException {

		for (Object iterPermission : permissions.getChildren("permission")) {

			addPermission((Element) iterPermission);
		}

	}

	/**
	 * will get permissions relation.
	 * 
	 * @param permissions
	 * @return
	 */
	private boolean getRelation(Element permissions) {

		String relation = permissions.getAttributeValue("relation-by-access");

		// A missing relation attribute defaults to and. Any value other than "and" means or.
		if ((relation == null) || (relation.equals("and"))) {

			return true;
		}

		return false;
	}

	/**
	 * add permission verifications.
	 * 
	 * @param p_permissionVerifierDefinition
	 * @throws PssInternalException
	 */
	private void addPermission(Element p_permissionVerifierDefinition) throws PssInternalException {

		// A permission counts as read-only unless it is marked full-access. It applies to all
		// resources unless told otherwise.
		boolean fullAccess = XmlUtility.getAttributeAsBooleanWithDefault(p_permissionVerifierDefinition, "full-access", false);

		boolean permissionAllResources = XmlUtility.getAttributeAsBooleanWithDefault(p_permissionVerifierDefinition, "permission-all-resources", true);

		boolean checkPartial = XmlUtility.getAttributeAsBooleanWithDefault(p_permissionVerifierDefinition, "check-partial", false);

		String permissionType = p_permissionVerifierDefinition.getChildText("permission-type");

		String permissionOperation = p_permissionVerifierDefinition.getChildText("permission-operation");

		Permission permission = PermissionsFactory.produce(permissionType, permissionOperation);

		PermissionVerifier permissionVerifier = new PermissionVerifier(permission, checkPartial, permissionAllResources);

		if (fullAccess) {

			m_permissionVerifiersFullAccess.put(permissionVerifier.getKey(), permissionVerifier);
		}

		else {

			m_permissionVerifiersReadOnly.put(permissionVerifier.getKey(), permissionVerifier);
		}

	}

	/**
	 * uiidentifier getter.
	 * 
	 * @return
	 */
	public String getKey() {
		return m_uiIdentifier;
	}

	/**
	 * will verify full access privillages.
	 * 
	 * @param resources
	 * @param user
	 * @throws PssInternalException
	 */
	public boolean verifyFullAccess(LinkedList<UiResourceDefinition> resources, User user) throws PssInternalException {

		// Full-access permissions are tried first. If only the read-only ones pass, the result is
		// false, meaning read-only.
		boolean hasAccess = checkAccess(resources, user, m_permissionVerifiersFullAccess);

		if (hasAccess) {
			return true;
		}

		hasAccess = checkAccess(resources, user, m_permissionVerifiersReadOnly);

		if (hasAccess) {
			return false;
		}

		// When neither group passes, access is refused outright with an exception rather than a
		// false result.
		throw new InfraException(17859, "you do not have permission to perform this operation.");
	}

	/**
	 * verifies if the user has access to the given operation over the given resources. will return true if the user has access.
	 * 
	 * @param p_resources
	 * @param p_user
	 * @param p_verifiers
	 * @return true if has access otherwise false.
	 * @throws PssInternalException
	 */
	private boolean checkAccess(LinkedList<UiResourceDefinition> p_resources, User p_user, HashMap<String, PermissionVerifier> p_verifiers)
			throws PssInternalException {

		// An empty group leaves this false, so a group with no permissions never grants access.
		boolean hasAccess = false;

		for ( PermissionVerifier permissionVerifier : p_verifiers.values()) {

			hasAccess = permissionVerifier.checkAccess(p_resources, p_user);

			// The loop stops as soon as the answer is settled: the first failure under and, or the
			// first success under or.
			if (((hasAccess) && (!m_permissionsRelationAnd)) || ((!hasAccess) && (m_permissionsRelationAnd))) {
				break;
			}

		}

		return hasAccess;
	}

}
