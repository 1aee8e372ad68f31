/*
 * Removes the link between an instance and an application tier once the user confirms, then
 * resyncs the tier's proxy. The request carries entity-id, apptier-id and is-cluster. Entity-id
 * and is-cluster choose the cluster or instance whose description appears in the confirmation. The
 * instance actually disconnected is resolved separately by RequestGetTiers.getInstance from the
 * same request.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestIcon;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Instance disconnect request.
 *
 */

@SuppressWarnings("javadoc")
public class RequestDisconnectInstance extends GuiApi {

	public static final String REQUEST_CODE = "disconnect-instance";

	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		final int instanceId = XmlUtility.getChildTextAsInteger(request, "entity-id");

		final int appTierId = XmlUtility.getChildTextAsInteger(request, "apptier-id");

		final boolean isCluster = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-cluster");

		DbAppTier dbAppTier = DbAppTier.loadById(appTierId, true);
		DbInstance dbInstance = RequestGetTiers.getInstance(request);

		// Cancel, or any answer other than OK, ends the request with nothing removed and no sync.
		if (!confirmOk(instanceId, isCluster, request)) {
			return;
		}

		// disconnect instance from the tier
		EntityInstanceTier entityInstanceTier = new EntityInstanceTier(dbInstance, dbAppTier);

		entityInstanceTier.remove(false, true);

		SyncProxy.syncToProxyStandard(dbAppTier.getProxy().getId());

	}

	/**
	 * Builds an OK/CANCEL question naming the entity in the request's UI language and returns true
	 * only when OK is pressed. For a cluster the id is loaded as a cluster, otherwise as an
	 * instance.
	 */
	private boolean confirmOk(int instanceId, boolean isCluster, Element request) throws PssInternalException {
		String entity;
		UiLanguage language;

		language = new UiLanguage(request);
		if (isCluster) {
			DbCluster cluster = DbCluster.loadById(instanceId, true);
			entity = cluster.getDescription().getText(language, false);
		} else {

			DbInstance instance = DbInstance.loadById(instanceId, true);
			entity = instance.getDescription().getText(language, true);
		}

		UiMessage message = new UiMessage(11301, "are you sure");
		message.setParameter("entity", entity);
		UiButtons buttons = new UiButtons();

		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, message, NotifyRequestIcon.QUESTION);

		ButtonType response = signalUserAction(userRequest, null).getButton();

		if (!response.equals(ButtonType.OK)) {
			return false;
		}

		return true;
	}

}
