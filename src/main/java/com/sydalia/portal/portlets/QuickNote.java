/*
 * Keeps a single note text in the portlet preferences. The edit mode shows a JSP form,
 * processAction saves the submitted text, and the view shows the saved note read-only or, when
 * none is saved, a message from the resource bundle.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;

public class QuickNote extends GenericPortlet {

    // Set as STATIC so there is one instance for all different generations of portlets created from this class
    protected final static Logger m_loggerQuickNote = Logger.getLogger(
            QuickNote.class.getName());

    /* Private & Protected Members */

    private Resource _res = null;

    /**
     * Renders either the no-note message or the saved note inside a read-only textarea, both
     * wrapped in the same styled div.
     */
    public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException , PortletException {

        m_loggerQuickNote.debug(
                "[" + QuickNote.class.getPackage() +
                "." + QuickNote.class.getName() + "] [doView] " + renderRequest.getContextPath());

        renderResponse.setContentType("text/html; charset=UTF-8");

        // make sure the resource bundle is loaded
        _assertContextObjects(renderRequest);

        PortletPreferences pf = renderRequest.getPreferences();
        String strNote = pf.getValue("txtNote",null);
        String strHTML = "";

        // Null means nothing was ever saved; an empty saved string still takes the textarea branch
        // and shows an empty box.
        if (strNote==null)
          strHTML = "<DIV class='gamma-neg-alert' style='padding-right:15;padding-left:15;padding-top:15'>" +  _res.get("portlet-qn.no-pref") + "</DIV>";
        else
          strHTML = "<DIV class='gamma-neg-alert' style='width:100%;padding-right:15;padding-left:15;padding-top:15'><TEXTAREA rows=10 style=\"width: 100%;border:none\" id=\"txtNote\" name=\"txtNote\" readonly=\"readonly\">" + renderRequest.getPreferences().getValue("txtNote","").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") +  "</TEXTAREA>" +
              "</DIV>";

        renderResponse.getWriter().write(strHTML);
    }


    protected void doEdit(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException , PortletException {

        m_loggerQuickNote.debug("[" + QuickNote.class.getPackage() + "." + QuickNote.class.getName() + "] [doEdit] "
                + renderRequest.getContextPath());

        renderResponse.setContentType("text/html; charset=UTF-8");
        _assertContextObjects(renderRequest);

        try {
          PortletContext pc = getPortletContext();
          PortletRequestDispatcher dispatcher = pc.getRequestDispatcher("/jsp/qnEdit.jsp");
          dispatcher.include(renderRequest, renderResponse);
        } catch (Exception e)
        {
          m_loggerQuickNote.error(Util.getLoggerMessages("errorDoEdit", new Object[]{getTitle(renderRequest)}), e);
          // When the include fails, the page shows the localized error followed by the exception
          // text.
          renderResponse.getWriter().write(_res.get("error.edit.cannotDisplay") + "<br><br>" + e.toString());
        }
    }


    public void processAction(ActionRequest req, ActionResponse res) throws IOException, PortletException {
        m_loggerQuickNote.debug("[" + QuickNote.class.getPackage() + "." + QuickNote.class.getName()
                + "] [processAction] " + req.getContextPath());

        String submitEditMode = req.getParameter("submitEditMode");


        // The note is saved only when a non-empty submitEditMode parameter arrives, so other
        // actions leave the stored note as it is.
        if ((submitEditMode != null) && (!"".equals(submitEditMode)))
        {
          String strNote = req.getParameter("txtNote");

          PortletPreferences pf = req.getPreferences();
          pf.setValue("txtNote",strNote);
          pf.store();
        }

    }


    /**
     * Builds the resource bundle on first use and keeps it in the instance for later renders.
     */
    private void _assertContextObjects(RenderRequest renderRequest)
    {
        if (_res == null)
          _res = new Resource(renderRequest, getPortletConfig());
    }
}
