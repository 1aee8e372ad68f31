/*
 * Passes every GUI progress request to RequestSetup.handleSetup, handing over itself so that the
 * helper works through this request's progress and session.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import org.jdom.Element;

/**
 * The setup framework api.
 */
public class RequestGuiSetupFramework extends GuiApiProgress {
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        RequestSetup.handleSetup(this, request, response);
    }
}
