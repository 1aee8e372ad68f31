/*
 * Builds the start-point view of applications for one request, reading login user, language,
 * include-empty, alerts and url-group values from the request XML. When the request carries a
 * session-id, the built root is stored on that session and reused by later loads, and the session
 * is recorded in a shared list. clearCache destroys every recorded session, so the next load
 * builds a fresh root. getInstances and getEnvironments read from the single Applications object
 * built in the constructor.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.sitemap.requests.startpoint.RequestApplicationsSiteMap;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.I3Instances;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.session.SessionManager;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class StartPointRoot
{   public static final String            ENV_ID                        = "env-id";
    private static final String           INCLUDE_EMPTY                 = "include-empty";
    private static final String           NO                            = "n";
    private static final String           YES                           = "y";
    private static final String           ALERTS                        = "alerts";

    private UiLanguage                    m_uiLanguage;
    private Applications                  m_environments;

    /**
     * Every session that had a root stored on it, kept so that clearCache can destroy them; access
     * is synchronized on the list itself.
     */
    private static volatile List<Session> m_sessions                    = new LinkedList<Session>();

    /**
     * Reuses the root already stored on the session when a session-id is present. Without a
     * session-id, a new root is built on every call and is neither stored nor tracked.
     */
    public static StartPointRoot load(Element request) throws PssInternalException
    {   StartPointRoot root = null;

        String sessionId = request.getChildText("session-id");

        if (sessionId != null)
        {
            root = (StartPointRoot) GuiApi.getSession(request).getSessionObject(StartPointRoot.class, false);
        }

        // Reached both without a session-id and when the session has no root yet.
        if (root == null)
        {   

            root = new StartPointRoot(getLoginUserIdFromRequest(request),
                                      new UiLanguage(request),
                                      getIncludeEmptyElementsInd(request),
                                      getIncludeAlertsInd(request),
                                      getUrlGroup(request));

            if (sessionId != null)
            {
                Session session = GuiApi.getSession(request);
                session.setSessionObjectByClass(root);
                // Recorded so that clearCache can later destroy this session along with its stored
                // root.
                synchronized (m_sessions) { m_sessions.add(session); }
            }
        }
        return root;
    }
    
    /**
     * Destroys each tracked session, and with it its stored root, then empties the list; holding
     * the lock keeps load from adding a session midway.
     */
    public static void clearCache() throws PssInternalException
    {
        synchronized (m_sessions) 
        {
            for (Session session : m_sessions)
                SessionManager.destroy(session);
            
            m_sessions.clear(); 
        }
    }

    /**
     * The include-empty flag is passed to Applications in three positions, with its negation in
     * the last, and the required permission is also chosen from it.
     */
    private StartPointRoot(Integer loginUserId,
                           UiLanguage uiLanguage,
                           boolean includeEmptyElementsInd,
                           boolean includeAlertsInd,
                           String urlGroup) throws PssInternalException
    {
        m_uiLanguage = uiLanguage;
        m_environments = new Applications(loginUserId.intValue(),
                                          m_uiLanguage,
                                          includeEmptyElementsInd,
                                          Applications.getRequiredPermissionStandard(includeEmptyElementsInd),
                                          urlGroup,
                                          false,
                                          includeEmptyElementsInd,
                                          !includeEmptyElementsInd);

    }

    /**
     * Falls back to 500 when the request has no login-user-id child.
     */
    private static int getLoginUserIdFromRequest(Element request) throws PssInternalException
    {
        Integer userId = XmlUtility.getChildTextAsInteger(request, "login-user-id");

        if (userId == null)
        {	userId = 500; }

        return userId;
    }

    /**
     * Defaults to true; only the text "n", in any letter case, turns it off.
     */
    private static boolean getIncludeEmptyElementsInd(Element request)
    {
        boolean includeEmptyElementsInd = true;
        String includeEmptyString = request.getChildText(INCLUDE_EMPTY);

        if (includeEmptyString != null && EnhancedString.lower(includeEmptyString).equals(NO))
        {
            includeEmptyElementsInd = false;
        }

        return includeEmptyElementsInd;
    }

    /**
     * Defaults to false; only "y", in any letter case, turns it on.
     */
    private static boolean getIncludeAlertsInd(Element request)
    {
        String alertsInd = request.getChildText(ALERTS);

        if (alertsInd != null && EnhancedString.lower(alertsInd).equals(YES))
        {
            return true;
        }

        return false;
    }

    /**
     * A missing url-group becomes an empty string rather than null.
     */
    private static String getUrlGroup(Element request)
    {
        String urlGroup = request.getChildText("url-group");

        if (urlGroup == null)
        {	urlGroup = ""; }

        return urlGroup;
    }

    public Applications getEnvironments()
    {	return m_environments; }

    /**
     * An empty, missing or "0" env-id returns every instance from the Applications object. Any
     * other value is parsed as an environment id, and that environment's instances are gathered
     * tier by tier.
     */
    public I3Instances getInstances(Element request) throws PssInternalException
    {   I3Instances instancesList = new I3Instances();

        String envIdStr = request.getChildText(ENV_ID);

        if(new EnhancedString(envIdStr).isEmptyOrNull() || envIdStr.equals("0"))
        {
             instancesList.addAll(getEnvironments().getInstances());
        }
        else
        {
            int envId = Integer.parseInt(envIdStr);   
                 // When the request asks for GUI-empty environments, the list is returned empty.
                 if (!RequestApplicationsSiteMap.isGuiEmptyEnvironments(request))
                 {
                      Application env = m_environments.getEnvironment(envId, true); 

                     for (Tier tier : env.getTiers().values())
                     {
                          for (I3Instance instance : tier.getInstances().values())
                          {
                             instancesList.add(instance);
                          }
                     }
                 }
        }

        return instancesList;
    }
    
    /**
     * Returns a new list, so callers can change it without affecting the Applications object,
     * although the Application elements themselves are shared.
     */
    public LinkedList<Application> getEnvironments(Element request) throws PssInternalException
    {
         LinkedList<Application> environmentsList = new LinkedList<Application>();

          environmentsList.addAll(getEnvironments().getEnvironmentsList());
          return environmentsList;
    }

}
