/*
 * Lists which environments and apptiers a user may view, writing an environments element and then
 * an apptiers element into the response. For each kind, the ids listed in the request are checked.
 * When the request has no list of that kind, every stored entity of that kind is checked instead.
 * An entity is written only when the user holds MONITOR_VIEW on the matching resource, and its id
 * is recorded twice.
 */
package com.sydalia.infra.sitemap.requests;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestGetUserSitemapEntitiesIds extends GuiApi {

	public static final String REQUEST_TYPE = "get-user-entities";
	private static final String ENVIRONMENTS = "environments";
	private static final String ENVIRONMENT = "environment";
	private static final String APPTIERS = "apptiers";
	private static final String APPTIER = "apptier";
	private static final String ID = "id";

	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		// login-user-id is mandatory and read as an int; that user's permissions decide both
		// lists.
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		addEnvironments(request, response, userId);
		addApptiers(request, response, userId);

	}

	private void addApptiers(Element request, Element response, int userId) throws PssInternalException {
		Element apptiersIds = request.getChild(APPTIERS);
		// A missing apptiers child means all apptiers, while an apptiers child with no apptier
		// entries produces an empty apptiers element.
		if (apptiersIds == null) {
			addAllApptiers(response, userId);
			return;
		}
		User user = User.loadById(userId);
		Element userApptiers = new Element(APPTIERS);
		for (Element apptier : XmlUtility.getChildren(apptiersIds, APPTIER)) {
			String originalApptierId = apptier.getAttributeValue(ID);
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric id
			// attribute, so one bad entry fails the whole request.
			DbAppTier dbApptier = DbAppTier.loadById(Integer.parseInt(originalApptierId), true);
			addApptier(dbApptier, userApptiers, user);
		}
		response.addContent(userApptiers);

	}

	private void addAllApptiers(Element response, int userId) throws PssInternalException {
		Element userApptiers = new Element(APPTIERS);
		User user = User.loadById(userId);
		LinkedList<DbAppTier> apptiers = DbAppTiers.loadAll();
		for (DbAppTier apptier : apptiers)
			addApptier(apptier, userApptiers, user);
		response.addContent(userApptiers);
	}

	/**
	 * Apptiers without MONITOR_VIEW are skipped without any entry or error.
	 */
	private void addApptier(DbAppTier apptier, Element userApptiers, User user) throws PssInternalException {
		if (!(user.hasPermission(UserPermissionsManager.MONITOR_VIEW,
				ResourceTypeApptier.getInstance().getResourceById(apptier.getId()))))
			return;
		addEntity(userApptiers, APPTIER, Integer.toString(apptier.getId()));
	}

	/**
	 * Both attributes carry the same id, so apptier 12 becomes an apptier element with
	 * original-apptier-id="12" and user-apptier-id="12".
	 */
	private void addEntity(Element entities, String entityName, String entityId) {
		Element entity = new Element(entityName);
		entity.setAttribute("original-" + entityName + "-" + ID, entityId);
		entity.setAttribute("user-" + entityName + "-" + ID, entityId);
		entities.addContent(entity);
	}

	private void addEnvironments(Element request, Element response, int userId) throws PssInternalException {
		// A missing environments child means all environments, and the same permission filter
		// applies either way.
		Element environmentsIds = request.getChild(ENVIRONMENTS);
		if (environmentsIds == null) {
			addAllEnvironments(response, userId);
			return;
		}
		User user = User.loadById(userId);
		Element userEnvironments = new Element(ENVIRONMENTS);
		// Unlike apptiers, listed environment ids stay as text and no environment row is loaded
		// for them.
		List<?> ids = environmentsIds.getChildren(ENVIRONMENT);
		for (Object environment : ids) {
			String originalEnvironmentId = ((Element) environment).getAttributeValue(ID);
			addEnvironment(originalEnvironmentId, userEnvironments, user);
		}
		response.addContent(userEnvironments);
	}

	private void addAllEnvironments(Element response, int userId) throws PssInternalException {
		User user = User.loadById(userId);
		Element userEnvironments = new Element(ENVIRONMENTS);
		DbEnvironments environmets = DbEnvironments.loadAll();
		for (DbEnvironment environment : environmets)
			addEnvironment(Integer.toString(environment.getId()), userEnvironments, user);
		response.addContent(userEnvironments);
	}

	/**
	 * The permission lookup takes the id string as given, so a listed id is written back exactly
	 * as the request spelled it.
	 */
	private void addEnvironment(String originalEnvironmentId, Element userEnvironments, User user)
			throws PssInternalException {
		if (!(user.hasPermission(UserPermissionsManager.MONITOR_VIEW,
				ResourceTypeEnvironment.getInstance().getResourceById(originalEnvironmentId))))
			return;
		addEntity(userEnvironments, ENVIRONMENT, originalEnvironmentId);
	}

}
