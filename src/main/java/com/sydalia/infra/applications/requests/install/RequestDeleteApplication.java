/*
 * Deletes the environment named by the application-id field. It is refused when the environment
 * exclusively contains instances; otherwise it is audited and removed with its dependents, and the
 * proxy it belonged to is resynchronised on every path that completes. When the environment's
 * application type is custom and no environment of that type remains, the user is also asked
 * whether the type itself should be deleted.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Environment delete request.
 *
 */

@SuppressWarnings("javadoc")
public class RequestDeleteApplication extends GuiApi {

	public static final String APPLICATION_ID = "application-id";
	public static final String REQUEST_CODE = "delete-application";

	@SuppressWarnings("unused")
	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

		int environmentId = XmlUtility.getChildTextMandatoryAsInt(request, APPLICATION_ID);

		DbEnvironment dbEnvironment = DbEnvironment.loadById(environmentId, true);
		// Read before removeCascade, so every later sync uses this saved id rather than the
		// removed environment.
		int proxyId = dbEnvironment.getProxy().getId();
		EntityApplication entityEnvironment = new EntityApplication(dbEnvironment);

		// refuse to delete an environment that exclusively contains instances
		if (entityEnvironment.containsInstanceExclusively()) {
			InfraException exception = new InfraException(11219,
					"Can not delete environment. The Enviroment has dependencies entities.");

			throw exception;
		}

		Auditing.log(userId, "deleting application " + dbEnvironment.getName());
		// The type is captured before the cascade so it can still be checked, and possibly
		// deleted, once the environment is gone.
		DbApplicationType applicationType = dbEnvironment.getApplicationType();

		entityEnvironment.removeCascade();

		if (!applicationType.getCustom()) {
			SyncProxy.syncToProxyStandard(proxyId);
			return;
		}

		// Any remaining environment of this custom type keeps the type in place, and only the
		// proxy sync runs.
		DbEnvironments environments = DbEnvironments.loadByType(applicationType);
		if (environments.size() > 0) {
			SyncProxy.syncToProxyStandard(proxyId);
			return;
		}

		deleteApplicationType(applicationType);
		SyncProxy.syncToProxyStandard(proxyId);
	}

	/**
	 * Shows a YES/NO message with the type name as a parameter and deletes the type only when YES
	 * is pressed; any other button leaves the type untouched.
	 */
	private void deleteApplicationType(DbApplicationType applicationType) throws PssInternalException {
		UiMessage message = new UiMessage(11670, "Do you wish to delete the application type as well?");

		message.setParameter("application-type", applicationType.getName());
		UiButtons buttons = new UiButtons();

		buttons.add(ButtonType.YES);
		buttons.add(ButtonType.NO);

		NotifyRequestMessageNotification notifyRequest = new NotifyRequestMessageNotification(buttons, message);

		if (!signalUserAction(notifyRequest, null).getButton().equals(ButtonType.YES)) {
			return;
		}

		applicationType.delete();

	}
}
