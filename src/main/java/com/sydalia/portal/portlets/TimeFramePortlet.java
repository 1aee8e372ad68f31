package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.timeFrame.TimeFrame;
import com.sydalia.portal.timeFrame.TimeFrameParametersASD;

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

/**
 * Renders the time-frame view and handles its submit by saving the new time parameters and raising
 * a refresh event. The hour and overview time-frame portlets do the same for their time frames.
 */
public class TimeFramePortlet extends MainPortlet
{
	private static final Logger m_loggerTimeFramePortlet = Logger.getLogger(TimeFramePortlet.class.getName());
	private Resource _res = null;
	private User _usr = null;

	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException
	{
		m_loggerTimeFramePortlet.debug("["+TimeFramePortlet.class.getPackage()+"."+TimeFramePortlet.class.getName()+"] [doView] "+ renderRequest.getContextPath());

		try {
			_setPortalSessionParams(renderRequest);
			renderResponse.setContentType("text/html; charset=UTF-8");
			PortletPreferences pf = renderRequest.getPreferences();
			TimeFrame tf = new TimeFrame();
			PortletSession session = renderRequest.getPortletSession();
			tf.updateTimeParametersPortlet(renderRequest, (Resource) session.getAttribute("_res", PortletSession.APPLICATION_SCOPE), (User) session.getAttribute("_user", PortletSession.APPLICATION_SCOPE), "T", true);

			pf.setValue("flashRendererSWFName", "timeFrame.swf");

			PortletRequestDispatcher prd = getPortletContext().getRequestDispatcher("/jsp/timeFrameFlashView.jsp");
			prd.include(renderRequest, renderResponse);
		} catch (Exception eMain)
		{
			m_loggerTimeFramePortlet.error("["+TimeFramePortlet.class.getName()+"] [doView] rendering failed", eMain);
			return;
		}
	}

	protected void _setPortalSessionParams(RenderRequest renderRequest)
	{
		PortletSession portletSession = renderRequest.getPortletSession();
		Resource res = (Resource) portletSession.getAttribute("_res",PortletSession.APPLICATION_SCOPE);
		User usr;

		try
		{
			usr = new User(renderRequest);
		}
		catch (Exception e)
		{
			return;
		}

		res = new Resource(renderRequest);
		portletSession.setAttribute("_res", res, PortletSession.APPLICATION_SCOPE);
		portletSession.setAttribute("_user", usr, PortletSession.APPLICATION_SCOPE);
	}

	public void processAction(ActionRequest req,ActionResponse res) throws IOException, PortletException
	{
		m_loggerTimeFramePortlet.debug("["+TimeFramePortlet.class.getPackage()+"."+TimeFramePortlet.class.getName()+"] [processAction] " + req.getContextPath());

		String blnInternalSubmit = req.getParameter("blnInternalSubmit");
		if (blnInternalSubmit==null || "".equals(blnInternalSubmit))
		{
			return;
		}

		String fromDate = req.getParameter("fromDate");
		String toDate = req.getParameter("toDate");
		String radioValue = req.getParameter("radioValue");
		String unit = req.getParameter("unit");
		String timePeriod = req.getParameter("timePeriod");
		String offset = req.getParameter("offset");

		TimeFrameParametersASD timeFrameObject = new TimeFrameParametersASD(radioValue,unit,timePeriod,fromDate,toDate,"",offset);

		TimeFrame TF = new TimeFrame();
		TF.setTimeParameters(timeFrameObject,req,new Resource(req),new User(req));

		QName QNAME = new QName("http:precise.com/refrashEvent", "refrash");
		res.setEvent(QNAME, "refrash");
	}
}
