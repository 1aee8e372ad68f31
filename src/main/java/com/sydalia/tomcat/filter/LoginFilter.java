/*
 * Servlet filter that marks every response as uncacheable UTF-8 HTML and sends requests without a
 * "UserID" session attribute to a login page. When such a request carries loginScreen=true, it
 * tries the username and password through Login, which stores "UserID" in the session on success.
 * It then forwards to the url_redirect parameter if isForwardTarget accepts it. Otherwise it
 * forwards to login.jsp, passing the current request path and query as an encoded url_redirect.
 * Requests with a session user, or for files under the login folder other than login.jsp, continue
 * down the chain.
 */
package com.sydalia.tomcat.filter;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.tomcat.bootstrap.Login;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * This servlet filter class detects if the client is logged in.
 */
public final class LoginFilter  implements Filter {

	/**
	 * the filter config object.
	 */
	private FilterConfig filterConfig;
	/**
	 * Must match the attribute name that Login writes.
	 */
	private final static String USER_ID = "UserID";
	private static final String URL_REDIRECT = "url_redirect";

	private static Trace trace = Trace.getInstance(LoginFilter.class);

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) {
		try {
			HttpServletResponse res = (HttpServletResponse) response;
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "no-cache");
			res.setDateHeader("Expires", 1);
			
			// set the character set for the response
			response.setContentType("text/html; charset=UTF-8");

			RequestDispatcher rd = null;
			HttpServletRequest req = (HttpServletRequest) request;
			// getSession() creates a session if none exists, which Login relies on, since it asks
			// only for an existing one.
			HttpSession session = req.getSession();
			if (session.getAttribute(USER_ID) == null
					&& !this.checkIfLogin(req.getRequestURI())) {
				String is_login = req.getParameter("loginScreen");

				if ("true".equals(is_login)) {
					String user = request.getParameter("username");
					String password = request.getParameter("password");
					Login loginUtil = new Login(user, password, req);

					if (loginUtil.isLogin()) {
						String url_redirect = request
								.getParameter(URL_REDIRECT);
						String urlString = URLDecoder
								.decode(url_redirect, "UTF-8");
						if (isForwardTarget(urlString)) {
							rd = request.getRequestDispatcher(urlString);
							rd.forward(request, response);
							return;
						}
					}
				}
				String url = req.getRequestURI() + "?" + req.getQueryString();
				// Drops three characters, the length of the /i3 prefix that checkIfLogin expects,
				// so /i3/J2EE/a.jsp?x=1 becomes /J2EE/a.jsp?x=1.
				url = url.substring(3);
				// encode the url string
				url = URLEncoder.encode(url, "UTF-8");
				
				rd = request.getRequestDispatcher("/J2EE/instrumentationFiles/login/login.jsp?url_redirect="
								+ url);
				rd.forward(request, response);
			} else {
				chain.doFilter(request, response);
			}
			return;
		} catch (IOException io) {
			// Failures are only printed, and no further response is written.
			System.out.println("IOException raised in LoginFilter");
		} catch (ServletException se) {
			System.out.println("ServletException raised in LoginFilter");
		}
	}

	/**
	 * Accepts only paths starting with / whose decoded segments, ignoring any ;parameters, contain
	 * no . or .. and no backslash, and whose first segment is not WEB-INF or META-INF. For
	 * example, /J2EE/a.jsp passes, while /%2e%2e/x and /WEB-INF/web.xml fail.
	 */
	private static boolean isForwardTarget(final String url) {
		if (url == null || !url.startsWith("/")) {
			return false;
		}
		int query = url.indexOf('?');
		String path = query < 0 ? url : url.substring(0, query);
		try {
			path = URLDecoder.decode(path, "UTF-8");
		} catch (Exception e) {
			return false;
		}
		if (path.indexOf('\\') >= 0) {
			return false;
		}
		String first = null;
		for (String segment : path.split("/")) {
			int param = segment.indexOf(';');
			if (param >= 0) {
				segment = segment.substring(0, param);
			}
			if (".".equals(segment) || "..".equals(segment)) {
				return false;
			}
			if (first == null && segment.length() > 0) {
				first = segment;
			}
		}
		return first == null || !("WEB-INF".equalsIgnoreCase(first)
				|| "META-INF".equalsIgnoreCase(first));
	}

	/**
	 * Lets resources in the login folder load without a session, while login.jsp itself still goes
	 * through the login branch.
	 */
	private boolean checkIfLogin(final String requestURI) {
		if ((requestURI
				.startsWith("/i3/J2EE/instrumentationFiles/login/") & !requestURI
				.startsWith("/i3/J2EE/instrumentationFiles/login/login.jsp"))) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return (this.filterConfig);
	}

	/**
	 * @param filterConfig
	 *            The filterConfig to set.
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * Destroy method for this filter
	 */
	public void destroy() {
	}

	/**
	 * Init method for this filter
	 * 
	 * @param filterConfig
	 *            a FilterConfig
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

}
