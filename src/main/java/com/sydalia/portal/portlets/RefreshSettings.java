/*
 * Reads and rewrites the page refresh interval kept in a script line of a JSP file on disk. The
 * value is the text between the start token and the next semicolon. The view shows the current
 * value and puts it in the portlet session, the edit mode includes a JSP form, and processAction
 * writes the submitted value back into the file. The help mode shows an iframe for the helpUrl
 * init parameter when one is set.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.FileIO;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;

public class RefreshSettings extends GenericPortlet {

    // Set as STATIC so there is one instance for all different generations of
    // portlets created from this class
    private final static Logger m_loggerRefreshSettings = Logger
            .getLogger(RefreshSettings.class.getName());

    /* Private & Protected Members */

    private Resource _res = null;
    /**
     * The settings file sits at a fixed path under the web application directory, and every read
     * and write goes through the two tokens below.
     */
    private String _strFilePath = Util.STR_ABS_ASD_WEBAPP_DIR_PATH
            + "/html/common/themes/top_head.jsp";
    private static final String FILE_TOKEN_START = "var intRefreshRateMin = ";
    private static final String FILE_TOKEN_END = ";";

    public void doView(RenderRequest renderRequest,
                       RenderResponse renderResponse) throws IOException, PortletException {
        try {
            m_loggerRefreshSettings.debug("["
                    + RefreshSettings.class.getPackage() + "."
                    + RefreshSettings.class.getName() + "] [doView] "
                    + renderRequest.getContextPath());

            // The value read from the file is put in portlet-scoped session storage as refreshRate
            // and also printed next to the localized label.
            PortletSession ps = renderRequest.getPortletSession();
            // The view builds a new resource bundle on every render, while edit and help create
            // one only when none exists yet.
            _res = new Resource(renderRequest, getPortletConfig());
            renderResponse.setContentType("text/html; charset=UTF-8");
            // Retrieve refresh rate from the settings file
            String refreshRate = FileIO.extractFileToken(_strFilePath,
                    FILE_TOKEN_START, FILE_TOKEN_END);
            ps.setAttribute("refreshRate", refreshRate,
                    PortletSession.PORTLET_SCOPE);

            // display the refresh rate value
            renderResponse.getWriter()
                    .write(
							"<DIV id=refreshRate align=center>" + _res.get("admin.refresh.setRefreshRate") + " "
                                    + refreshRate + "</DIV>");

        } catch (Exception e) {
            m_loggerRefreshSettings.error(Util.getLoggerMessages("errorDoView", new Object[]{getTitle(renderRequest)}));
            renderResponse.getWriter().write(_res.get("error.view.cannotDisplay") + "<br><br>" + e.toString());
        }
    }

    /**
     * Includes the edit form JSP; when that fails, the page shows the localized error and the
     * exception text.
     */
    protected void doEdit(RenderRequest renderRequest,
            RenderResponse renderResponse) throws IOException, PortletException
    {
        if (_res == null)
            _res = new Resource(renderRequest, getPortletConfig());
        try {
            m_loggerRefreshSettings.debug("[" + RefreshSettings.class.getPackage() + "." + RefreshSettings.class.getName() + "] [doEdit] "
                    + renderRequest.getContextPath());

            renderResponse.setContentType("text/html; charset=UTF-8");
            PortletContext pc = getPortletContext();
            PortletRequestDispatcher dispatcher = pc
                    .getRequestDispatcher("/jsp/refreshSettings.jsp");
            dispatcher.include(renderRequest, renderResponse);
        } catch (Exception e) {
            m_loggerRefreshSettings.error(Util.getLoggerMessages("errorDoEdit", new Object[]{getTitle(renderRequest)}));
            renderResponse.getWriter().write(_res.get("error.edit.cannotDisplay") + "<br><br>" + e.toString());
        }
    }

    public void processAction(ActionRequest req, ActionResponse res)
            throws IOException, PortletException {
        m_loggerRefreshSettings.debug("[" + RefreshSettings.class.getPackage()
                + "." + RefreshSettings.class.getName()
                + "] [processAction] " + req.getContextPath());

        String strRefreshRate;

        // Reset refresh rate based on selected value; only numeric values may be written into the page script
        if (req.getParameter("refreshRate") == null || !req.getParameter("refreshRate").matches("-?\\d+(\\.\\d+)?")) {
            m_loggerRefreshSettings.debug("processAction function. Retrieved NULL refreshRate parameter value");

            // Get the value from the settings file and load it back to the UI
            res.setPortletMode(PortletMode.VIEW);
            // A rejected value is replaced by the one already in the file, so the write below puts
            // back the same value.
            strRefreshRate = FileIO.extractFileToken(_strFilePath, FILE_TOKEN_START, FILE_TOKEN_END);

        } else {
            strRefreshRate = req.getParameter("refreshRate");
        }
        m_loggerRefreshSettings.debug("processAction retrieved refreshRate parameter value: "
                + strRefreshRate);

        // Write new record to settings file
        String strNew = FILE_TOKEN_START + strRefreshRate + FILE_TOKEN_END;
        FileIO.replaceFileToken(_strFilePath, FILE_TOKEN_START, FILE_TOKEN_END, strNew);
        // The portlet always returns to view mode, which then reads and shows the value just
        // written.
        res.setPortletMode(PortletMode.VIEW);

    }

    protected void doHelp(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException, IOException {
        if (_res == null)
            _res = new Resource(renderRequest, getPortletConfig());
        try {
            renderResponse.setContentType("text/html; charset=UTF-8");
            // Without a helpUrl init parameter the localized no-help message is shown instead of
            // the iframe.
            String helpUrl = getInitParameter("helpUrl");
            if (helpUrl == null) {
                renderResponse.getWriter().write(_res.get("error.noHelp"));
            } else {
                renderResponse.getWriter().write("<iframe width='100%' height='650px' frameborder='0' src=" + helpUrl + "></iframe>");
            }
        } catch (Exception e) {
            m_loggerRefreshSettings.error(Util.getLoggerMessages("errorDoHelp", new Object[]{getTitle(renderRequest)}));
            renderResponse.getWriter().write(_res.get("error.help.cannotDisplay") + "<br><br>" + e.toString());
        }
    }

}
