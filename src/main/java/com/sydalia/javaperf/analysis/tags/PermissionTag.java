/*
 * Reports the current user's permissions as a permission element holding four boolean params.
 * doStartTag looks up the request's permission cache. The technology-level flags come straight
 * from that cache, while the JVM-level flags are checked against a JVM built from the jvmid and
 * host request parameters. All four flags stay false when there is no cache, and the two JVM flags
 * also stay false when no jvmid parameter is sent. doEndTag closes the element after the body.
 */
package com.sydalia.javaperf.analysis.tags;

import com.sydalia.javaperf.security.PermissionCache;
import com.sydalia.javaperf.security.PermissionCacheFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class PermissionTag.
 */
public class PermissionTag extends TagSupport {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The Constant JVM_ID. */
    private static final String JVM_ID = "jvmid";

    /** The Constant HOST. */
    private static final String HOST = "host";

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspTagException {
        JspWriter out = pageContext.getOut();

        String jvmId = null;
        String host = null;
        boolean isTechnologyPermitted = false;
        boolean isTechnologyViewPermitted = false;
        boolean isJVMSettingPermitted = false;
        boolean isJVMSettingViewPermitted = false;

        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        PermissionCache userPermisssionCache = PermissionCacheFactory.getPermissionCache(request);
        if (userPermisssionCache != null) {
            isTechnologyPermitted = userPermisssionCache.hasTechnologyPermission();
            isTechnologyViewPermitted = userPermisssionCache.hasTechnologyViewPermission();
            jvmId = request.getParameter(JVM_ID);
            host = request.getParameter(HOST);
            // The JVM object is built even when jvmid or host is missing; it is queried only when
            // jvmid is present.
            PermissionCache.JavaVirtualMachine jvm = userPermisssionCache.new JavaVirtualMachine(host, jvmId);

            // A missing host does not skip the check; only a missing jvmid does.
            if (jvmId != null) {
                isJVMSettingPermitted = userPermisssionCache.hasSettingPermission(jvm);
                isJVMSettingViewPermitted = userPermisssionCache.hasViewSettingPermission(jvm);
            }
        }

        try {
            out.println("<permission>");
            // Booleans print as "true" or "false"; with no permission cache, all four params read
            // value="false".
            out.println("<param name=\"jvm-level\" value=\"" + isJVMSettingPermitted + "\" />");
            out.println("<param name=\"jvm-level-view\" value=\"" + isJVMSettingViewPermitted + "\" />");

            out.println("<param name=\"technology-level\" value=\"" + isTechnologyPermitted + "\" />");
            out.println("<param name=\"technology-level-view\" value=\"" + isTechnologyViewPermitted + "\" />");

        } catch (IOException e) {
            // The failure is logged and not rethrown, so the element may be incomplete while
            // doEndTag still writes the closing tag.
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
            out.println("</permission>");
        } catch (IOException e) {
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_PAGE;
    }
}
