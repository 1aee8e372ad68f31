/*
 * Binds the generic file set to size queries: the files-sizes tag, ActionFileSize entries and the
 * sizes part of a UserResponse. The empty constructor builds a set to send; the element
 * constructor parses the client's answer.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.UserResponse;

import org.jdom.Element;

public class ActionFilesSizes extends ActionsFiles
{
    public ActionFilesSizes()
    {
    }

    public ActionFilesSizes(Element request) throws PssInternalException
    {
        super(request);
    }


    @Override
    public String getActionName()
    {
        return  "files-sizes";
    }


    @Override
    protected Class<? extends ActionFile> getFileClass()
    {
        return ActionFileSize.class;
    }


    @Override
    public ActionsFiles getFromResponse(UserResponse response)
    {
        return response.getFilesSize();
    }
}
