/*
 * Attaches this main to a proxy from a GUI progress request. It reads the proxy host, port, user
 * and encrypted password, all mandatory, and runs the attach. The resulting action items are saved
 * in the session and added to the response, and only then is progress marked complete.
 */
package com.sydalia.infra.main.requests.installer;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Attaches to a Proxy and returns the resulting action items.
 * 
 */
public class RequestAttach  extends GuiApiProgress {

    final public static String REQUEST_TYPE = "attach";

    @Override
    public void performRequest(Element requestXml, Element responseXml) throws Throwable {

        String host = XmlUtility.getChildTextMandatory(requestXml, "host");
        int port    = XmlUtility.getChildTextMandatoryAsInt(requestXml, "port");
        
        String i3user     = XmlUtility.getChildTextMandatory(requestXml, "i3-user");
        // The password arrives already encrypted and is handed to the attach as it is, along with
        // a "crypt" argument.
        String i3password = XmlUtility.getChildTextMandatory(requestXml, "i3-encrypted-password");

        
        // do actual attach
        ActionItems attachActionItems = 
                new Attach(this, host, port, null, "crypt", i3user, i3password, true, false, null).invoke(false);
        
        // finish displaying progress dialog: return action items as result
        attachActionItems.saveToSession(this);
        // The action items are added to the response after they are saved to the session, so the
        // GUI gets them as the request's result.
        EntryActionItems.addActionItemsForGuiInResponse(attachActionItems, responseXml);

        // Progress is marked complete only after the response holds the action items; a failure in
        // the attach skips this line.
        updateProgressCompleted(this);
    }


    

}
