package com.sydalia.javaperf.analysis;

import com.sydalia.javaperf.status.Status;
import com.sydalia.javaperf.status.StatusDetail;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.BaseServlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServletRequest;

/**
 * Gives the UI access to the analysis side of the web application: a UI
 * request is passed on to the ControllerServlet, which runs the data model of
 * the requested screen and forwards to its view; the view's output (the XML
 * the XSL renders, or the finished page for screens without XSL) is handed
 * back as a stream. Status details reported from the analysis side go to the
 * status the UI keeps.
 */
public class AnalysisAgent {

	/** Logger **/
	private static Trace trace = Trace.getInstance(AnalysisAgent.class);

	/**
	 * Carries the server name the browser used, since the passed on request is
	 * sent to localhost (read by UITools.getJ2EEStartPointHost); one already on
	 * the request is passed on as it is.
	 */
	private static final String SERVER_NAME_HEADER = "I4J2EE-Request-ServerName";

	/**
	 * Path of the ControllerServlet when the servlet context does not list it.
	 */
	private static final String DEFAULT_CONTROLLER_PATH = "/controller";

	/**
	 * Headers that belong to the connection rather than to the request, and
	 * are not passed on.
	 */
	private static final String[] SKIPPED_HEADERS = new String[] {
		"host", "connection", "keep-alive", "proxy-connection", "content-length", "content-type",
		"transfer-encoding", "te", "trailer", "upgrade", "expect", "accept-encoding" };

	/** The status detail list is capped at this many entries, like BaseServlet's. */
	private static final int MAX_STATUS_DETAILS = 20;

	private AnalysisAgent() {
	}

	/**
	 * Passes the request on to the ControllerServlet of this web application,
	 * with the same parameters, headers and cookies, and returns the output of
	 * the analysis.
	 *
	 * @param request
	 *            The UI request
	 * @param allowAsyncLoading
	 *            Passed on as the "async" parameter
	 * @return The output of the screen's view
	 * @throws ServletException
	 *             The analysis could not be reached or failed
	 */
	public static InputStream processRequest(HttpServletRequest request, boolean allowAsyncLoading) throws ServletException {
		// The port the request came in on, which is this server's own even behind a proxy.
		String controllerURL = request.getScheme() + "://localhost:" + request.getLocalPort()
				+ request.getContextPath() + getControllerPath(request.getServletContext());
		boolean post = "POST".equalsIgnoreCase(request.getMethod());
		String asyncParameter = "async=" + allowAsyncLoading;
		try {
			String parameters;
			if (post) {
				parameters = encodeParameters(request) + asyncParameter;
			} else {
				parameters = replaceAsyncParameter(request.getQueryString(), asyncParameter);
				controllerURL = controllerURL + "?" + parameters;
			}

			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "Passing request on to " + controllerURL);
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(controllerURL).openConnection();
			connection.setRequestMethod(post ? "POST" : "GET");
			copyHeaders(request, connection);
			if (null == request.getHeader(SERVER_NAME_HEADER)) {
				connection.setRequestProperty(SERVER_NAME_HEADER, request.getServerName());
			}

			if (post) {
				byte[] body = parameters.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			// Fails with an IOException when the analysis answers with an error code.
			return connection.getInputStream();
		} catch (IOException e) {
			trace.log(TraceLevel.ERROR, "Failed to process the request through " + controllerURL, e);
			throw new ServletException("Failed to process the request through " + controllerURL, e);
		}
	}

	/**
	 * Finds the path the ControllerServlet is mapped to in this web
	 * application.
	 */
	private static String getControllerPath(ServletContext context) {
		Map registrations = context.getServletRegistrations();
		for (Iterator i = registrations.values().iterator(); i.hasNext();) {
			ServletRegistration registration = (ServletRegistration) i.next();
			if (ControllerServlet.class.getName().equals(registration.getClassName())) {
				for (Iterator mappings = registration.getMappings().iterator(); mappings.hasNext();) {
					String mapping = (String) mappings.next();
					if (mapping.startsWith("/")) {
						// "/analysis/*" is reached through "/analysis"
						if (mapping.endsWith("/*")) {
							mapping = mapping.substring(0, mapping.length() - 2);
						}
						return mapping;
					}
				}
			}
		}
		trace.log(TraceLevel.WARNING, "No mapping found for " + ControllerServlet.class.getName() + ", using " + DEFAULT_CONTROLLER_PATH);
		return DEFAULT_CONTROLLER_PATH;
	}

	/**
	 * Returns the query string without its "async" parameters, followed by
	 * the given one.
	 */
	private static String replaceAsyncParameter(String queryString, String asyncParameter) {
		StringBuffer result = new StringBuffer();
		if (null != queryString) {
			String[] pairs = queryString.split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].length() == 0 || "async".equals(pairs[i].split("=", 2)[0])) {
					continue;
				}
				result.append(pairs[i]).append("&");
			}
		}
		return result.append(asyncParameter).toString();
	}

	/**
	 * Encodes every parameter of the request but "async" as form data, each
	 * pair followed by '&'.
	 */
	private static String encodeParameters(HttpServletRequest request) throws IOException {
		StringBuffer result = new StringBuffer();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if ("async".equals(name)) {
				continue;
			}
			String[] values = request.getParameterValues(name);
			for (int i = 0; i < values.length; i++) {
				result.append(URLEncoder.encode(name, "UTF-8")).append("=")
						.append(URLEncoder.encode(values[i], "UTF-8")).append("&");
			}
		}
		return result.toString();
	}

	/**
	 * Copies the request headers, cookies and credentials included, so the
	 * analysis sees the same user and session.
	 */
	private static void copyHeaders(HttpServletRequest request, HttpURLConnection connection) {
		for (Enumeration names = request.getHeaderNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (isSkippedHeader(name)) {
				continue;
			}
			for (Enumeration values = request.getHeaders(name); values.hasMoreElements();) {
				connection.addRequestProperty(name, (String) values.nextElement());
			}
		}
	}

	private static boolean isSkippedHeader(String name) {
		for (int i = 0; i < SKIPPED_HEADERS.length; i++) {
			if (SKIPPED_HEADERS[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a detail to the status the UI keeps (see BaseServlet), raising the
	 * overall status to the severity of the detail when that is higher.
	 *
	 * @param sourceId
	 *            The component reporting
	 * @param statusCode
	 *            The status code
	 * @param description
	 *            The message
	 * @param severity
	 *            "green", "yellow" or "red"
	 */
	public static void addStatusDetail(String sourceId, int statusCode, String description, String severity) {
		trace.log(TraceLevel.INFO, "Status (" + severity + ") from " + sourceId + ": " + description);
		Status status = BaseServlet.getStatus();
		if (null == status) {
			// No UI servlet has initialized the status yet; the trace above is all that is kept.
			return;
		}
		StatusDetail detail = new StatusDetail();
		// The timestamp is in seconds since the epoch, as in BaseServlet.
		detail.setTimestamp(System.currentTimeMillis() / 1000);
		detail.setSourceId(sourceId);
		detail.setStatusCode(statusCode);
		detail.setDescription(description);
		detail.setSeverity(severity);
		synchronized (status) {
			if (status.getStatusDetails().getStatusDetailCount() > MAX_STATUS_DETAILS) {
				status.getStatusDetails().removeStatusDetailAt(0);
			}
			status.getStatusDetails().addStatusDetail(detail);
			String componentSeverity = status.getComponentStatus();
			if (BaseServlet.RED_STATUS.equals(severity)) {
				status.setComponentStatus(BaseServlet.RED_STATUS);
			} else if (BaseServlet.YELLOW_STATUS.equals(severity) && BaseServlet.GREEN_STATUS.equals(componentSeverity)) {
				status.setComponentStatus(BaseServlet.YELLOW_STATUS);
			}
		}
	}
}
