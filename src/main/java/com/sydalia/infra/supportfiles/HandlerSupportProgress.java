package com.sydalia.infra.supportfiles;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.supportfiles.requests.RequestGetFile;
import com.sydalia.infra.supportfiles.requests.RequestMakeSupport;
import com.sydalia.infra.supportfiles.requests.RequestRemoveSupportFile;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import org.jdom.Element;

/**
 * handler used to create a collect for support files
 */
public class HandlerSupportProgress extends ProgressHandler {
    /**
     * Service id under which this handler is registered; the requests added in fillRequestsTable
     * are reached through it.
     */
    public static final String SERVICE_ID = "in-support";

    public HandlerSupportProgress() throws PssInternalException {
    }

    /**
     * define what type of request handle by the handler
     *
     * @throws PssInternalException
     */
    protected void fillRequestsTable() throws PssInternalException {
        // Request names map to the classes that serve them; a name used by callers must match one
        // of these strings exactly.
        addRequestType("make-support", RequestMakeSupport.class);
        addRequestType("get-support-file", RequestGetFile.class);
        addRequestType("remove-support-file", RequestRemoveSupportFile.class);
    }

    /**
     * get the loggin user and check if he has the support execute permission
     *
     * @param request request send the user info
     * @throws PssInternalException
     */
    public static void checkSupportPermission(Element request) throws PssInternalException {
        // Throws when the logged-in user lacks execute-administrate permission on the "IN"
        // technology resource, so callers stop before any support work.
        RequestsCommonData.getUserLoggedIn(request).verifyPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE,
                ResourceTypeTechnology.getInstance().getResourceById("IN"));
    }
}
