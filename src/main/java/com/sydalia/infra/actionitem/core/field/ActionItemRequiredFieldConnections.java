/*
 * Collects the required fields of a group of action items, merging fields that share a name into
 * one connection, and asks the user for all of them in a single dialog. add is called once per
 * field and item; getAllFieldsFromUser then shows a predefined grouped dialog with one entry per
 * connection, in the order the fields were first added, and returns what the user entered. No
 * dialog is shown outside configuration mode, without a GUI, or when nothing was added.
 */
package com.sydalia.infra.actionitem.core.field;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestPredefinedDialog;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.LinkedList;

import org.jdom.Element;

public class ActionItemRequiredFieldConnections
{
	private LinkedList<ActionItemRequiredFieldConnection> m_connections = new LinkedList<ActionItemRequiredFieldConnection>();

	public void add(ActionItemRequiredField field, ActionItem action) throws PssInternalException
	{
		ActionItemRequiredFieldConnection newConnection = new ActionItemRequiredFieldConnection(field, action);
		// Finds an existing connection by field name; e.g. two items that both need "user" end up
		// as one connection holding both items.
		ActionItemRequiredFieldConnection existing = new EnhancedList<ActionItemRequiredFieldConnection>(m_connections).get(newConnection);
		if(existing == null)
			m_connections.addLast(newConnection);
		else
			existing.addItem(action);
	}
	
	private boolean isRequired(boolean configurationMode, GuiApi gui) throws PssInternalException
	{
		if(!configurationMode)
			return false;
		
		if(!GuiApi.isGuiMode(gui))
			return false;
		
		if(m_connections.size() == 0)
			return false;

		ActionItems items = new ActionItems();		
		for(ActionItemRequiredFieldConnection connection: m_connections)
			items.add(connection.getItem(), true);
		
		// Even with connections present, no dialog is shown when the combined item collection is
		// empty.
		if(items.getSize() <= 0)
			return false;
		
		return true;
	}

	
	public Parameters getAllFieldsFromUser(boolean configurationMode, GuiApi gui, UiLanguage language, int server) throws PssInternalException 
	{
		// Callers get an empty Parameters object when no dialog is needed, never null.
		if(!isRequired(configurationMode, gui))
			return new Parameters();

		UiMessage message = new UiMessage(11609);
		
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		
		Element dialogContent = new Element("main");
		for(ActionItemRequiredFieldConnection connection: m_connections)
			dialogContent.addContent(connection.getXmlDialog(server, gui, language, null));

		NotifyRequest request = new NotifyRequestPredefinedDialog(buttons, message, "action-items-fields-grouped", dialogContent);
		UserResponse response = gui.signalUserAction(request, null);
		
		// Any button other than OK, Cancel included, is reported through signalProcessAbort with
		// an InfraException.
		if(!response.getButton().equals(ButtonType.OK))
			gui.signalProcessAbort(new InfraException(null, "canceled grouped parameters"));

		Parameters parameters = new Parameters();
		// The values the user entered are copied into a new Parameters object that is returned to
		// the caller.
		parameters.setParameters(response.getParameters());
		return parameters;		
	}
}
