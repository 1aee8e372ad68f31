import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.service.UserGroupLocalService;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.PortletResponse;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The portal's part for the portlets of the screens' web server (webapps/precise_Base and
 * portlet-upgrade), as PortletsTest does it, and no more: each portlet is created and initialised as
 * its WEB-INF/portlet.xml declares it, then rendered in view mode, signed in as the portal's admin
 * (User_ 10130), with the preferences that the portal database keeps for it on the page /dashboard
 * (db/portal.sql). A portlet's view (JSP) is included from its application in the web server as
 * the site configures it (conf/web.xml and conf/context.xml, no connector). Prints each markup and, for
 * a dashboard with a view, the data its portlet builds for the SWF client.
 * Run from the screens' web server folder (products/gui/website/tomcat/bin of the site), the portal
 * database running (README): java -Dcatalina.home=.. -cp "$CP" <tree>/examples/PortletsPage.java [page]
 */
public class PortletsPage {

	public static void main(String[] args) throws Exception {
		File webapps = new File(System.getProperty("catalina.home"), "webapps");
		String page = args.length > 0 ? args[0] : "/dashboard";
		com.liferay.portal.model.User user = (com.liferay.portal.model.User) Proxy.newProxyInstance(
				PortletsPage.class.getClassLoader(), new Class[] {com.liferay.portal.model.User.class},
				(proxy, method, a) -> {
					switch (method.getName()) {
						case "getTimeZone": return TimeZone.getTimeZone("UTC");
						case "getUserId": return 10130L;
						case "getLocale": return Locale.ENGLISH;
						default: return method.getReturnType() == boolean.class ? false
								: method.getReturnType().isPrimitive() && method.getReturnType() != void.class
										? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.getReturnType(), 1), 0) : null;
					}
				});
		new PortalUtil().setPortal((Portal) Proxy.newProxyInstance(PortletsPage.class.getClassLoader(),
				new Class[] {Portal.class}, (proxy, method, a) -> "getUser".equals(method.getName()) ? user : null));
		// the portal's services: the admin's user groups (db/portal.sql puts the admin in none)
		ClassLoader loader = PortletsPage.class.getClassLoader();
		Object userGroups = Proxy.newProxyInstance(loader, new Class[] {UserGroupLocalService.class},
				(proxy, method, a) -> method.getReturnType() == List.class ? Collections.emptyList() : null);
		PortalBeanLocatorUtil.setBeanLocator((BeanLocator) Proxy.newProxyInstance(loader, new Class[] {BeanLocator.class},
				(proxy, method, a) -> "getClassLoader".equals(method.getName()) ? loader
						: UserGroupLocalService.class.getName().equals(a[0]) ? userGroups : null));
		Properties texts = new Properties();
		try (FileInputStream in = new FileInputStream(new File(webapps, "precise_Base/WEB-INF/classes/content/Language_en.properties"))) {
			texts.load(in);
		}
		new LanguageUtil().setLanguage((Language) Proxy.newProxyInstance(PortletsPage.class.getClassLoader(),
				new Class[] {Language.class}, (proxy, method, a) -> "get".equals(method.getName())
						&& a.length == 2 && a[1] instanceof String ? texts.getProperty((String) a[1], (String) a[1]) : null));

		// the portlets' applications in the web server of the site's conf, where the views are included
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(webapps.getParent());
		tomcat.setAddDefaultWebXmlToWebapp(false);
		for (String webapp : new String[] {"precise_Base", "portlet-upgrade"}) {
			tomcat.addWebapp(tomcat.getHost(), "/" + webapp, new File(webapps, webapp).getAbsolutePath(), new ContextConfig());
		}
		tomcat.getServer().start();

		try (Connection db = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:19002/portal", "SA", "")) {
			for (String webapp : new String[] {"precise_Base", "portlet-upgrade"}) {
				NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File(webapps, webapp + "/WEB-INF/portlet.xml")).getElementsByTagName("portlet");
				for (int i = 0; i < portlets.getLength(); i++) {
					Element portlet = (Element) portlets.item(i);
					String name = text(portlet, "portlet-name");
					System.out.println("== " + webapp + " " + name + " (" + text(portlet, "portlet-class") + ")");
					try {
						GenericPortlet instance = (GenericPortlet) Class.forName(text(portlet, "portlet-class"))
								.getDeclaredConstructor().newInstance();
						Context servlets = (Context) tomcat.getHost().findChild("/" + webapp);
						instance.init(config(webapps, webapp, servlets.getServletContext(), portlet, name));
						MockRenderRequest request = new MockRenderRequest(PortletMode.VIEW);
						request.setAttribute("javax.portlet.config", instance.getPortletConfig());
						request.setContextPath("/" + webapp);
						request.setSession(new MockPortletSession());   // the signed-in user's
						request.setAttribute("THEME_DISPLAY", new ThemeDisplay());
						request.setPreferences(preferences(db, page, name + "_WAR_" + webapp.replace("-", "")));
						MockRenderResponse response = new MockRenderResponse() {
							public javax.portlet.ResourceURL createResourceURL() {
								javax.portlet.ResourceURL url = super.createResourceURL();
								url.setResourceID("");   // the portlet's resource URL, before the client names a resource
								return url;
							}
						};
						instance.render(request, response);
						System.out.println(response.getContentAsString());
						// the data of a dashboard's view, which the portlet builds on a thread of its own for the SWF client
						String resourceId = request.getPreferences().getValue("resourceId", null);
						Object data = null;
						for (int wait = 0; request.getPreferences().getValue("_view", null) != null && data == null && wait < 600; wait++) {
							Thread.sleep(100);
							data = request.getPortletSession().getAttribute(resourceId, PortletSession.APPLICATION_SCOPE);
						}
						if (data != null) {
							System.out.println(data);
						}
					} catch (Exception e) {
						System.out.println("[not rendered: " + e + "]");
					}
				}
			}
		}
		System.exit(0);   // the portlets' thread pool keeps its idle threads for a minute
	}

	/** The portlet's config as its portlet.xml declares it: init-params, resource bundle and title. */
	private static MockPortletConfig config(File webapps, String webapp, ServletContext servlets, Element portlet,
			String name) throws Exception {
		MockPortletContext context = new MockPortletContext("file:" + new File(webapps, webapp).getAbsolutePath()) {
			public PortletRequestDispatcher getRequestDispatcher(String path) {
				return new PortletRequestDispatcher() {
					public void include(PortletRequest request, PortletResponse response) throws javax.portlet.PortletException {
						forward(request, response);
					}
					public void include(javax.portlet.RenderRequest request, javax.portlet.RenderResponse response)
							throws javax.portlet.PortletException {
						forward(request, response);
					}
					// the portlet container's include: the JSP gets the portlet's objects as request attributes
					public void forward(PortletRequest request, PortletResponse response) throws javax.portlet.PortletException {
						try {
							MockHttpServletRequest http = new MockHttpServletRequest(servlets, "GET", path);
							http.setAttribute("javax.portlet.request", request);
							http.setAttribute("javax.portlet.response", response);
							http.setAttribute("javax.portlet.config", request.getAttribute("javax.portlet.config"));
							http.setAttribute(PortletRequest.LIFECYCLE_PHASE, PortletRequest.RENDER_PHASE);
							MockHttpServletResponse out = new MockHttpServletResponse();
							servlets.getRequestDispatcher(path).include(http, out);
							((javax.portlet.MimeResponse) response).getWriter().write(out.getContentAsString());
						} catch (Exception e) {
							throw new javax.portlet.PortletException(e);
						}
					}
				};
			}
		};
		context.setPortletContextName(webapp);
		MockPortletConfig config = new MockPortletConfig(context, name);
		NodeList params = portlet.getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++) {
			config.addInitParameter(text((Element) params.item(i), "name"), text((Element) params.item(i), "value"));
		}
		String bundle = text(portlet, "resource-bundle").replace('.', '/');
		String title = text(portlet, "title");
		try (FileInputStream in = new FileInputStream(new File(webapps, webapp + "/WEB-INF/classes/" + bundle + "_en.properties"))) {
			PropertyResourceBundle texts = new PropertyResourceBundle(in);
			config.setResourceBundle(Locale.ENGLISH, new ResourceBundle() {
				protected Object handleGetObject(String key) {
					return "javax.portlet.title".equals(key) ? title : texts.handleGetObject(key);
				}
				public Enumeration<String> getKeys() {
					return texts.getKeys();
				}
			});
		}
		return config;
	}

	/** The preferences the portal keeps for the portlet's instance on the page (none if it is not on it). */
	private static MockPortletPreferences preferences(Connection db, String page, String portletId) throws Exception {
		MockPortletPreferences preferences = new MockPortletPreferences();
		try (PreparedStatement s = db.prepareStatement("SELECT p.preferences FROM PortletPreferences p JOIN Layout l"
				+ " ON p.plid = l.plid WHERE l.friendlyURL = ? AND p.portletId LIKE ?")) {
			s.setString(1, page);
			s.setString(2, portletId + "%");
			try (ResultSet rs = s.executeQuery()) {
				if (rs.next()) {
					NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(rs.getString(1)))).getElementsByTagName("preference");
					for (int i = 0; i < list.getLength(); i++) {
						Element preference = (Element) list.item(i);
						preferences.setValue(text(preference, "name"), text(preference, "value"));
					}
				}
			}
		}
		return preferences;
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
