/*
 * Returns the session's dashboard, rebuilding it when none is cached or a reload is requested. A
 * rebuild reads the stopped-agent and no-load flags, the optional proxy alias and the mandatory
 * application id from the request. It then constructs a new Dashboard and stores it in the session
 * by class, replacing the previous one.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class DashboardFactory {

	

	public static final String REPORT_STOPPED = "report-stopped-agents";
    public static final String REPORT_NO_LOAD = "report-no-load";
    public static final String PROXY_ALIAS = "proxy-alias";
    public static final String APPLICATION_ID = "application-id";
    
  public static Dashboard getDashboard(Element request, boolean reload) throws PssInternalException
  {
    Session session = GuiApi.getSession(request);
    Dashboard dashboard = (Dashboard)session.getSessionObject(Dashboard.class, false);
    // A cached dashboard is reused as is, so its data reflects the settings of the request that
    // built it.
    if((dashboard != null) && !reload) return dashboard;
    
    UiLanguage language = new UiLanguage(request);
    boolean reportOnStoppedAgent = getGuiFieldAsBoolean(request, REPORT_STOPPED);
    boolean reportOnNoLoad = getGuiFieldAsBoolean(request, REPORT_NO_LOAD);
    DbProxy dbProxy = null;
    DbEnvironment dbEnvironment = null;
    
    //-- If a proxy server was set
    String alias = request.getChildText(PROXY_ALIAS);
    // No proxy is loaded when the alias is missing, empty, or equal to the localized text for all.
    if ( !(new EnhancedString(alias).isEmptyOrNull()) && !alias.equals(Code.ALL.getResourceText(language)))
    {
      dbProxy = DbProxy.loadByAlias(alias, true);
    }
    //-- If an Application environment was selected (-1 means all environments)
    int applicationId = XmlUtility.getChildTextMandatoryAsInt(request, APPLICATION_ID);
    // A chosen environment replaces any alias-based proxy with the environment's own proxy.
    if (applicationId != -1)  {
      dbEnvironment = DbEnvironment.loadById(applicationId, true);
      dbProxy = dbEnvironment.getProxy();
    }
    dashboard = new Dashboard(language, new UserPermissionsManager(request), reportOnStoppedAgent, reportOnNoLoad, dbProxy, dbEnvironment);
    session.setSessionObjectByClass(dashboard);
    return dashboard;
  }
  
  private static boolean getGuiFieldAsBoolean(Element request, String parameterName) throws PssInternalException {
    String value = XmlUtility.getChildTextMandatory(request, parameterName);
    // Only Y, in either letter case, counts as true and any other text is false; a missing field
    // throws from the mandatory read.
    if (value.equalsIgnoreCase("Y")) return true;
    else return false;
  }  

}
