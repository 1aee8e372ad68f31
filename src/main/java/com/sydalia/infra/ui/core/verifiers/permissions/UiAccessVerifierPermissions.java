/*
 * Checks UI access against permission rules read from the registry under UI_SETTINGS. Construction
 * reads each child of that node once. The child's element name is the UI identifier, and its
 * permissions child, if present, becomes a PermissionsVerifier. On a check, the request's resource
 * elements become UiResourceDefinition objects and go to the verifier for that identifier.
 */
package com.sydalia.infra.ui.core.verifiers.permissions;

import com.sydalia.infra.ui.core.verifiers.UiAccessVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * verifies permisiions for any ui.
 * 
 * 
 */
public class UiAccessVerifierPermissions extends UiAccessVerifier {

	private static final String UI_SETTINGS = "/registry/products/infrastructure/ui/settings/";

	/**
	 * hash maps, can be fetched by the map key or itterated on values.
	 */
	private HashMap<String, PermissionsVerifier> m_permissionsVerifiers;

	/**
	 * c'tor.
	 * 
	 * @throws PssInternalException
	 */
	public UiAccessVerifierPermissions() throws PssInternalException {
		super();
		loadDefinitions();
	}

	/**
	 * loads definitions.
	 * 
	 * @throws PssInternalException
	 */
	private void loadDefinitions() throws PssInternalException {

		m_permissionsVerifiers = new HashMap<String, PermissionsVerifier>();

		Element uiAccessSettings = QuickRegistry.getTree(UI_SETTINGS);

		for (Object iterUiAccessSetting : uiAccessSettings.getChildren()) {

			Element iterUiAccess = (Element) iterUiAccessSetting;

			// A later child with the same name replaces the earlier entry in the map.
			String uiIdentifier = iterUiAccess.getName();

			Element permissions = iterUiAccess.getChild("permissions");

			if (permissions != null) {

				PermissionsVerifier verifier = new PermissionsVerifier(uiIdentifier, permissions);

				m_permissionsVerifiers.put(uiIdentifier, verifier);
			}

		}

	}

	/**
	 * verify implementation.
	 */
	@Override
	public boolean verifyFullAccess(String p_uiIdentifier, Element p_request, User p_user) throws PssInternalException {

		PermissionsVerifier verifier = m_permissionsVerifiers.get(p_uiIdentifier);

		if (verifier != null) {

			LinkedList<UiResourceDefinition> resources = getResources(p_request);

			// Returns true when the full-access permissions pass and false when only the read-only
			// ones pass. If neither passes, an InfraException is thrown.
			return verifier.verifyFullAccess(resources, p_user);
		}

		// Identifiers with no permissions definition never get full access.
		return false;
	}

	/**
	 * fetch resources.
	 * 
	 * @param p_request
	 * @return
	 */
	private LinkedList<UiResourceDefinition> getResources(Element p_request) {

		Element resources = p_request.getChild("resources");

		if ((resources != null) && (resources.getChildren("resource").isEmpty() == false)) {

			LinkedList<UiResourceDefinition> uiResourcesDefinition = new LinkedList<UiResourceDefinition>();

			for (Object iterResourceDefinition : resources.getChildren("resource")) {

				Element iterResource = (Element) iterResourceDefinition;

				String resourceType = iterResource.getAttributeValue("type");

				// Missing type or id attributes arrive as null: a blank type means the check is on
				// any resource, and a blank id means the check is by type.
				String resourceId = iterResource.getAttributeValue("id");

				uiResourcesDefinition.add(new UiResourceDefinition(resourceType, resourceId));

			}

			return uiResourcesDefinition;
		}

		// Null means no resource was given, which makes each PermissionVerifier check the
		// permission on any resource.
		return null;
	}

}
