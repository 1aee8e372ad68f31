package com.sydalia.portal.portlets;

import com.liferay.portal.theme.PortletDisplay;
import com.liferay.portal.theme.ThemeDisplay;
import com.sydalia.portal.edit.Edit;
import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.retrieveFromDatabase.RetrieveFromDatabaseUtil;
import com.sydalia.portal.shared.PortletSize;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.Theme;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.threadPpool.PortalThreadPool;
import com.sydalia.portal.timeFrame.OverviewTimeFrame;
import com.sydalia.portal.timeFrame.OverviewTimeFrameParametersASD;
import com.sydalia.portal.timeFrame.TimeFrame;
import com.sydalia.portal.timeFrame.TimeFrameParametersASD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.EventRequest;
import javax.portlet.EventResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceResponse;
import javax.portlet.ValidatorException;
import javax.portlet.WindowState;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Contains the base functions of all portlets: doView, doEdit and processAction
 */
public class MainPortlet extends GenericPortlet
{
	/**
	 * Logger for this class
	 */
	protected static final Logger m_loggerMainPortlet = Logger.getLogger(MainPortlet.class.getName());

	/**
	 * NLS management class. The text returned to the portlet in the user language
	 */
	protected Resource _res = null;
	
	/**
	 * NLS management class. The text returned to the portlet in the webApp language
	 */
	protected Resource _resWebApp = null;
	
    /**
     * Holds the current user information
     */
    protected User _user = null;
    
    /**
     * Formatter object used for the fomatting of data from the engine
     */
    protected Formatter _formatter = null;
    
	/**
 	* Overrides GenericPortlet doView
	* 
	* @param renderRequest
	* 			Portlet render request
	* @param renderResponse
	* 			Portlet render response
 	*/
	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException
	{
		m_loggerMainPortlet.debug(new StringBuilder().append("[").append(MainPortlet.class.getPackage()).append(".").append(MainPortlet.class.getName()).append("] [doView] ").append("Context: ").append(renderRequest.getContextPath()).append(" Portlet name: ").append(getPortletName()).toString());
		configureResponsEexpiration(renderRequest, renderResponse);
		renderResponse.setContentType("text/html; charset=UTF-8");
		// This must run first: it sets _res, _user and _formatter, which the time zone setup and
		// every error message below rely on.
		_setPortalSessionParams(renderRequest);
        PortletPreferences pf = renderRequest.getPreferences();
        PortletSession pSession = renderRequest.getPortletSession();
        
        String minSummaryLevel = this.getMinSummaryLevel(pf);
        
        _setFormatterOpsTimeZone(renderRequest);
        // This call runs after the overview one and sets the formatter zone again, so the zone
        // derived from minSummaryLevel is the one the renderers use.
        _setFormatterTimeZone(renderRequest, minSummaryLevel);
        
    	// This drops edit values that processAction kept in the session without storing them, so
    	// returning to view mode discards unsaved edits.
    	pSession.removeAttribute("editMap", PortletSession.PORTLET_SCOPE);
    	
    	setObjectSize(renderRequest, pf);
    	
        ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute("THEME_DISPLAY");
        PortletDisplay portletDisplay = themeDisplay.getPortletDisplay();
        // The key combines the web app name and the portlet window id, so two instances of the
        // same portlet on one page keep separate saved responses.
        String resourceId = "precise.resourceId."+getPortletContext().getPortletContextName() + portletDisplay.getId();
        
    	// Setting the application-scope attribute to null removes it under the portlet API, so a
    	// response saved by an earlier render is not served before the new background save
    	// finishes.
    	renderRequest.getPortletSession().setAttribute(resourceId, null, PortletSession.APPLICATION_SCOPE);
    	pf.setValue("resourceId", resourceId);
        pf.setValue("URLPortal", themeDisplay.getURLPortal());
        
        
        // This may fill _view on first display, so it has to run before _view is read on the next
        // line.
        defaultView(renderRequest, pf);
    	String strRendererClass	= pf.getValue("_view", null);
        if (strRendererClass != null)
        {
            String strDivStart = "<DIV id=divDashScroll align=left>";
            String title = pf.getValue("_portletName", null);
            renderResponse.setTitle(title);
            RetrieveFromDatabaseUtil.insertTimeFrameToRequest(pf);
    		// Only the first letter is upper-cased, so "table" becomes "Table" but "basictable"
    		// does not match "BasicTable". An empty _view throws here, outside the try below.
    		strRendererClass = strRendererClass.substring(0,1).toUpperCase() + strRendererClass.substring(1);
    		try 
    		{
    			// Aliases are mapped before validation, e.g. "BasicTable" and "AlertsTable" both
    			// become "Table" and the overlay charts become "Line".
    			if (isValidRendererClass(getFormatRendererClass(strRendererClass))) 
                {
    				setRenderObjectsOnRequest(renderRequest);
    				setFlashRendererSWFName(pf);
    				doSaveServletResourceResponse(pf, strRendererClass, renderRequest, resourceId, _res, _resWebApp, _formatter, this.getSdkObject(pf));
    				PortletRequestDispatcher prd = getPortletContext().getRequestDispatcher(getViewJsp());
    	        	prd.include(renderRequest, renderResponse);
    				return;
    			}
    			else
    			{
    				renderResponse.getWriter().write(strDivStart + _res.get("error.view.cannotDisplay") + "</DIV>");
    				return;
    			}
    		}
    		catch (ResponseException e)
    		{
    			logException(m_loggerMainPortlet, e);
    			renderResponse.getWriter().write(strDivStart + e.getMessage() + "</DIV>");
    		}
    		catch (ValidationException e)
    		{
    			logException(m_loggerMainPortlet, e);
    			renderResponse.getWriter().write(strDivStart + _res.get("error.view.validation.error") + "</DIV>");
    		}
    		catch (DataSourceNotFoundException e)
    		{
    			m_loggerMainPortlet.error(_res.get("error.view.datasource.not.found", new Object[]{e.getMessage()}));
    			renderResponse.getWriter().write(strDivStart + _res.get("error.view.datasource.not.found", new Object[]{e.getMessage()}) + "\n" + _res.get("portlet.no-pref") + "</DIV>");
    		}
    		catch (AdapterNotFoundException e)
    		{
    			m_loggerMainPortlet.error(_res.get("error.view.adapter.not.found", new Object[]{e.getMessage()}));
    			renderResponse.getWriter().write(strDivStart + _res.get("error.view.adapter.not.found", new Object[]{e.getMessage()}) + "\n" + _res.get("portlet.no-pref") + "</DIV>");
    		}
    		catch (I3ServerResponseException e)
    		{
    			// Error 110 is recognised by its localised text. It is logged only at debug level,
    			// while every case still shows the message to the user.
    			if(_res.get("i3.error.110").equals(e.getMessage()))
    			{
    				m_loggerMainPortlet.debug(e,e);
    			}
    			else
    			{
    				logException(m_loggerMainPortlet, e);
    			}
    			renderResponse.getWriter().write(strDivStart + e.getMessage() + "</DIV>");
    		}
    		catch (Exception e)
    		{
    			logException(m_loggerMainPortlet, e);
    			renderResponse.getWriter().write(strDivStart + _res.get("error.view.cannotDisplay") + "</DIV>");
    		}

            // Done
            return;
        }
    	else
    	{
            if (pf.getValue("", null) == null)
            {
                pf.setValue("_portletName", getTitle(renderRequest));
                pf.store();
            }
    		defualtFirstTimeOnScreen(renderRequest, renderResponse, pf);
    		return;
    	}
	}

    protected void logException(Logger logger, Exception e)
	{
		// With debug enabled the full stack trace is logged. Otherwise only the exception itself
		// is logged at error level.
		if (logger.isDebugEnabled())
		{
			logger.debug(e, e);
		}
		else
		{
			logger.error(e);
		}
	}
    
    /**
     * Runs a thread that saves the servlet resource response.<br>
     * 
     * @param pf
     * 			Portlet Preferences
     * @param strRendererClass
     * 			Renderer class
     * @param renderRequest
     * 			Portlet render request
     * @param resourceId
     * 			Resource ID
     * @param res
     * 			NLS management class. The text returned to the portlet in the user language
     * @param resWebApp
     * 			NLS management class. The text returned to the portlet in the webApp language
     * @param formatter
     * 			Formatter used for formatting the data from the engine
     * @param sdkObject
     * 			SdkObject of the portlet
     */	
    protected void doSaveServletResourceResponse(PortletPreferences pf, String strRendererClass, RenderRequest renderRequest,
			String resourceId, Resource res, Resource resWebApp, Formatter formatter, SDKObject sdkObject) throws Exception
	{
    	PortalThreadPool.runThreads(new MainSaveServletResourceResponseThread(pf, strRendererClass, renderRequest, 
    			resourceId, res, resWebApp, formatter, sdkObject, renderRequest.getScheme()
    			+ "://" + renderRequest.getServerName() + ":" + renderRequest.getServerPort()
    			, renderRequest.getContextPath(), renderRequest.getPortletSession(),
				Thread.currentThread().getContextClassLoader()) );
    }
    
    protected void defualtFirstTimeOnScreen(RenderRequest renderRequest, RenderResponse renderResponse, PortletPreferences pf) throws IOException, PortletException{
    	ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute("THEME_DISPLAY");
    	PortletDisplay portletDisplay = themeDisplay.getPortletDisplay();
    	StringBuffer sbOut = new StringBuffer();
    	String defaultView = "table";
    	// Only users who see the edit icon get a link to maximized edit mode. Everyone else gets
    	// the no-permission text over the table thumbnail.
    	if(portletDisplay != null && portletDisplay.isShowEditIcon()){
    		// The SDK object is looked up with the fixed name "i3v9", not the portlet's _wsName
    		// preference.
    		SDKObject sdkObject = SDKManager.getSDKObject(getPortletConfig().getPortletName(), getPortletConfig().getPortletContext().getPortletContextName(), "i3v9");
    		defaultView = getDefaultView(sdkObject);
    		// Several chart views share one thumbnail image named "graph", and alertsTable shares
    		// the table image.
    		if(defaultView.equals("stack") || defaultView.equals("line") || defaultView.equals("hStack") ){
    			defaultView = "graph";
    		}
    		if(defaultView.equals("alertsTable")){
    			defaultView = "table";
    		}
    		PortletURL renderUrl = renderResponse.createRenderURL();
        	renderUrl.setPortletMode(PortletMode.EDIT);
        	renderUrl.setWindowState(WindowState.MAXIMIZED);
        	sbOut.append(_res.get("define.portlet",new Object[]{renderUrl.toString()}));
        	defaultView = createThumbnailsView(renderRequest.getContextPath(), defaultView, sbOut.toString());

    	}else{
    		sbOut.append(_res.get("portlet.no-pref-permission"));
    		defaultView = createThumbnailsView(renderRequest.getContextPath(), "table", sbOut.toString());
    	}
    		renderResponse.getWriter().write(defaultView);
    }
    private String getDefaultView(SDKObject sdkObject){
    	String defaultView = "table";
    	if (sdkObject!=null && sdkObject.getRenderers() !=null && sdkObject.getRenderers().getChild("rows") != null) {
	        List<Element> elements = sdkObject.getRenderers().getChild("rows").getChildren("row");
	        for (Element el : elements) {
	        	// The first row whose view has is-default="true" wins. A row without a view child
	        	// throws NullPointerException. "table" is returned when no row matches.
	        	if(el.getChild("view").getAttribute("is-default")!= null && el.getChild("view").getAttribute("is-default").getValue().equals("true")){
	        		defaultView= el.getChildText("view");
	        		break;
	        	}
	        }
    	}
    	return defaultView;
    }
    private String createThumbnailsView( String contextPath, String defaultView, String	 message){
    	StringBuffer sbOut = new StringBuffer();
    	// The thumbnail image path is <context>/images/thumbnailsView/<view>.png, so each view
    	// name needs a matching file.
    	sbOut.append("<table cellspacing='0' cellpadding='0'  WIDTH='310px' HEIGHT='140px'  BACKGROUND='");
    	sbOut.append(contextPath);
    	sbOut.append("/images/thumbnailsView/");
    	sbOut.append(defaultView);
    	sbOut.append(".png' ><tr><td style='height:75px;' nowrap></td><tr><td style='height:12px;' align='middle'>");
    	sbOut.append(message);
    	sbOut.append("</td></tr><tr><td style='height:47px;'></td></tr></table>");
    	return sbOut.toString();
    }
    
    /**
     * Returns a jsp file by a path
     * 
     * @return
     * 		Returns a jsp file by a path
     */
    protected String getViewJsp()
    {
    	return "/jsp/flashView.jsp";
    }

    /**
     * Gets the minimum report level for the portlet so he can format the time correctly.
     * The level is taken from the SDK object, "T" if there is none.
     * @param pf
     * 			Portlet Preferences
     */	
    protected String getMinSummaryLevel(PortletPreferences pf)
    {
    	// Without a _wsName preference there is no SDK object, and the finest level falls back to
    	// "T".
    	SDKObject sdkObject = this.getSdkObject(pf);
    	if(sdkObject != null)
    	{
    		return sdkObject.getMinSummaryLevel();
    	}
    	else
    	{
    		return "T";
    	}
    }

    /**
     * Performs any action needed prior to rendering. Default implementation performs a no-op.
     * 
     * @throws Exception
     * 			Default exceptions
     */	
	protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception
	{
	}

	/**
	 * Gets the rendererClass name and converts it to the renderer that displays it.<br>
	 * BasicTable and AlertsTable are converted to Table, the overlay charts to Line.
	 *
	 * @param strRendererClass
	 * 			The rendererClass name
	 * 
	 * @return Returns the rendererClass name
	 */
	public String getFormatRendererClass(String strRendererClass)
	{
		if (strRendererClass.equals("BasicTable"))
			strRendererClass = "Table";
		if (strRendererClass.equals(RetrieveFromDatabaseUtil.OverLayChartMultiY))
			strRendererClass = "Line";
		if (strRendererClass.equals(RetrieveFromDatabaseUtil.OverLayChart))
			strRendererClass = "Line";
		if (strRendererClass.equals("AlertsTable"))
			strRendererClass = "Table";
		
		return strRendererClass;
	}

	/**
	 * Is the rendererClass one of the supported renderer classes
	 * 
	 * @param strRendererClass
	 * 			The rendererClass name
	 * 
	 * @return Returns if the rendererClass is valid
	 */
	public boolean isValidRendererClass(String strRendererClass)
	{
		// Names are compared case-sensitively against the values produced by
		// getFormatRendererClass.
		if (strRendererClass.equals("Stack") ||
		    strRendererClass.equals("HStack") ||
			strRendererClass.equals("Line") ||
			strRendererClass.equals("Table") ||
			strRendererClass.equals("Gauge") ||
			strRendererClass.equals("RXPie") ||
			strRendererClass.equals("RXMultiplePie") ||
			strRendererClass.equals("RXRing") ||
			strRendererClass.equals("Overlay") ||
			strRendererClass.equals("MultipleLine") || 
			strRendererClass.equals("BussinessView") || 
			strRendererClass.equals("LineOverColumns") ||
			strRendererClass.equals("LineOverColumnsMultiY") )
            	return true;
            else
                return false;
	}
    
	/**
	 * Set the Formatter time zone for portlet renderers.
	 *
	 * @param renderRequest
	 * 			Portlet render request
	 */
	protected void _setFormatterTimeZone(RenderRequest renderRequest)
	{
		TimeFrame timeFrame = new TimeFrame();
		TimeFrameParametersASD t = timeFrame.updateTimeParametersPortlet(renderRequest, _res, _user, "T", true);	
		TimeZone tzUser = timeFrame.getTimeZone(_user, t.getSummaryLevel());
		if (_formatter != null)
			_formatter.setTimeZone(tzUser);
	}
	
	/**
	 * Set the Formatter time zone for portlet renderer, using minSummaryLevel
	 * as the min possible time scale.
	 *
	 * @param renderRequest
	 * 			Portlet render request
	 * @param minSummaryLevel
	 * 			The min possible time scale
	 */
	protected void _setFormatterTimeZone(RenderRequest renderRequest, String minSummaryLevel)
	{
		TimeFrame timeFrame = new TimeFrame();
		TimeFrameParametersASD t = timeFrame.updateTimeParametersPortlet(renderRequest, _res, _user, minSummaryLevel, true);
		
		TimeZone tzUser = timeFrame.getTimeZone(_user, t.getSummaryLevel());
		if (_formatter != null)
			_formatter.setTimeZone(tzUser);
	}
	
	/**
	 * Set the Formatter time zone for portlet renderers by the overview time frame, with summaryLevel T.
	 *
	 * @param renderRequest
	 * 			Portlet render request
	 */
	protected void _setFormatterOpsTimeZone(RenderRequest renderRequest)
	{
		OverviewTimeFrame timeFrame = new OverviewTimeFrame();
		OverviewTimeFrameParametersASD t = timeFrame.updateTimeParametersPortlet(renderRequest, _res, _user, "T", true);	
		TimeZone tzUser = timeFrame.getTimeZone(_user, t.getSummaryLevel());
		if (_formatter != null)
			_formatter.setTimeZone(tzUser);
	}
	
	/**
	 * Set the portletWidth, portletHeight, objectWidth, objectHeight for the portlet.
	 *
	 * @param hmParams
	 * 			Parameters map passed to the renderer
	 * @param renderRequest
	 * 			Portlet render request
	 * @param themeGeneral
	 * 			Theme
	 * @param pf
	 * 			Portlet Preferences
	 * 
	 * @return Returns PortletSize object
	 */
	protected PortletSize _setPortletAndObjectSize(HashMap<String, Object> hmParams, RenderRequest renderRequest, Theme themeGeneral, PortletPreferences pf)
	{
	    int intPortletWidth = 0;
	    int intPortletHeight = 0;
	    
		// In maximized state the size comes from the user's maximized width, with height at 65%.
		// For example, width 1000 gives height 650 and an object of 990 by 640.
		if (renderRequest.getWindowState() == WindowState.MAXIMIZED)
        {
			intPortletWidth = _user.getPortletMaximizedWidth();	    
            intPortletHeight = (int) (intPortletWidth * 0.65);
            hmParams.put("_objectWidth", new Integer(intPortletWidth - 10).toString());
            hmParams.put("_objectHeight", new Integer(intPortletHeight - 10).toString());
        }
        else
        {
            String strPWidth =pf.getValue("_portletWidth", "550");
            String strPHeight = pf.getValue("_portletHeight", "550");
 
           // A stored size that is not an integer throws NumberFormatException.
           intPortletWidth = Integer.parseInt(strPWidth);
           intPortletHeight = Integer.parseInt(strPHeight);
           hmParams.put("_objectWidth", strPWidth);
           hmParams.put("_objectHeight", pf.getValue("_objectHeight", "490"));
        }
		hmParams.put("_portletWidth", new Integer(intPortletWidth));
        hmParams.put("_portletHeight", new Integer(intPortletHeight));

        return new PortletSize(intPortletWidth, intPortletHeight);
	}
	
	/**
     * Overrides GenericPortlet doEdit
     * 
     * @param renderRequset
     * 			Portlet render request
     * @param renderResponse
     * 			Portlet render response
     */
    protected void doEdit(RenderRequest renderRequset, RenderResponse renderResponse) throws IOException
    {
    	try
    	{
    		m_loggerMainPortlet.debug(new StringBuilder().append("[").append(MainPortlet.class.getPackage()).append(".").append(MainPortlet.class.getName()).append("] [doEdit] ").append("Context: ").append(renderRequset.getContextPath()).append(" Portlet name: ").append(getPortletName()).toString());
	        renderResponse.setContentType("text/html; charset=UTF-8");
	
	        // A missing or empty editPath falls back to edit.jsp. The path is resolved under
	        // /jsp/.
	        String editPath = this.getInitParameter("editPath");
	        if (editPath == null || editPath.equals(""))
	        {
	            editPath = "edit.jsp";
	        }
	        
	        // In this class this call does nothing; subclasses supply the preference update.
	        _updateTimeFramePrefs(renderRequset, false);
	        
	        // Calling the request dispatcher to include the edit jsp
	        PortletRequestDispatcher dispatcher = getPortletContext().getRequestDispatcher("/jsp/" + editPath);
	        dispatcher.include(renderRequset, renderResponse);
    	}
    	catch (Exception e)
    	{
    		m_loggerMainPortlet.error(Util.getLoggerMessages("errorDoEdit", new Object[]{getTitle(renderRequset)}), e);
    		// Any failure, including one inside the JSP, is reported to the user together with the
    		// exception text.
    		renderResponse.getWriter().write(_res.get("error.edit.cannotDisplay") + "<br><br>" + e.toString());
    	}
    }
    
    /**
     * Overrides GenericPortlet doHelp
     * 
     * @param renderRequest
     * 			Portlet render request
     * @param renderResponse
     * 			Portlet render response
     */
    protected void doHelp(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException
    {
	    renderResponse.setContentType("text/html; charset=UTF-8");
	    
	    // Specifies the help URL to display (there is no default);
	    // it is taken from the portlet init parameters
	    String helpUrl = this.getInitParameter("helpUrl");
	    
	    // No default help page exists, so a missing helpUrl shows a message instead.
	    if (helpUrl == null)
	      renderResponse.getWriter().write(_res.get("error.noHelp"));
	    else
	    {
	      try
	      {
		      renderResponse.getWriter().write("<iframe width='100%' height='650px' frameborder='0' src="+ helpUrl + "></iframe>");
	      }
	      catch (Exception e)
	      {
	    	  m_loggerMainPortlet.error(Util.getLoggerMessages("errorDoHelp", new Object[]{getTitle(renderRequest)}), e);
	        renderResponse.getWriter().write(_res.get("error.help.cannotDisplay") + "<br><br>" + e.toString());
	      }
	    }
    }
    
    /**
     * Overrides GenericPortlet processAction. Used for saving portlet preferences.<br>
     * 
     * @param req
     * 			Action request
     * @param res
     * 			Action response
     */
	  public void processAction(ActionRequest req, ActionResponse res) throws IOException, PortletException
    {
	  m_loggerMainPortlet.debug(new StringBuilder().append("[").append(MainPortlet.class.getPackage()).append(".").append(MainPortlet.class.getName()).append("] [processAction] ").append("Context: ").append(req.getContextPath()).append(" Portlet name: ").append(getPortletName()).toString());
	    String blnInternalSubmit = req.getParameter("blnInternalSubmit");
	    // A missing or empty blnInternalSubmit means the action did not come from the edit form,
	    // so nothing is saved.
	    if (blnInternalSubmit==null || "".equals(blnInternalSubmit)) return;
        
	    Map<String, String[]> map = new HashMap<String, String[]>();
	    // The parameters are copied into a new map so the session copy does not hold the request's
	    // own map.
	    map.putAll(req.getParameterMap());
	    
	    PortletSession portletSession = req.getPortletSession();
	    
	    m_loggerMainPortlet.debug("processAction: blnInternalSubmit="+blnInternalSubmit);
	    // "true" keeps the submitted values only in the session so the edit page can be redrawn.
	    // Any other non-empty value stores them as preferences.
	    if (blnInternalSubmit!=null && blnInternalSubmit.equals("true"))
	    {
	    	// Save the edit map in the session.
	    	Map editMap = new HashMap();
	    	editMap.putAll(map);
    	    portletSession.setAttribute("editMap", editMap, PortletSession.PORTLET_SCOPE);
   		    _updateTimeFrameEditMap(req, editMap);
	    }
	    else
	    {
	    	portletSession.removeAttribute("editMap", PortletSession.PORTLET_SCOPE);
        	// Update portlet preferences
            PortletPreferences pf = req.getPreferences();
            
            for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
            {
                String paramName = (String) iter.next();
                // Only the first value of a multi-valued parameter is kept. Every parameter is
                // stored, blnInternalSubmit included.
                String paramVal = map.get(paramName)[0];
                pf.setValue(paramName, paramVal);
            }
            pf.store();
		    _updateTimeFramePrefs(req, false);
	    }
    }
	  
	  protected void setFlashRendererSWFName(PortletPreferences pf) throws ReadOnlyException, ValidatorException, IOException
	  {
		// The same fixed file name is stored and persisted on every successful render.
		pf.setValue("flashRendererSWFName", "view.swf");
		pf.store();
	  }
	  
	    /**
		 * Sets the property "portlet.expiration-cache" to the length of the refresh rate (in seconds)
	 	 * MINUS TWO SECONDS. The refresh rate is given in minutes by the "refreshRate" parameter
		 * and defaults to 15.
		 * 
		 */
	    protected void configureResponsEexpiration(PortletRequest req, PortletResponse res)
		{
	    	String strRefreshRate;
	    	
	    	if(req.getParameter("refreshRate") == null)
	    		strRefreshRate = "15";
	    	else
	    		strRefreshRate = req.getParameter("refreshRate");
	    	
	    	// The refresh rate is given in minutes. For example, the default 15 gives 15*60-2 =
	    	// 898 seconds. A non-numeric refreshRate throws NumberFormatException out of doView.
	    	Integer RefreshRate = new Integer(strRefreshRate).intValue()*60 - 2;
			res.setProperty("portlet.expiration-cache", RefreshRate.toString());
		}
	    
	    protected SDKObject getSdkObject(PortletPreferences pf){
	      	String wsName = pf.getValue("_wsName", null);
	    	// This returns null when no data source has been chosen yet.
	    	if(wsName != null){
    			return SDKManager.getSDKObject(getPortletConfig().getPortletName(), getPortletConfig().getPortletContext().getPortletContextName(), wsName);
    	    }
	    	return null;
    	}
	    	
	  /**
       * Write an error response back to the client/
       * @param res Response.
       */
      protected void writeErrorResponse(ResourceResponse res, String message)
      {
	       String errorXml = Util.getStringFromElement( Util.createErrorElement("", message) );

	        try {
	        	m_loggerMainPortlet.error(message);
	            // The error is sent as XML built by Util. If writing fails, only a fixed message
	            // is logged, not the original one.
	            res.getWriter().write(errorXml);
	        }
	        catch (IOException e) {
	            m_loggerMainPortlet.error("Error while writing response in serveResource.");
	        }
      }
      
      /**
       * Creates the relevant objects (_res, _resWebApp, _user, _formatter) or reuses them for the portlets
       * 
       * @param renderRequest
       * 			Portlet render request
       */
      protected void _setPortalSessionParams(RenderRequest renderRequest)
      {
        PortletSession portletSession = renderRequest.getPortletSession();
        String strWebAppName = getPortletContext().getPortletContextName();
    	try
    	{
    		// A cached bundle means the session was set up before. Resources are reused, but User
    		// and Formatter are rebuilt on every render.
    		_res = (Resource)portletSession.getAttribute("_res", PortletSession.PORTLET_SCOPE);
    		if (_res != null)
    		{
	    		_resWebApp = (Resource)portletSession.getAttribute("_resWebApp", PortletSession.PORTLET_SCOPE);
	    		_user = new User(renderRequest);
	    		_formatter = new Formatter(_resWebApp, strWebAppName);
	    		return;
    		}
    	}
    	catch (Exception e)
        {
    	}
    	
        
        try
		{
        	// If no one is logged in then all of the following code will be skipped
			_user = new User(renderRequest);
		}
		catch (Exception e)
		{
			// If no User can be built, the method returns without creating resources or caching
			// anything in the session.
			return;
		}
        // Set resource bundle
        _res = new Resource(renderRequest);
        _resWebApp = new Resource(renderRequest, getPortletConfig());
     
        // Save objects on the portlet session
        portletSession.setAttribute("_res", _res, PortletSession.PORTLET_SCOPE);
        portletSession.setAttribute("_resWebApp", _resWebApp, PortletSession.PORTLET_SCOPE);
        // The reuse path above never reads this cached User; it always builds a new one.
        portletSession.setAttribute("_user", _user, PortletSession.PORTLET_SCOPE);
        _formatter = new Formatter(_resWebApp, strWebAppName);
      }
      
      /****** Public Render Parameters Events ********/
        public void processEvent(EventRequest eventRequest, EventResponse response) throws PortletException, IOException {
        	m_loggerMainPortlet.debug(new StringBuilder()
					.append("[").append(MainPortlet.class.getPackage())
					.append(".").append(MainPortlet.class.getName())
					.append("] [processEvent] ")
					.append("Context: ").append(eventRequest.getContextPath())
					.append(" Portlet name: ").append(getPortletName())
					.toString());

            long now = System.currentTimeMillis();
            // The value is the current time in milliseconds.
            response.setProperty("portlet.expiration-cache", Long.valueOf(now).toString());
        }
       
        protected void setObjectSize(PortletRequest renderRequest, PortletPreferences pf) {

            try
            {
            	// In maximized state the object fills the width ("100%") and its height is 65% of
            	// the user's maximized width. For example, 1000 gives "650".
            	if (renderRequest.getWindowState() == WindowState.MAXIMIZED)
                {
            		int intPortletWidth = _user.getPortletMaximizedWidth();
                    int intPortletHeight = (int) (intPortletWidth * 0.65);
                	pf.setValue("_objectWidth", "100%");
                	pf.setValue("_objectHeight", String.valueOf(intPortletHeight));
                	pf.store();
                }
            	else
            	{
            		// Sizes fall back from stored preferences, to the init parameters, to 450 by
            		// 300. The object size is then set equal to the portlet size.
            		String defaultWidth = this.getInitParameter("defaultWidth");
            		if(defaultWidth == null || "".equals(defaultWidth)){
            			defaultWidth = "450";
            		}
            		String defaultHeigth = this.getInitParameter("defaultHeigth");
            		if(defaultHeigth == null || "".equals(defaultHeigth))
            		{
            			defaultHeigth = "300";
            		}
	            	String strPWidth =pf.getValue("_portletWidth", defaultWidth);
	            	String strPHeight = pf.getValue("_portletHeight", defaultHeigth);
	                
	            	pf.setValue("_objectWidth",String.valueOf(strPWidth));
	            	pf.setValue("_objectHeight",String.valueOf(strPHeight));
	            	pf.setValue("_portletWidth",String.valueOf(strPWidth));
	            	pf.setValue("_portletHeight",String.valueOf(strPHeight));
		          	pf.store();
            	}
            }
            catch(Exception e)
            {
        		// Failures here are only logged at debug level and rendering continues.
        		m_loggerMainPortlet.debug(e);
            }

        }
        
        /**
         * In this class this does nothing; subclasses hook in here after the edit map is stored in
         * the session.
         */
        protected void _updateTimeFrameEditMap(PortletRequest req, Map map) 
    	{
    	}
        
        protected void _updateTimeFramePrefs(PortletRequest req, boolean blnTimeZone) throws PortletException, IOException
        {
        }
        
        /*
         * Sets a default view on first display if the "firstTimeDefualt" init parameter is true
         * and no view has been chosen yet
         */
        protected void defaultView(RenderRequest renderRequest, PortletPreferences pf){
        	try{
        		// This only runs when the init parameter is "true" and no view has been chosen
        		// yet. The portlet name is stored before anything else, so it stays saved even if
        		// the steps below fail.
        		if("true".equals(getPortletConfig().getInitParameter("firstTimeDefualt")) && pf.getValue("_view", null) == null){
        			pf.setValue("_portletName", this.getTitle(renderRequest));
                    pf.store();
        			Edit edit = new Edit(renderRequest, getPortletConfig());
        			// The first data source is always used. An empty list throws, and the catch
        			// below only logs at debug level, so _view stays unset.
        			pf.setValue("_wsName",edit.getAllDataSourcesList().get(0).getWsName());
        			pf.setValue("dataSource",edit.getAllDataSourcesList().get(0).getName());
        			SDKObject object = getSdkObject(pf);
        			Element fields = getDefaultField(object.getFields());
        			// The fields are stored only if at least one SDK field is marked as default.
        			if(fields.getChild("field") != null){
        				pf.setValue("fields", Util.getStringFromElement(fields));
        			}
        			pf.setValue("_view", getDefaultView(object));
        			pf.setValue("_legendPosition", "3");
        			pf.setValue("_comment", "");
        			pf.store();
        		}
        	}catch(Exception e){
        		m_loggerMainPortlet.debug(e);
        	}
        }
        private Element getDefaultField (List<Element> fields){
        	Element elDields = new Element ("fields");
        	for (Element el : fields){
        		// Collects the fields whose is-default attribute is "true". When none is, the
        		// returned element is empty, which the caller checks.
        		if("true".equals(el.getAttributeValue("is-default"))){
        			elDields.addContent(el);
        		}
        	}
        	return elDields;
        }
}
