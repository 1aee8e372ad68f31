/*
 * Renders an hour time-frame Flash view and handles its form submission. Before rendering, the
 * portal resource and user are rebuilt from the request and stored as application-scope session
 * attributes. doView reads those attributes back to update the time parameters. The action phase
 * turns the hour-suffixed request parameters into time-frame parameters and publishes a refresh
 * event.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.timeFrame.HourTimeFrame;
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

public class HourTimeFramePortlet extends MainPortlet
{
	private static final Logger m_loggerTimeFramePortlet = Logger.getLogger(TimeFramePortlet.class.getName());
	/**
	 * Held on the portlet instance, so each render overwrites the values left by the previous
	 * request.
	 */
	private Resource _res = null;
	private User _usr = null;
	
	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException
	{
		
		m_loggerTimeFramePortlet.debug("["+TimeFramePortlet.class.getPackage()+"."+TimeFramePortlet.class.getName()+"] [doView] "+ renderRequest.getContextPath());
		
		
		// Any failure while rendering is logged and swallowed, so the portlet then shows no
		// content rather than an error.
		try {
			_setPortalSessionParams(renderRequest);
			PortletSession renderSession = renderRequest.getPortletSession();
			Resource sessionRes = (Resource) renderSession.getAttribute("_res", PortletSession.APPLICATION_SCOPE);
			User sessionUsr = (User) renderSession.getAttribute("_user", PortletSession.APPLICATION_SCOPE);
			renderResponse.setContentType("text/html; charset=UTF-8");		
			PortletPreferences pf = renderRequest.getPreferences();
			TimeFrame tf = new TimeFrame();
			// Reads the resource and user that _setPortalSessionParams has just stored in the
			// session.
			tf.updateTimeParametersPortlet(renderRequest, sessionRes, sessionUsr, "T", true);
			
			pf.setValue("flashRendererSWFName", "hourTimeFrame.swf");
			
			PortletRequestDispatcher prd = getPortletContext().getRequestDispatcher("/jsp/hourTimeFrameFlashView.jsp");
			prd.include(renderRequest, renderResponse);
			
			
		} catch (Exception eMain)
		{
			m_loggerTimeFramePortlet.error("[doView] error while rendering view", eMain);
			return;
		}
		
	}
	
	
	protected void _setPortalSessionParams(RenderRequest renderRequest)
	{
		PortletSession portletSession = renderRequest.getPortletSession();
		_res = (Resource) portletSession.getAttribute("_res",PortletSession.APPLICATION_SCOPE);
		

		try
		{
			// If building the user fails, the method returns at once: the session attributes stay
			// as they were, and _res keeps the value just read from the session.
			_usr = new User(renderRequest);
		} 
		catch (Exception e)
		{
			return;
		}
		
		_res = new Resource(renderRequest);
		portletSession.setAttribute("_res", _res, PortletSession.APPLICATION_SCOPE);		
		portletSession.setAttribute("_user", _usr, PortletSession.APPLICATION_SCOPE);
	}
	

	
	public void processAction(ActionRequest req,ActionResponse res) throws IOException, PortletException
	{
		m_loggerTimeFramePortlet.debug("["+TimeFramePortlet.class.getPackage()+"."+TimeFramePortlet.class.getName()+"] [processAction] " + req.getContextPath());
		
		String blnInternalSubmit = req.getParameter("blnInternalSubmitHour");
		// Only action requests carrying a non-empty blnInternalSubmitHour parameter are processed;
		// all others return without changes.
		if (blnInternalSubmit==null || "".equals(blnInternalSubmit))
		{
			return;
		}
		
		String fromDate = req.getParameter("fromDateHour");
		String toDate = req.getParameter("toDateHour");
		String radioValue = req.getParameter("radioValueHour");
		String unit = req.getParameter("unitHour");
		String timePeriod = req.getParameter("timePeriodHour");
		String offset = req.getParameter("offsetHour");
		String timeParametersASD = "";
		
		// The ASD parameter string starts empty, and the object goes to setTimeParameters along
		// with the request and a newly built resource and user.
		TimeFrameParametersASD timeFrameObject = new TimeFrameParametersASD(radioValue,unit,timePeriod,fromDate,toDate,timeParametersASD,offset);
        
		HourTimeFrame TF = new HourTimeFrame();
		timeFrameObject = TF.setTimeParameters(timeFrameObject,req,new Resource(req),new User(req));		
		
		QName QNAME = new QName("http:precise.com/refrashEvent", "refrash");
		// The event name and payload are both "refrash" in the given namespace, so it reaches
		// portlets that subscribe to that QName.
		res.setEvent(QNAME, "refrash");

}
}
