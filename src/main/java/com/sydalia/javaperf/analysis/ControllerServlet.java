package com.sydalia.javaperf.analysis;

import com.sydalia.javaperf.analysis.conf.ControllerConfiguration;
import com.sydalia.javaperf.analysis.conf.Screen;
import com.sydalia.javaperf.security.PermissionCache;
import com.sydalia.javaperf.security.PermissionCacheFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIConsts;
import com.sydalia.javaperf.ui.util.RequestUtil;
import com.sydalia.javaperf.util.ConfigManager;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControllerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Logger **/
	private static Trace trace = Trace.getInstance(ControllerServlet.class);
	/**
	 * Model classes are shared by every request and servlet instance once loaded.
	 */
	private static HashMap modelClassCache = new HashMap();
	private ControllerConfiguration conf = null;

	/**
	 * Load the configuration.
	 *
	 * @throws ServletException
	 *             Something went wrong during startup
	 */
	public void init() throws ServletException {
		super.init();

		//init the configuration manager
		try{
			// A failure here is only logged; startup carries on and still loads the controller
			// configuration.
			ConfigManager.initializeStandAloneConfiguration("UI");
		} catch(Exception e) {
			trace.log(TraceLevel.ERROR, "Failed to initialize the ConfigManager",e);
		}

		trace.log(TraceLevel.INFO, "Initializing " + this.getClass().getName());

		// When the file cannot be read, the failure is logged and conf stays null.
		loadConfiguration();

		trace.log(TraceLevel.INFO, "Initialized " + this.getClass().getName());
	}

	/**
	 * Process the request
	 *
	 * @param request
	 *            The request
	 * @param response
	 *            The response
	 * @throws ServletException
	 *             Another servlet problem
	 * @throws IOException
	 *             Something went wrong
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Posts are handled exactly like gets; anything thrown is logged and then rethrown
			// unchanged.
			doGet(request, response);
		} catch (Throwable t) {
			trace.log(TraceLevel.ERROR, "Error while calling doGet from doPost!", t);
			throw t;
		}
	}

	/**
	 * Process the request
	 *
	 * @param request
	 *            The request
	 * @param response
	 *            The response
	 * @throws ServletException
	 *             Another servlet problem
	 * @throws IOException
	 *             Something went wrong
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		RequestUtil.dumpRequestInfo(request, trace, TraceLevel.VERBOSE, "Received request in ControllerServlet...");

		String screen, viewName = null, dataModelName = null, host = null, jvmid = null;

		screen = request.getParameter("screen");

		String  archiveFolder = request.getParameter("archive_folder");
		boolean hasAccess = false;

		// If anything but the Active JVM selection has been made, skip the
		// permission checking, since they'll be using the archive
		// directories.
		if (!"active".equals(archiveFolder)) {
			hasAccess = true;
		}

		if (!hasAccess ) {
			// The dashboard screen is always allowed.
			if ("dashboard".equals(screen)) {
				hasAccess = true;
			} else {
				// Check to see if the user is authorized to view this host and jvm
				host = request.getParameter("host");
				jvmid = request.getParameter("jvmid");

				// Host and jvmid count as missing when absent or when they are the literal text
				// "null"; then access is granted without a check.
				if(!"null".equals(host) && !"null".equals(jvmid) && host!=null && jvmid!=null){
					PermissionCache useMap = PermissionCacheFactory.getPermissionCache(request);
					// With no permission cache, access stays denied.
					if (useMap != null) {
						hasAccess = useMap.isJVMAccessible(host, jvmid);
					}
				}
				else {
					hasAccess = true;
				}
			}
		}

		// The time chooser screen is always allowed, even when the JVM check failed.
		if (!hasAccess && "time_chooser".equals(screen)) {
			// we allow the time chooser always to close it.
			hasAccess = true;
		}

		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG) && !hasAccess) {
			trace.log(TraceLevel.DEBUG, "User cannot access jvm: " + host + ":" + jvmid);
		}

		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "Looking for screen " + screen);
		}

		Screen screens[] = conf.getScreen();
		int i;

		/*
		 * Get the destination view based on screen name
		 */
		for (i = 0; i < screens.length; i++) {
			if (screens[i].getName().equals(screen)) {
				viewName = screens[i].getView().trim();
				dataModelName = screens[i].getModel().trim();
				break;
			}
		}

		/*
		 * If the screen name requested doesn't match using the default view
		 */
		if (null == viewName) {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "No such screen... using default.");
			}

			if (screens.length > 0) {
				viewName = screens[0].getView().trim();
				dataModelName = screens[0].getModel().trim();
			}
		}

		// Without access no model is built, but the request is still forwarded to the chosen view.
		if (hasAccess) {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "Instantiating model: " + dataModelName);
			}

			DataModel model = null;

			try {
				// Can we find the Model in the cache?
				Class modelClassClass = (Class) modelClassCache.get(dataModelName);
				if (modelClassClass == null) {
					modelClassClass = Class.forName(dataModelName);
					if (modelClassClass != null) {
						modelClassCache.put(dataModelName, modelClassClass);
					}
				}
				// The model class needs a public no-argument constructor; any failure is logged
				// and reported as a status detail instead of thrown.
				model = (DataModel) modelClassClass.newInstance();
			} catch (Exception e) {
				trace.log(TraceLevel.ERROR, "Data Model Exception", e);

				//did not find model - log error for report
				AnalysisAgent.addStatusDetail("Controller", 4000, "The Data Model '" + dataModelName + "' could not be initialized.", "yellow");
			}

			if (null != model) {
				model.setServletContext(getServletContext());
				model.process(request);

				if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
					trace.log(TraceLevel.DEBUG, "Initialized model " + model.toString());
				}
			}

			// Set even when the model failed, so the view sees a null model.
			request.setAttribute("model", model);
			request.setAttribute("modelName", dataModelName);
		}

		/*
		 * Attempt to forward the request
		 */
		try {
			// Errors while forwarding are logged and not rethrown.
			forward(viewName, request, response);
		} catch (Throwable t) {
			trace.log(TraceLevel.ERROR, "Unexpected Exception forwarding to " + viewName, t);
		}
	}

	private void forward(String resourceName, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// A 100 KB buffer (102400 bytes); this must be set before any content is written to the
		// response.
		response.setBufferSize(100 * 1024);
		String redirectURL = response.encodeRedirectURL(resourceName);

		getServletContext().getRequestDispatcher(redirectURL).forward(request, response);
	}

	/**
	 * Return the name of this servlet
	 *
	 * @return The name of the servlet
	 */
	public String getName() {
		return this.getClass().getName();
	}

	protected void loadConfiguration() {

		FileReader reader;
		// The configuration is read from the file system under the web application path, not
		// through the servlet context.
		String configurationFile = UIConsts.I3_WEB_APP_J2EE_PATH + "/config/controller.xml";

		try {
			reader = new FileReader(configurationFile);

			conf = ControllerConfiguration.unmarshal(reader);

		} catch (Exception e) {
			trace.log(TraceLevel.ERROR, "Failed to load the configuration file " + configurationFile);
		}
	}

}
