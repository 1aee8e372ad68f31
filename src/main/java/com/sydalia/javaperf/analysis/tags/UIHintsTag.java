/*
 * Echoes the current request back as a ui_hints element. The query string becomes an attribute,
 * and each parameter value and each header value becomes a child element. A GET request uses the
 * raw query string, while other methods rebuild one from the posted parameters through
 * RequestUtil. doEndTag closes the element after the tag body.
 */
package com.sydalia.javaperf.analysis.tags;

import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.ui.util.RequestUtil;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class UIHintsTag.
 */
public class UIHintsTag extends TagSupport {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspTagException {
        JspWriter out = pageContext.getOut();
        try {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            if ("GET".equalsIgnoreCase(request.getMethod())) {
                // getQueryString returns null when the URL has no query part, and that null is
                // passed on to quoteQueryString unchanged.
                out.println("<ui_hints query_string=\"" + UITools.quoteQueryString(request.getQueryString()) + "\">");
            } else {
                out.println("<ui_hints query_string=\"" +
                        UITools.quoteQueryString(RequestUtil.createQueryStringFromPost(request, null)) + "\">");
            }
            // A parameter with several values produces one param element for each value, so
            // ?a=1&a=2 gives two param elements named a.
            for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
                String name = (String)e.nextElement();
                String values[] = request.getParameterValues(name);
                for (int i = 0; i < values.length; i++)
                    out.println("<param name=\"" + XMLEncoder.encode(name) + "\" value=\"" +
                            XMLEncoder.encode(values[i]) + "\"/>");
            }

            // Headers follow the same rule: each value of a repeated header becomes its own header
            // element, with both the name and the value encoded.
            for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) {
                String headerName = (String)e.nextElement();
                for (Enumeration eheaderValue = request.getHeaders(headerName); eheaderValue.hasMoreElements();) {
                    String headerValue = (String)eheaderValue.nextElement();
                    out.print("<header name=\"");
                    out.print(XMLEncoder.encode(headerName));
                    out.print("\" value=\"");
                    out.print(XMLEncoder.encode(headerValue));
                    out.println("\"/>");
                }
            }

        } catch (IOException e) {
            // Logged only; output may stop partway, and doEndTag still writes the closing tag.
            pageContext.getServletContext().log("I/O Exception", e);
        }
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
        JspWriter out = pageContext.getOut();
        try {
            out.println("</ui_hints>");
        } catch (IOException e) {
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_PAGE;
    }
}
