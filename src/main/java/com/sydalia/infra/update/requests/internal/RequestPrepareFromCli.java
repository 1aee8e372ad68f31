/*
 * Handles the "prepare-from-cli" request. It rebuilds an update manager from the mandatory
 * manager-data element and asks it to prepare for install. Any resulting action items are written
 * to a timestamped XML file, and the file's path is returned in an action-items-file element. When
 * no items come back the response is left untouched, so callers must read a missing
 * action-items-file element as nothing to act on.
 */
package com.sydalia.infra.update.requests.internal;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestPrepareFromCli implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "prepare-from-cli";
	public static final String ACTION_ITEMS_FILE = "action-items-file";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element a_request, Element a_response) throws Throwable
	{
		MainThread.setMainThread(true);
		Element managerData = XmlUtility.getChildMandatory(a_request, "manager-data");
		UpdateManager manager = UpdateManager.getFromXml(managerData);
		ActionItems items = manager.prepareForInstall(null);
		if (items.getSize() == 0)
			return;
		// The file name carries the current time, so runs made at different times write to
		// different files.
		String target = "infra/cli2/output/pre_update_action_items_" + new EnhancedTime().getTimeForFileName() + ".xml";
		UserPermissionsManager permissions = new UserPermissionsManager(a_request);
		items.list(target, permissions);
		a_response.addContent(new Element(ACTION_ITEMS_FILE).setText(target));
	}
}
