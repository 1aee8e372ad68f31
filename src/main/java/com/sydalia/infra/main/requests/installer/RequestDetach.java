/*
 * Detaches a proxy given by its alias on behalf of a logged-in user, in a GUI progress request.
 * The detach's action items are saved to the session and added to the response, and then progress
 * is marked complete.
 */
package com.sydalia.infra.main.requests.installer;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.attach.Detach;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Detach from a Proxy.
 * 
 */
public class RequestDetach  extends GuiApiProgress {

    final public static String REQUEST_TYPE = "detach";

    @Override
    public void performRequest(Element requestXml, Element responseXml) throws Throwable {

        // Both values are mandatory; the user id and alias are passed straight to the detach.
        int loginUserId = XmlUtility.getChildTextMandatoryAsInt(requestXml, "login-user-id");
        String alias = XmlUtility.getChildTextMandatory(requestXml, "alias");
        
        // finish displaying progress dialog: return action items as result
        // do actual detach
        ActionItems detachActionItems = new Detach(alias, this, false, loginUserId).invoke();

        // As in the attach request, the items are stored in the session before the GUI response is
        // filled.
        detachActionItems.saveToSession(this);
        EntryActionItems.addActionItemsForGuiInResponse(detachActionItems, responseXml);

        updateProgressCompleted(this);
    }
}
