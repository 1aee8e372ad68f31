package com.sydalia.portal.portlets;

import static org.junit.Assert.*;

import java.io.File;

import javax.portlet.PortletRequest;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * The screens' web server as the site configures it (a copy of site/products/gui/website/tomcat: its
 * conf/web.xml and conf/context.xml, no connector) runs the dashboard's view /jsp/flashView.jsp:
 * the JSP servlet compiles it with the portlet tags and, included with the portlet's objects as a
 * portal includes it, it writes the SWF client's HTML.
 */
public class JspServletSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dashboardViewCompilesAndRendersItsHtml() throws Exception {
		File home = tmp.newFolder("tomcat");
		FileUtils.copyDirectory(new File("site/products/gui/website/tomcat"), home);
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(home.getAbsolutePath());
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context context = tomcat.addWebapp(tomcat.getHost(), "/precise_Base",
				new File(home, "webapps/precise_Base").getAbsolutePath(), new ContextConfig());
		tomcat.getServer().start();
		try {
			ServletContext servlets = context.getServletContext();
			MockRenderRequest render = new MockRenderRequest();
			render.setContextPath("/precise_Base");
			MockPortletPreferences preferences = new MockPortletPreferences();
			preferences.setValue("resourceId", "precise.resourceId.precise_Base_ab12");
			render.setPreferences(preferences);
			MockRenderResponse portletResponse = new MockRenderResponse() {
				public javax.portlet.ResourceURL createResourceURL() {
					javax.portlet.ResourceURL url = super.createResourceURL();
					url.setResourceID("");   // the mock's URL needs one to print
					return url;
				}
			};
			MockHttpServletRequest request = new MockHttpServletRequest(servlets, "GET", "/jsp/flashView.jsp");
			request.setAttribute("javax.portlet.request", render);
			request.setAttribute("javax.portlet.response", portletResponse);
			request.setAttribute("javax.portlet.config", new MockPortletConfig());
			request.setAttribute(PortletRequest.LIFECYCLE_PHASE, PortletRequest.RENDER_PHASE);
			MockHttpServletResponse response = new MockHttpServletResponse();

			servlets.getRequestDispatcher("/jsp/flashView.jsp").include(request, response);

			String html = response.getContentAsString();
			assertTrue(html, html.contains("data=\"/precise_Base/swf/view.swf\" width=\"100%\" height=\"300\">"));
			assertTrue(html, html.contains("resourceId=precise.resourceId.precise_Base_ab12&amp;dataURL="));
			assertFalse(html, html.contains("<%"));
		} finally {
			tomcat.getServer().stop();
		}
	}
}
