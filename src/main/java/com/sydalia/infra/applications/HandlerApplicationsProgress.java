/*
 * Registers the long-running application requests under the in-applications-progress service. As a
 * ProgressHandler, it maps the codes for adopting instances, saving a template, deleting an
 * application and disconnecting an instance to their request classes.
 */
package com.sydalia.infra.applications;

import com.sydalia.infra.applications.requests.custom.RequestSaveTemplate;
import com.sydalia.infra.applications.requests.install.RequestAdoptInstances;
import com.sydalia.infra.applications.requests.install.RequestDeleteApplication;
import com.sydalia.infra.applications.requests.install.RequestDisconnectInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerApplicationsProgress extends ProgressHandler {

    public static final String SERVICE_ID = "in-applications-progress";

    public HandlerApplicationsProgress() throws PssInternalException {
        super();
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        addRequestType("adopt-instances", RequestAdoptInstances.class);
        addRequestType("save-template", RequestSaveTemplate.class);
        addRequestType("delete-application", RequestDeleteApplication.class);
        addRequestType("disconnect-instance", RequestDisconnectInstance.class);
    }
}
