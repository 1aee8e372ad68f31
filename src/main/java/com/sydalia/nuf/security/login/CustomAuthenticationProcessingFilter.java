/*
 * After a successful form login, redirects to the page named in the "mainpage" request parameter
 * when present, otherwise to Acegi's default target. The value is made site-relative by stripping
 * leading separators and prefixing a single slash.
 */
package com.sydalia.nuf.security.login;

import javax.servlet.http.HttpServletRequest;

import org.acegisecurity.ui.webapp.AuthenticationProcessingFilter;

public class CustomAuthenticationProcessingFilter extends AuthenticationProcessingFilter {
	public static final String MAINPAGE_PARAM = "mainpage";

	@Override
	protected String determineTargetUrl(HttpServletRequest request) {
		String defaultTargetUrl = super.determineTargetUrl(request);

		String requestedUrl = request.getParameter(MAINPAGE_PARAM);

		if (requestedUrl != null) {
			// Example: "\ /home" has three leading separators, so it becomes "/home"; an empty
			// value becomes "/".
			requestedUrl = "/" + requestedUrl.substring(leadingSeparatorsLength(requestedUrl));
			defaultTargetUrl = requestedUrl;
		}

		return defaultTargetUrl;
	}

	private static int leadingSeparatorsLength(String url) {
		int index = 0;
		while (index < url.length()) {
			char c = url.charAt(index);
			// Stops at the first character that is neither slash nor backslash and above space
			// (code 32). An all-separator string returns its full length.
			if (c != '/' && c != '\\' && c > ' ') {
				break;
			}
			index++;
		}
		return index;
	}
}
