/*
 * Declares an HttpServlet subclass that adds no request handling.
 */
package com.sydalia.ifweb.instrumentation.filters;

import javax.servlet.http.HttpServlet;

public class I4WebServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
}
