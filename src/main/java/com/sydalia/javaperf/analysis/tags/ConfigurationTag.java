/*
 * Writes a ui_configuration element with host and port attributes for two start points, all read
 * from the current request through UITools. doStartTag opens the element and writes both children,
 * the tag body renders inside it, and doEndTag closes it.
 */
package com.sydalia.javaperf.analysis.tags;

import com.sydalia.javaperf.ui.UITools;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class ConfigurationTag.
 */
public class ConfigurationTag extends TagSupport {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspTagException {
        JspWriter out = null;
        out = pageContext.getOut();
        try {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            out.println("<ui_configuration>");
            // Host and port are concatenated into the attributes without XML encoding.
            out.println("<start_point host=\"" + UITools.getI3StartPointHost(request) + "\" port=\"" +
                    UITools.getI3StartPointPort(request) + "\"/>");
            out.println("<i4j2ee_ui host=\"" + UITools.getJ2EEStartPointHost(request) + "\" port=\"" +
                    UITools.getJ2EEStartPointPort(request) + "\"/>");
        } catch (IOException e) {
            // The failure is only logged, so output may stop partway while doEndTag still writes
            // the closing tag.
            pageContext.getServletContext().log("I/O Exception", e);
        }
        // The body is included so that other elements can be nested inside ui_configuration.
        return EVAL_BODY_INCLUDE;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release() {

    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() {
        JspWriter out = null;
        out = pageContext.getOut();
        try {
            out.println("</ui_configuration>");
        } catch (IOException e) {
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_PAGE;
    }
}
