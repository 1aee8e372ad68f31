package com.sydalia.infra.actionitem.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Handles the action items chosen by "rows": "type" run executes them, performed only marks them
 * performed ("rerun-required" is passed on). Runs in the batch mode kept in the session. The
 * proxies are synced once all items were handled.
 */
public class RequestHandleActionItems extends GuiApi
{
	public static final String REQUEST_TYPE = "handle-action-items";
	public static final String TYPE_RUN = "run";
	public static final String TYPE_PERFORMED = "performed";

	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		String type = XmlUtility.getChildTextMandatory(request, "type");
		boolean rerunRequired = XmlUtility.getChildTextAsBooleanWithDefault(request, "rerun-required", false);
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		UiLanguage language = new UiLanguage(request);
		boolean batchMode = RequestBatchModeGet.isBatchMode(getSession());

		if (!type.equals(TYPE_RUN) && !type.equals(TYPE_PERFORMED))
		{
			throw new InfraException(null, "type can be run or performed");
		}

		UserPermissionsManager permissions = new UserPermissionsManager(request);
		ActionItems items = ActionItems.getItemsByRequest(request, true, permissions);
		if (items.getSize() == 0)
		{
			return;
		}

		if (type.equals(TYPE_RUN))
		{
			items.invokeExecute(batchMode, this, language, userId, null);
		}
		else
		{
			items.invokePerformed(batchMode, this, language, userId, rerunRequired);
		}

		SyncProxy.syncToAllProxies(false, false, false);
	}
}
