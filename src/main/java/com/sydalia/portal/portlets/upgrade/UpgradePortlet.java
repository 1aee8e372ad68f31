package com.sydalia.portal.portlets.upgrade;

import com.liferay.portal.kernel.cache.CacheRegistryUtil;
import com.sydalia.portal.portlets.adapterSettings.AdapterSettingsRenderer;
import com.sydalia.portal.shared.Resource;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;

/**
 * Upgrade portlet itself
 */
public class UpgradePortlet extends GenericPortlet {

    public static final Logger m_logger = Logger.getLogger(UpgradePortlet.class.getName());

    /**
     * This lazy initialisation is not synchronised, so two first renders may each build the
     * resource; the last one built is kept.
     */
    private static boolean m_initialized = false;

    /** Resource manager for retrieving error messages */
    private static Resource m_resource;

    /**
     * Render view for the portlet
     */
    @Override
    public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
        if (!m_initialized) {
            m_resource = new Resource(renderRequest, getPortletConfig());
            m_initialized = true;
        }

        PortletContext pc = getPortletContext();

        renderRequest.setAttribute("sourceRenderer", new AdapterSettingsRenderer(renderRequest, getPortletConfig(), "source"));
        renderRequest.setAttribute("destRenderer", new AdapterSettingsRenderer(renderRequest, getPortletConfig(), "dest"));

        PortletRequestDispatcher dispatcher = pc.getRequestDispatcher("/jsp/upgrade/upgradeSettings.jsp");
        dispatcher.include(renderRequest, renderResponse);
    }

    @Override
    public void processAction(ActionRequest req, ActionResponse res) throws IOException, PortletException {
        PortletPreferences pf = req.getPreferences();
        PortletSession portletSession = req.getPortletSession();

        String strAction = req.getParameter("upgradeAction");
        // The action is kept in the session so that a request without the parameter reuses the
        // last one, which is reset to NO_ACTION at the end.
        if (strAction != null)
            portletSession.setAttribute("upgradeAction", strAction, PortletSession.PORTLET_SCOPE);

        String sourceAdapterName = req.getParameter("selAdaptersSource");
        String sourceDataSourceName = req.getParameter("sourceDataSource");
        String destinationAdapterName = req.getParameter("selAdaptersDest");
        String destinationDataSourceName = req.getParameter("destinationDataSource");

        // parse the action order to get it, based on action id from jsp page
        int intActionEnum = Integer.parseInt(
                (String) portletSession.getAttribute("upgradeAction", PortletSession.PORTLET_SCOPE));

        switch (intActionEnum) {

            case ActionType.EXECUTE_UPGRADE:
                try {
                    // Store parameters to portlet preferences
                    storeParametersToPrefs(pf, sourceAdapterName, sourceDataSourceName,
                                                           destinationAdapterName, destinationDataSourceName);

                    // reset db cache so that liferay knows that it needs to forget our old version of its data
                    clearLiferayDatabaseCache(req);

                    UpgradeWorker upgrader = UpgradeWorkerFactory.getWorket(
                            sourceAdapterName,
                            destinationAdapterName,
                            m_resource);

                    upgrader.upgrade(sourceAdapterName, sourceDataSourceName,
                            destinationAdapterName, destinationDataSourceName);
                    // The success text goes into the same errorMessage attribute the JSP shows for
                    // failures.
                    portletSession.setAttribute("errorMessage",
                            m_resource.get("upgrade.sucess"),
                            PortletSession.PORTLET_SCOPE);

                    // Clear cache after sucessfull upgrade
                    clearLiferayDatabaseCache(req);
                } catch (UpgradeHandledException e) {
                    // Only handled exceptions are caught; any other failure propagates out of
                    // processAction.
                    m_logger.error("Error in upgrade", e);
                    portletSession.setAttribute("errorMessage", e.getMessage(), PortletSession.PORTLET_SCOPE);
                }

                break;
            case ActionType.CHANGE_SELECTED_ADAPTER:
                // only the adapter selection changed: store it into the preferences
                removeErrorMessageFromSession(portletSession);
                storeParametersToPrefs(pf, sourceAdapterName, sourceDataSourceName,
                                                       destinationAdapterName, destinationDataSourceName);
                break;
            case ActionType.NO_ACTION:
                // don't do anything (except removing error messages if any)
                removeErrorMessageFromSession(portletSession);
                break;
        }

        // reset active action to default (do nothing)
        portletSession.setAttribute("upgradeAction", ((Integer) ActionType.NO_ACTION).toString(), PortletSession.PORTLET_SCOPE);
    }

    @Override
    protected void doHelp(RenderRequest renderRequest,
                          RenderResponse renderResponse) throws IOException {
        renderResponse.setContentType("text/html; charset=UTF-8");

        String helpUrl = getInitParameter("helpUrl");

        if (helpUrl == null)
            renderResponse.getWriter().write(m_resource.get("error.noHelp"));
        else {
            try {
                String urlPath = helpUrl;

                renderResponse.getWriter().write(
                        "<iframe width='100%' height='650px' frameborder='0' src=" + urlPath + "></iframe>");
            } catch (Exception e) {
                m_logger.error(Utils.getResource().get("errorDoHelp", new Object[] {getTitle(renderRequest)}), e);
                renderResponse.getWriter().write(
                        m_resource.get("error.help.cannotDisplay") + "<br><br>" + e.toString());
            }
        }
    }

    /**
     * Stores upgrade parameters into the portlet preferences
     *
     * @param pf Preferences of the portlet
     * @param sourceAdapterName Source adapter key name
     * @param sourceDataSourceName Source data source name
     * @param destinationAdapterName Destination adapter key name
     * @param destinationDataSourceName Destination data source name
     * @throws PortletException
     * @throws IOException
     */
    private void storeParametersToPrefs(PortletPreferences pf, String sourceAdapterName, String sourceDataSourceName,
            String destinationAdapterName, String destinationDataSourceName) throws PortletException, IOException {
        m_logger.debug(Utils.getResource().get("change_selected_source", new Object[] { sourceAdapterName }));
        pf.setValue("source_selAdapters", sourceAdapterName);
        pf.setValue("source_selDataSource", sourceDataSourceName);
        m_logger.debug(Utils.getResource().get("change_selected_dest", new Object[] { destinationAdapterName }));
        pf.setValue("dest_selAdapters", destinationAdapterName);
        pf.setValue("dest_selDataSource", destinationDataSourceName);
        // store() persists the values; setValue alone only changes them for this request.
        pf.store();
    }

    /**
     * Remove error message from the portlet session
     *
     * @param portletSession where the error message is stored
     */
    private void removeErrorMessageFromSession(PortletSession portletSession) {
        portletSession.removeAttribute("errorMessage", PortletSession.PORTLET_SCOPE);
    }

    /**
     * Clear Liferay's registered caches so that cached data doesn't
     * mess with the upgraded data.
     * 
     * @param portletRequest Current portlet request
     * @throws UpgradeHandledException
     */
    private void clearLiferayDatabaseCache(PortletRequest portletRequest) throws UpgradeHandledException {
        // The request argument is unused; this clears all registered caches globally.
        CacheRegistryUtil.clear();
    }
}
