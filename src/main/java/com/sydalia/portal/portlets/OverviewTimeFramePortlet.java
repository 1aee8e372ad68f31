/*
 * A portlet that renders an overview time-frame view and handles its submissions. doView refreshes
 * the session's resource and user objects, updates the time parameters with period "D" and
 * includes the Flash JSP. processAction acts only on an internal submit flag: it applies the
 * posted period and offset and then publishes a portlet event.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.timeFrame.OverviewTimeFrame;
import com.sydalia.portal.timeFrame.OverviewTimeFrameParametersASD;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

public class OverviewTimeFramePortlet extends MainPortlet
{
	private static final Logger		m_loggerTimeFramePortlet				= Logger.getLogger(TimeFramePortlet.class.getName());
	private Resource				_res					= null;
	private User					_usr					= null;

	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException
	{
		m_loggerTimeFramePortlet.debug("[" + TimeFramePortlet.class.getPackage() + "." + TimeFramePortlet.class.getName() + "] [doView] " + renderRequest.getContextPath());

		try
		{
			// Runs first so the session attributes read a few lines below hold the values set for
			// this request.
			_setPortalSessionParams(renderRequest);

			renderResponse.setContentType("text/html; charset=UTF-8");
			PortletPreferences pf = renderRequest.getPreferences();
			
				OverviewTimeFrame tf = new OverviewTimeFrame();
				
				// radio value of the selected period
				String radioValue = "D";
				
				PortletSession session = renderRequest.getPortletSession();
				tf.updateTimeParametersPortlet(renderRequest, (Resource) session.getAttribute("_res", PortletSession.PORTLET_SCOPE), (User) session.getAttribute("_user", PortletSession.PORTLET_SCOPE), radioValue, true);
				
				// The SWF preference is only set in memory here, because pf.store() is never
				// called.
				pf.setValue("flashRendererSWFName", "overviewTimeFrame.swf");
			
            // Any exception thrown by these steps is caught and discarded, so the render produces
            // no output for that request.
            PortletRequestDispatcher prd = getPortletContext().getRequestDispatcher("/jsp/overviewTimeFrameFlashView.jsp");
            prd.include(renderRequest,renderResponse);			
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Reads the stored resource from the session first. If the user cannot be built from the
	 * request, it returns early and the session attributes stay as they were.
	 */
	protected void _setPortalSessionParams(RenderRequest renderRequest)
	{
		PortletSession portletSession = renderRequest.getPortletSession();
		_res = (Resource) portletSession.getAttribute("_res", PortletSession.PORTLET_SCOPE);
		
		try
		{
			_usr = new User(renderRequest);
		}
		catch(Exception e)
		{
			//handle user is not defined in i3 exception
			return;
		}
		_res = new Resource(renderRequest);
		
		portletSession.setAttribute("_res", _res, PortletSession.PORTLET_SCOPE);
		portletSession.setAttribute("_user", _usr, PortletSession.PORTLET_SCOPE);
	}


	public void processAction(ActionRequest req, ActionResponse res) throws IOException, PortletException
	{
		m_loggerTimeFramePortlet.debug("[" + TimeFramePortlet.class.getPackage() + "." + TimeFramePortlet.class.getName() + "] [processAction] " + req.getContextPath());

		String blnInternalSubmit = req.getParameter("blnInternalSubmitOverview");
		// A missing or empty blnInternalSubmitOverview parameter means the action is ignored and
		// no event is sent.
		if (blnInternalSubmit != null && !"".equals(blnInternalSubmit))
		{
			// Retrieving parameters
			String date 		= req.getParameter("date");
			String radioValue 	= req.getParameter("radioValueOverview");
			String unit 	= req.getParameter("unitOverview");
			String timePeriod 	= req.getParameter("timePeriodOverview");
			String offset = req.getParameter("offsetOverview");
			
			// The fifth constructor argument is always passed as an empty string here.
			OverviewTimeFrameParametersASD timeFrameObject = new OverviewTimeFrameParametersASD (radioValue,unit, timePeriod, date,"",offset);
			
			OverviewTimeFrame TF = new OverviewTimeFrame();
			
			timeFrameObject = TF.setTimeParameters(timeFrameObject, req, new Resource(req), new User(req));
			
        	// Publishes an event under this QName, which reaches the portlets that declare it as a
        	// processing event.
        	QName QNAME = new QName("http:precise.com/refrashEvent", "refrash");
        	res.setEvent(QNAME,"refrash");
		}
	}
}
