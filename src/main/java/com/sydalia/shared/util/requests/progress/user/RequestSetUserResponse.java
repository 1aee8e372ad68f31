/*
 * Handles the request type that delivers a user's answer: it fetches the ErrorSignal kept in the
 * session and hands it a UserResponse built from the request, so a prior user request must have
 * stored that signal first.
 */
package com.sydalia.shared.util.requests.progress.user;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.ErrorSignal;
import com.sydalia.shared.util.requests.progress.ProgressRequestSequence;

import org.jdom.Element;

public class RequestSetUserResponse extends ProgressRequestSequence
{
    static public final String REQUEST_TYPE = "__user_action";


    @Override
    public void performRequest(Element request, Element response) throws Throwable
    {
        ErrorSignal errorSignal = null;
        try
        {
            // The signal is looked up under this session key; any exception from the lookup is
            // rethrown as InfraException.
            errorSignal = (ErrorSignal)getSessionObject("__button_monitor");
        }
        catch (Exception e)
        {
            throw new InfraException(e, "error object not found in session. Maybe you are trying to send user response when no user request was sent?");
        }

        // Passing response lets parts of the answer write results back into the reply.
        UserResponse userResponse = new UserResponse(request, getSession(), response);
        errorSignal.setUserResponse(userResponse);
    }
}
