package com.sydalia.portal.portlets;

import static org.junit.Assert.*;

import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.service.UserGroupLocalService;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;
import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.portlets.upgrade.UpgradePortlet;
import com.sydalia.portal.shared.Util;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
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
import javax.portlet.PortletSession;
import javax.xml.namespace.QName;

import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * Does the portlet container's part for the portlets of the site's portlet applications
 * (site/.../webapps/precise_Base and portlet-upgrade): each portlet, configured as its portlet.xml
 * says, gets a render request and an action (or resource) request, and its view is one of the
 * application's JSPs. The portal's part (the signed-in user, the theme display) is given as the
 * Liferay portal gives it to the request.
 */
public class PortletsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final File WEBAPPS = new File("site/products/gui/website/tomcat/webapps");
	private static File home;

	@BeforeClass
	public static void setUpPortal() throws Exception {
		if (System.getProperty("catalina.home") == null) {
			System.setProperty("catalina.home", tmp.getRoot().getAbsolutePath());
		}
		home = new File(Utils.ABS_SERVER_PATH);
		FileUtils.copyDirectory(new File(WEBAPPS, "../asd_conf"), new File(home, "asd_conf"));
		com.sydalia.portal.shared.communication.AdaptersUtil.reload();
		com.liferay.portal.model.User user = (com.liferay.portal.model.User) Proxy.newProxyInstance(
				PortletsTest.class.getClassLoader(), new Class[] {com.liferay.portal.model.User.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getTimeZone": return TimeZone.getTimeZone("UTC");
						case "getUserId": return 10130L;
						case "getLocale": return Locale.ENGLISH;
						default: return method.getReturnType() == boolean.class ? false
								: method.getReturnType().isPrimitive() && method.getReturnType() != void.class
										? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.getReturnType(), 1), 0) : null;
					}
				});
		Portal portal = (Portal) Proxy.newProxyInstance(PortletsTest.class.getClassLoader(),
				new Class[] {Portal.class}, (proxy, method, args) -> "getUser".equals(method.getName()) ? user : null);
		new PortalUtil().setPortal(portal);
		// the portal's texts: those of the dashboards' application
		Properties texts = new Properties();
		try (FileInputStream in = new FileInputStream(new File(WEBAPPS, "precise_Base/WEB-INF/classes/content/Language_en.properties"))) {
			texts.load(in);
		}
		new LanguageUtil().setLanguage((Language) Proxy.newProxyInstance(PortletsTest.class.getClassLoader(),
				new Class[] {Language.class}, (proxy, method, args) -> "get".equals(method.getName())
						&& args.length == 2 && args[1] instanceof String ? texts.getProperty((String) args[1], (String) args[1]) : null));
	}

	@AfterClass
	public static void removeRelativeFolders() throws Exception {
		// the folders lie in the working directory when catalina.home was unset as the classes loaded
		for (File folder : new File[] {home, new File(Util.STR_ABS_ASD_WEBAPP_DIR_PATH).getParentFile().getParentFile()}) {
			if (!folder.isAbsolute()) {
				FileUtils.deleteDirectory(folder);
			}
		}
	}

	@Test
	public void quickNoteKeepsTheNoteAndShowsIt() throws Exception {
		QuickNote portlet = init(new QuickNote(), "precise_Base", "QuickNote");
		MockActionRequest action = new MockActionRequest(PortletMode.EDIT);
		action.setParameter("submitEditMode", "true");
		action.setParameter("txtNote", "check <db>");
		portlet.processAction(action, new MockActionResponse());

		MockRenderRequest render = new MockRenderRequest(PortletMode.VIEW);
		render.setPreferences(action.getPreferences());
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(render, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("check &lt;db&gt;</TEXTAREA>"));

		response = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.EDIT), response);
		assertView("precise_Base", response);
	}

	@Test
	public void refreshSettingsWritesTheRateIntoThePortalPage() throws Exception {
		// the portal's page header as the site ships it, where Util (like Utils) puts it under the web server's folder
		FileUtils.copyFile(new File(WEBAPPS, "ROOT/html/common/themes/top_head.jsp"),
				new File(Util.STR_ABS_ASD_WEBAPP_DIR_PATH, "html/common/themes/top_head.jsp"));
		RefreshSettings portlet = init(new RefreshSettings(), "precise_Base", "RefreshSettings");
		MockRenderResponse shipped = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.VIEW), shipped);
		assertTrue(shipped.getContentAsString(), shipped.getContentAsString().endsWith(" 15</DIV>"));

		MockActionRequest action = new MockActionRequest(PortletMode.EDIT);
		action.setParameter("refreshRate", "3");
		portlet.processAction(action, new MockActionResponse());

		MockRenderResponse response = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.VIEW), response);
		assertTrue(response.getContentAsString(), response.getContentAsString().endsWith(" 3</DIV>"));
		response = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.EDIT), response);
		assertView("precise_Base", response);
	}

	@Test
	public void timeFrameShowsItsSelectorAndFiresTheRefreshEvent() throws Exception {
		HourTimeFramePortlet portlet = init(new HourTimeFramePortlet(), "precise_Base", "HourTimeFramePortlet");
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.VIEW), response);
		assertView("precise_Base", response);

		MockActionRequest action = new MockActionRequest(PortletMode.VIEW);
		action.setParameter("blnInternalSubmitHour", "true");
		action.setParameter("fromDateHour", "1700000000000");
		action.setParameter("toDateHour", "1700003600000");
		action.setParameter("radioValueHour", "last");
		action.setParameter("unitHour", "hour");
		action.setParameter("timePeriodHour", "1");
		action.setParameter("offsetHour", "0");
		MockActionResponse actionResponse = new MockActionResponse();
		portlet.processAction(action, actionResponse);
		assertEquals("refrash", actionResponse.getEvent(new QName("http:precise.com/refrashEvent", "refrash")));
	}

	@Test
	public void dashboardAsksForItsSettingsAndKeepsThem() throws Exception {
		MainPortlet portlet = init(new MainPortlet(), "precise_Base", "MainPortlet");
		MockRenderRequest render = new MockRenderRequest(PortletMode.VIEW);
		render.setAttribute("THEME_DISPLAY", new ThemeDisplay());
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(render, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("You have no permission to change this portlet."));

		MockActionRequest action = new MockActionRequest(PortletMode.EDIT);
		action.setParameter("blnInternalSubmit", "false");
		action.setParameter("refreshRate", "5");
		portlet.processAction(action, new MockActionResponse());
		assertEquals("5", action.getPreferences().getValue("refreshRate", null));
	}

	@Test
	public void dashboardShowsTheRowsOfTheSitesFrameworkServer() throws Exception {
		// the framework server of a fresh site in this JVM, and the screens' web server with the i3v9 adapter (webapps/Framework)
		CliSiteFixture site = new CliSiteFixture(tmp.newFolder("site"));
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(tmp.newFolder("tomcat").getAbsolutePath());
		tomcat.setPort(0);
		tomcat.addWebapp(tomcat.getHost(), "/Framework", new File(WEBAPPS, "Framework").getAbsolutePath(), new ContextConfig());
		tomcat.getConnector();
		tomcat.start();
		try {
			FileUtils.copyDirectory(new File(WEBAPPS, "precise_Base/sdk"), new File(home, "webapps/precise_Base/sdk"));
			File adapters = new File(home, "asd_conf/adapters_data/adapters.xml");
			FileUtils.writeStringToFile(adapters, FileUtils.readFileToString(adapters, "UTF-8").replace("localhost:19080",
					"localhost:" + tomcat.getConnector().getLocalPort()).replace(">19001<", ">19901<"), "UTF-8");
			com.sydalia.portal.shared.communication.AdaptersUtil.reload();
			// the portal's services: the admin's user groups (none)
			ClassLoader loader = getClass().getClassLoader();
			Object userGroups = Proxy.newProxyInstance(loader, new Class[] {UserGroupLocalService.class},
					(proxy, method, args) -> method.getReturnType() == List.class ? Collections.emptyList() : null);
			PortalBeanLocatorUtil.setBeanLocator((BeanLocator) Proxy.newProxyInstance(loader, new Class[] {BeanLocator.class},
					(proxy, method, args) -> "getClassLoader".equals(method.getName()) ? loader
							: UserGroupLocalService.class.getName().equals(args[0]) ? userGroups : null));
			MainPortlet portlet = init(new MainPortlet(), "precise_Base", "MainPortlet");
			((MockPortletConfig) portlet.getPortletConfig()).addInitParameter("firstTimeDefualt", "true");
			((MockPortletContext) portlet.getPortletContext()).setPortletContextName("precise_Base");
			MockRenderRequest render = new MockRenderRequest(PortletMode.VIEW);
			render.setAttribute("THEME_DISPLAY", new ThemeDisplay());
			// the preferences of the page /dashboard (db/portal.sql)
			render.getPreferences().setValue("_wsName", "i3v9");
			render.getPreferences().setValue("dataSource", "Precise v9");
			render.getPreferences().setValue("_portletName", "Activity");
			portlet.render(render, new MockRenderResponse());

			Object data = null;
			for (int wait = 0; data == null && wait < 300; wait++) {
				Thread.sleep(100);
				data = render.getPortletSession().getAttribute(render.getPreferences().getValue("resourceId", null), PortletSession.APPLICATION_SCOPE);
			}
			assertTrue(String.valueOf(data), String.valueOf(data).contains("Column0=\"localhost\" Column1=\"IN\" Column2=\"FP\""));
		} finally {
			tomcat.stop();
			site.close();
		}
	}

	@Test
	public void adapterSettingsShowsItsViewAndListsTheAdapters() throws Exception {
		AdapterSettingsPortlet portlet = init(new AdapterSettingsPortlet(), "precise_Base", "AdapterSettingsPortlet");
		MockRenderRequest render = new MockRenderRequest(PortletMode.VIEW);
		render.setAttribute("THEME_DISPLAY", new ThemeDisplay());
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(render, response);
		assertView("precise_Base", response);

		MockResourceRequest resource = new MockResourceRequest("getAdapters");
		resource.setParameter("resourceId", "getAdapters");
		MockResourceResponse resourceResponse = new MockResourceResponse();
		portlet.serveResource(resource, resourceResponse);
		assertTrue(resourceResponse.getContentAsString(), resourceResponse.getContentAsString().contains("<data-source name=\"PW\" local=\"true\">"));
	}

	@Test
	public void adapterSettingsAnswersWithoutTheStoredPasswords() throws Exception {
		AdapterSettingsPortlet portlet = init(new AdapterSettingsPortlet(), "precise_Base", "AdapterSettingsPortlet");
		MockResourceRequest add = new MockResourceRequest("addDataSource");
		add.setParameter("resourceId", "addDataSource");
		add.setParameter("adapterName", "DBAdapter");
		add.setParameter("dataSource", "<data-source name=\"Reports\" local=\"true\"><group/><param id=\"url\">jdbc:reports</param>"
				+ "<param id=\"user\">rep</param><param id=\"password\">Reports4u</param></data-source>");
		MockResourceResponse added = new MockResourceResponse();
		portlet.serveResource(add, added);
		assertTrue(added.getContentAsString(), added.getContentAsString().contains("<data-source name=\"Reports\""));
		assertFalse(added.getContentAsString(), added.getContentAsString().contains("Reports4u"));
		String stored = com.sydalia.portal.shared.communication.AdaptersUtil.getParameterValueByID(
				com.sydalia.portal.shared.communication.AdaptersUtil.getDataSource("DBAdapter", "Reports"), "password");

		// the data source as the client sends it back after an edit that left the password alone
		MockResourceRequest edit = new MockResourceRequest("editDataSource");
		edit.setParameter("resourceId", "editDataSource");
		edit.setParameter("adapterName", "DBAdapter");
		edit.setParameter("oldDataSourceName", "Reports");
		edit.setParameter("dataSource", "<data-source name=\"Reports\" local=\"true\"><group/><param id=\"url\">jdbc:reports</param>"
				+ "<param id=\"user\">rep</param><param id=\"password\"></param></data-source>");
		portlet.serveResource(edit, new MockResourceResponse());
		assertEquals(stored, com.sydalia.portal.shared.communication.AdaptersUtil.getParameterValueByID(
				com.sydalia.portal.shared.communication.AdaptersUtil.getDataSource("DBAdapter", "Reports"), "password"));

		MockResourceRequest remove = new MockResourceRequest("removeDataSource");
		remove.setParameter("resourceId", "removeDataSource");
		remove.setParameter("adapterName", "DBAdapter");
		remove.setParameter("dataSource", "Reports");
		portlet.serveResource(remove, new MockResourceResponse());
	}

	@Test
	public void dataSourceFormForAnEditLeavesTheStoredPasswordOut() throws Exception {
		AdapterSettingsPortlet portlet = init(new AdapterSettingsPortlet(), "precise_Base", "AdapterSettingsPortlet");
		MockResourceRequest add = new MockResourceRequest("addDataSource");
		add.setParameter("resourceId", "addDataSource");
		add.setParameter("adapterName", "DBAdapter");
		add.setParameter("dataSource", "<data-source name=\"Reports\" local=\"true\"><group/><param id=\"url\">jdbc:reports</param>"
				+ "<param id=\"user\">rep</param><param id=\"password\">Reports4u</param></data-source>");
		portlet.serveResource(add, new MockResourceResponse());
		try {
			// the form of the data source chosen for an edit, as the upgrade portlet makes its renderers
			UpgradePortlet upgrade = init(new UpgradePortlet(), "portlet-upgrade", "UpgradePortlet");
			MockRenderRequest render = new MockRenderRequest(PortletMode.VIEW);
			render.getPreferences().setValue(com.sydalia.portal.portlets.adapterSettings.AdapterSettingsRenderer.ADAPTER_PARAM_NAME, "DBAdapter");
			render.getPortletSession().setAttribute(com.sydalia.portal.portlets.adapterSettings.AdapterSettingsRenderer.CHANGED_DC, "Reports",
					PortletSession.PORTLET_SCOPE);
			String form = new com.sydalia.portal.portlets.adapterSettings.AdapterSettingsRenderer(render, upgrade.getPortletConfig())
					.getDataSourceForm(render.getPortletSession(), true, render, upgrade.getPortletConfig());
			assertTrue(form, form.contains("id='user' value='rep'"));
			assertTrue(form, form.contains("id='password' value=''"));
			assertFalse(form, form.contains("Reports4u"));
		} finally {
			MockResourceRequest remove = new MockResourceRequest("removeDataSource");
			remove.setParameter("resourceId", "removeDataSource");
			remove.setParameter("adapterName", "DBAdapter");
			remove.setParameter("dataSource", "Reports");
			portlet.serveResource(remove, new MockResourceResponse());
		}
	}

	@Test
	public void upgradePortletShowsTheAdaptersAndKeepsTheChoice() throws Exception {
		UpgradePortlet portlet = init(new UpgradePortlet(), "portlet-upgrade", "UpgradePortlet");
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(new MockRenderRequest(PortletMode.VIEW), response);
		assertView("portlet-upgrade", response);

		MockActionRequest action = new MockActionRequest(PortletMode.VIEW);
		action.setParameter("upgradeAction", "6");
		action.setParameter("selAdaptersSource", "i3v9");
		action.setParameter("sourceDataSource", "Precise v9");
		action.setParameter("selAdaptersDest", "i3v95");
		action.setParameter("destinationDataSource", "Precise v9.5");
		MockActionResponse actionResponse = new MockActionResponse();
		portlet.processAction(action, actionResponse);
		assertEquals("i3v95", action.getPreferences().getValue("dest_selAdapters", null));
		assertEquals("0", action.getPortletSession().getAttribute("upgradeAction", PortletSession.PORTLET_SCOPE));
	}

	private static <T extends GenericPortlet> T init(T portlet, String webapp, String name) throws Exception {
		MockPortletContext context = new MockPortletContext("file:" + new File(WEBAPPS, webapp).getAbsolutePath());
		MockPortletConfig config = new MockPortletConfig(context, name);
		try (FileInputStream in = new FileInputStream(new File(WEBAPPS, webapp + "/WEB-INF/classes/content/Language_en.properties"))) {
			// as a portlet container does, the bundle also holds the portlet's title (portlet-info)
			PropertyResourceBundle texts = new PropertyResourceBundle(in);
			config.setResourceBundle(Locale.ENGLISH, new ResourceBundle() {
				protected Object handleGetObject(String key) {
					return "javax.portlet.title".equals(key) ? name : texts.handleGetObject(key);
				}
				public Enumeration<String> getKeys() {
					return texts.getKeys();
				}
			});
		}
		portlet.init(config);
		return portlet;
	}

	private static void assertView(String webapp, MockRenderResponse response) throws Exception {
		String view = response.getIncludedUrl();
		assertNotNull(response.getContentAsString(), view);
		assertTrue(view, new File(WEBAPPS, webapp + view).isFile());
	}
}
