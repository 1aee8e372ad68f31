/*
 * Portlet that builds its resource response on the thread pool using the link-adding job. The
 * scheme, server, port, context path, session and current context class loader are captured from
 * the render request before the job is queued. It also fixes the flash renderer SWF name in the
 * preferences.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.threadPpool.PortalThreadPool;

import java.io.IOException;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.ValidatorException;

public class TPMMainPortlet extends MainPortlet {
	@Override
	protected void doSaveServletResourceResponse(PortletPreferences pf,
			String strRendererClass, RenderRequest renderRequest,
			String resourceId, Resource res, Resource resWebApp,
			Formatter formatter, SDKObject sdkObject) throws Exception {

		// The class loader is read here on the request thread because run installs it on the
		// worker thread.
		PortalThreadPool.runThreads(new TPMMainGeneralSaveServletResourceResponseThread(
				pf, strRendererClass, renderRequest, resourceId, res,
				resWebApp, formatter, sdkObject, renderRequest.getScheme()
						+ "://" + renderRequest.getServerName() + ":"
						+ renderRequest.getServerPort(), renderRequest
						.getContextPath(), renderRequest.getPortletSession(),
				Thread.currentThread().getContextClassLoader()));
	}

	@Override
	protected void setFlashRendererSWFName(PortletPreferences pf)
			throws ReadOnlyException, ValidatorException,
			IOException {
		pf.setValue("flashRendererSWFName", "smartLinkView.swf");
		// store commits the preference change; without it the new value is not kept.
		pf.store();
	}
}
