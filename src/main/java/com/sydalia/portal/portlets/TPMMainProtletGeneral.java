/*
 * Portlet that queues the same link-adding job with the same request-derived values as
 * TPMMainPortlet. It does not override setFlashRendererSWFName, so it keeps MainPortlet's choice
 * of renderer.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.threadPpool.PortalThreadPool;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

public class TPMMainProtletGeneral extends MainPortlet {

	@Override
	protected void doSaveServletResourceResponse(PortletPreferences pf,
			String strRendererClass, RenderRequest renderRequest,
			String resourceId, Resource res, Resource resWebApp,
			Formatter formatter, SDKObject sdkObject) throws Exception {
		
		PortalThreadPool.runThreads(new TPMMainGeneralSaveServletResourceResponseThread(
				pf, strRendererClass, renderRequest, resourceId, res,
				resWebApp, formatter, sdkObject, renderRequest.getScheme()
						+ "://" + renderRequest.getServerName() + ":"
						+ renderRequest.getServerPort(), renderRequest
						.getContextPath(), renderRequest.getPortletSession(),
				Thread.currentThread().getContextClassLoader()));
	}
}
