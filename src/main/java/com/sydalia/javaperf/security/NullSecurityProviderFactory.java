package com.sydalia.javaperf.security;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A <code>NullSecurityProviderFactory</code> object is used to retrieve a
 * <code>SecurityProvider</code> and <code>HttpSecurityProvider</code> objects in an environment that does not want
 * to use security features.
 */
public class NullSecurityProviderFactory extends SecurityProviderFactory implements HttpSecurityProvider
{
	/**
	 * Name of the cookie that carries the token. With this provider its value is the bare user
	 * name returned by toExternalForm().
	 */
	private static final String COOKIE_NAME = "com.sydalia.javaperf.security.AuthenticationToken";


	/**
	 * Creates a new <code>NullSecurityProviderFactory</code>, merely initializes the object.
	 */
	public NullSecurityProviderFactory()
	{
		super();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Methods from SecurityProviderFactory
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return This object
	 * @throws SecurityException
	 *             Never
	 */
	public SecurityProvider getSecurityProvider()
		throws SecurityException
	{
		// The factory is itself the provider, so both getters return this same instance.
		return this;
	}

	/**
	 * @return This object
	 * @throws SecurityException
	 *             Never
	 */
	public HttpSecurityProvider getHttpSecurityProvider()
		throws SecurityException
	{
		return this;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Methods from HttpSecurityProvider
	//////////////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydalia.javaperf.security.HttpSecurityProvider#requiresRedirect(javax.servlet.http.HttpServletRequest)
	 */
	public boolean requiresRedirect(HttpServletRequest request)
	{
		AuthenticationToken token = null;

		// Any failure while reading the token counts as no token. isAuthenticated is always true
		// and isExpired always false, so only a missing cookie leads to a redirect.
		try {
			// Test to see if users are logged in.
			token = getAuthenticationToken(request);
		} catch(Throwable t) {
			// Expected if user is NOT logged in.
		}

		// Redirect when no token was found, or it is not authenticated or has expired.
		return (token == null || !isAuthenticated(token) || isExpired(token));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public boolean processAuthenticationRedirect(HttpServletRequest request, HttpServletResponse response)
	{
		// false tells the caller nothing was written to the response.
		if (!requiresRedirect(request)) {
			return false;
		}

		// Get original redirect URL...
		StringBuffer original = new StringBuffer();
		original.append(request.getScheme());
		original.append("://");
		original.append(request.getServerName());
		original.append(":");
		original.append(request.getServerPort());
		original.append(request.getRequestURI());
		String originalQuery = request.getQueryString();
		if(originalQuery!=null){
			original.append("?");
			original.append(originalQuery);
		}

		StringBuffer redirect = new StringBuffer();
		redirect.append("/indepthj2ee/login.jsp?url=");
		// The one-argument encode uses the platform default charset. The whole original URL
		// becomes the single url parameter of the login page.
		redirect.append(URLEncoder.encode(original.toString()));
		// A failed sendRedirect is swallowed, and true is still returned.
		try {
			response.sendRedirect(redirect.toString());
		} catch (IOException e) {
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.HttpSecurityProvider#processAuthenticationRedirect(java.lang.String,
	 * java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public boolean processAuthenticationRedirect(String key, String password, HttpServletRequest request,
		HttpServletResponse response)
		throws SecurityException
	{
		String original = request.getParameter("url");
		// Only local targets are kept. A missing url parameter or any other target goes to
		// "/indepthj2ee".
		if (original == null || !isLocalRedirect(original, request)) {
			original = "/indepthj2ee";
		}

		// Get a token and setup cookie...
		AuthenticationToken token = authenticate(request, key, password);
		Cookie authenticationCookie = new Cookie(COOKIE_NAME, token.toExternalForm());
		Security.debug("Setting cookie: "+authenticationCookie);
		authenticationCookie.setPath("/");
		// The cookie must be added before sendRedirect, which commits the response. Path "/" sends
		// it with every request to this host.
		response.addCookie(authenticationCookie);

		Security.debug("Redirecting user '" + token.getUserName() + "' to '" + original + "'.");
		try {
			response.sendRedirect(original);
		} catch (IOException e) {
		}
		return true;
	}

	public static boolean isLocalRedirect(String url, HttpServletRequest request)
	{
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null) {
				// A protocol-relative "//host/path" parses with no scheme but with an authority,
				// so it is rejected here. The startsWith check rejects it as well.
				return uri.getRawAuthority() == null && !url.startsWith("//");
			}
			String scheme = uri.getScheme().toLowerCase();
			// getHost() is null for e.g. "http:/path", and equalsIgnoreCase(null) returns false.
			return (scheme.equals("http") || scheme.equals("https"))
				&& request.getServerName().equalsIgnoreCase(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Methods from SecurityProvider
	//////////////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.SecurityProvider#isAuthenticated(com.sydalia.javaperf.security.
	 * AuthenticationToken)
	 */
	public boolean isAuthenticated(AuthenticationToken authenticationToken)
	{
		// Every token counts as authenticated and never expires.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.SecurityProvider#isExpired(com.sydalia.javaperf.security.AuthenticationToken)
	 */
	public boolean isExpired(AuthenticationToken authenticationToken)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydalia.javaperf.security.SecurityProvider#getAuthenticationKey(com.sydalia.javaperf.security
	 * .AuthenticationToken)
	 */
	public String getAuthenticationKey(AuthenticationToken token)
		throws SecurityException
	{
		return token.getUserName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.SecurityProvider#authenticate(java.lang.String, java.lang.String)
	 */
	public AuthenticationToken authenticate(String key, String password)
		throws AuthenticationException, SecurityException
	{
		return new AuthenticationTokenImpl(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.HttpSecurityProvider#authenticate(javax.servlet.http.HttpServletRequest,
	 * java.lang.String, java.lang.String)
	 */
	public AuthenticationToken authenticate(HttpServletRequest request, String key, String password)
		throws AuthenticationException, SecurityException
	{
		return new AuthenticationTokenImpl(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.javaperf.security.SecurityProvider#getToken(java.lang.String)
	 */
	public AuthenticationToken getToken(String cypher)
		throws SecurityException
	{
		// The cookie value is taken as the user name without any check.
		return new AuthenticationTokenImpl(cypher);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public AuthenticationToken getAuthenticationToken(HttpServletRequest request)
		throws SecurityException
	{
		AuthenticationToken token = null;
		Cookie cookies[] = request.getCookies();
		// getCookies() may return null when no cookies were sent.
		int cookieCount = cookies != null ? cookies.length : 0;

		// Stops at the first cookie named COOKIE_NAME, and returns null if there is none.
		for (int icookie = 0; token == null && icookie < cookieCount; ++icookie) {
			Cookie cookie = cookies[icookie];
			if (cookie == null) {
				continue;
			}

			// If this is the authentication token cookie...
			if (COOKIE_NAME.equals(cookie.getName())) {
				token = getToken(cookie.getValue());
			}
		}
		return token;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Local implementations
	//////////////////////////////////////////////////////////////////////////////////

	public static final class AuthenticationTokenImpl implements AuthenticationToken, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String userName;

		AuthenticationTokenImpl(String userName)
		{
			this.userName = userName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.sydalia.javaperf.security.AuthenticationToken#getUserName()
		 */
		public String getUserName()
		{
			return userName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.sydalia.javaperf.security.AuthenticationToken#toExternalForm()
		 */
		public String toExternalForm()
		{
			return userName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			return userName;
		}

		/* (non-Javadoc)
		 * @see com.sydalia.javaperf.security.AuthenticationToken#getPassword()
		 */
		public String getPassword()
		{
			// No password is kept, so callers reading it from this token get null.
			return null;
		}
	}

}
