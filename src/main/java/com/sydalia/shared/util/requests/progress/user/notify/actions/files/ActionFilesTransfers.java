/*
 * Binds the generic file set to transfers: the files-transfers tag, ActionFileTransfer entries and
 * the transfers part of a UserResponse. Its XML also carries a server attribute taken from the
 * site configuration.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.UserResponse;

import org.jdom.Element;

public class ActionFilesTransfers extends ActionsFiles
{
    public ActionFilesTransfers()
    {
    }

    public ActionFilesTransfers(Element request) throws PssInternalException
    {
        super(request);
    }


    @Override
    public  String getActionName()
    {
        return  "files-transfers";
    }


    @Override
    protected Class<? extends ActionFile> getFileClass()
    {
        return ActionFileTransfer.class;
    }


    @Override
    public ActionsFiles getFromResponse(UserResponse response)
    {
        return response.getFilesTransfer();
    }

    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();

        // The server value is read from the configuration on each call, so it reflects the
        // configuration at the moment the XML is built.
        result.setAttribute("server", new SiteConfigParms().getI3FPServerAddress());

        return result;
    }
}
