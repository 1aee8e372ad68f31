/*
 * Fetches the listener authentication from the collector's server and re-encrypts its password
 * locally. invoke sends a "get-listener-authentication" request with an empty data element to
 * "in-services" on the collector DbServer. It then walks from the reply to the response child and
 * then to the authentication child, replaces the password text, and returns the detached
 * authentication element. If any of those levels is missing, it returns null. The entry is not
 * mandatory, runs in every mode, and uses VALUES_BYPASS priority.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

public class EntrySqlServerListenerCredentials extends CollectionEntry
{
    public EntrySqlServerListenerCredentials(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        addScope("use-listener-credentials");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException
    {
     return true;
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException
    {
        return CollectionEntryPriority.VALUES_BYPASS; 
    }

    @Override
    public Element invoke() throws PssInternalException
    {
        // The cast requires a SetupProcessTierWithCollector; any other process type throws
        // ClassCastException.
        DbServer dbserver = ((SetupProcessTierWithCollector) getSetupProcess()).getCollectorDbServer();
        Element data = new Element("data");
        String requestType = "get-listener-authentication";
        Requestor requestor = new Requestor("in-services",dbserver); 
        requestor.addRequest(requestType, data);

        Element resp = requestor.sendRequests();
        Element temp = resp;

        // Each step checks for null first, so a missing reply, response or authentication element
        // ends in a null return rather than an exception.
        if (temp != null)
        {
            temp = temp.getChild("response");
        }
        if (temp != null)
        {
            temp = temp.getChild("authentication");
        }
        if (temp != null)
        {
            Element encpwdelem = temp.getChild("password");
            if (encpwdelem != null)
            {
                String encpwd = encpwdelem.getText();
                if (encpwd != null)
                {
                    // decrypt the password that was a I3 encrypted
                    String decpwd = new I3Encrypt().decrypt(encpwd);
                    // encrypt on local machine
                    String encpwdint = new I3Encrypt().encryptI3Internal(decpwd);
                    // The text is replaced in place, so the returned element carries the locally
                    // encrypted form. If there is no password child, the element is returned
                    // unchanged.
                    encpwdelem.setText(encpwdint);
                }
            }
        }

        if (temp != null)
        {
            // In JDOM, detach removes the element from the reply document, so it can be returned
            // and attached to another parent.
            temp.detach();
        }
        return temp;
    }

    @Override
    protected boolean isMandatory()
    {
        return false;
    }


}
