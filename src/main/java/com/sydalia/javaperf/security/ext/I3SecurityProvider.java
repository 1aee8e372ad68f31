package com.sydalia.javaperf.security.ext;

import com.sydalia.javaperf.security.AuthenticationException;
import com.sydalia.javaperf.security.AuthenticationToken;
import com.sydalia.javaperf.security.ByteTool;
import com.sydalia.javaperf.security.CipherManager;
import com.sydalia.javaperf.security.CipherManagerFactory;
import com.sydalia.javaperf.security.HttpSecurityProvider;
import com.sydalia.javaperf.security.I3AuthenticatorSecurityProvider;
import com.sydalia.javaperf.security.NullSecurityProviderFactory;
import com.sydalia.javaperf.security.Security;
import com.sydalia.javaperf.security.SecurityException;
import com.sydalia.javaperf.security.conf.SecurityConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <code>HttpSecurityProvider</code> loaded by the <code>TomcatSecurityProviderFactory</code>:
 * users are authenticated against i3 FocalPoint, and the token handed to the browser in the
 * authentication cookie is the user name, password and login time, encrypted by the cipher manager
 * of the security configuration, so that only this provider can make or read it.
 */
public class I3SecurityProvider implements HttpSecurityProvider
{
	private static final String COOKIE_NAME = "com.sydalia.javaperf.security.AuthenticationToken";

	/**
	 * Login page used when the security configuration names none.
	 */
	private static final String DEFAULT_LOGIN_REDIRECT = "/indepthj2ee/login.jsp";

	private static final I3SecurityProvider instance = new I3SecurityProvider();

	/**
	 * Created on first use from the internal pass phrase of the security configuration.
	 */
	private CipherManager cipherManager = null;

	/**
	 * Called by name through the J2EEClassLoader.
	 */
	public static I3SecurityProvider getInstance()
	{
		return instance;
	}

	private I3SecurityProvider()
	{
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Methods from HttpSecurityProvider
	//////////////////////////////////////////////////////////////////////////////////

	public boolean requiresRedirect(HttpServletRequest request)
	{
		AuthenticationToken token = null;

		try {
			token = getAuthenticationToken(request);
		} catch(Throwable t) {
			// Expected if user is NOT logged in, or the cookie cannot be read.
		}

		return (token == null || !isAuthenticated(token) || isExpired(token));
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processAuthenticationRedirect(HttpServletRequest request, HttpServletResponse response)
	{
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
		redirect.append(getLoginRedirect());
		redirect.append("?url=");
		redirect.append(URLEncoder.encode(original.toString()));
		try {
			response.sendRedirect(redirect.toString());
		} catch (IOException e) {
			Security.log("Failed to redirect to the login page", e);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processAuthenticationRedirect(String key, String password, HttpServletRequest request,
		HttpServletResponse response)
		throws SecurityException
	{
		String original = request.getParameter("url");
		if (original == null || !NullSecurityProviderFactory.isLocalRedirect(original, request)) {
			original = "/indepthj2ee";
		}

		// Get a token and setup cookie...
		AuthenticationToken token = authenticate(request, key, password);
		Cookie authenticationCookie = new Cookie(COOKIE_NAME, token.toExternalForm());
		authenticationCookie.setPath("/");
		response.addCookie(authenticationCookie);

		Security.debug("Redirecting user '" + token.getUserName() + "' to '" + original + "'.");
		try {
			response.sendRedirect(original);
		} catch (IOException e) {
			Security.log("Failed to redirect user '" + token.getUserName() + "' to '" + original + "'", e);
		}
		return true;
	}

	public AuthenticationToken authenticate(HttpServletRequest request, String key, String password)
		throws AuthenticationException, SecurityException
	{
		return authenticate(key, password);
	}

	/**
	 * {@inheritDoc}
	 */
	public AuthenticationToken getAuthenticationToken(HttpServletRequest request)
		throws SecurityException
	{
		AuthenticationToken token = null;
		Cookie cookies[] = request.getCookies();
		// getCookies() may return null when no cookies were sent.
		int cookieCount = cookies != null ? cookies.length : 0;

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
	// Methods from SecurityProvider
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Only tokens made by this provider, from a FocalPoint login or from a cookie it encrypted,
	 * are authenticated.
	 */
	public boolean isAuthenticated(AuthenticationToken authenticationToken)
	{
		return authenticationToken instanceof AuthenticationTokenImpl;
	}

	public boolean isExpired(AuthenticationToken authenticationToken)
	{
		// As in the null provider, a token of this provider doesn't expire.
		return !(authenticationToken instanceof AuthenticationTokenImpl);
	}

	public String getAuthenticationKey(AuthenticationToken token)
		throws SecurityException
	{
		return token.toExternalForm();
	}

	/**
	 * Authenticates the user against i3 FocalPoint.
	 */
	public AuthenticationToken authenticate(String userId, String password)
		throws AuthenticationException, SecurityException
	{
		AuthenticationToken i3Token = I3AuthenticatorSecurityProvider.getInstance().authenticate(userId, password);
		AuthenticationTokenImpl token = new AuthenticationTokenImpl(i3Token.getUserName(), password,
			System.currentTimeMillis());
		token.externalForm = encrypt(token);
		return token;
	}

	/**
	 * Turns the external form of a token back into the token.
	 */
	public AuthenticationToken getToken(String cypher)
		throws SecurityException
	{
		try {
			byte[] data = getCipherManager().decrypt(ByteTool.stringToBytes(cypher));
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			AuthenticationTokenImpl token = new AuthenticationTokenImpl(in.readUTF(), in.readUTF(), in.readLong());
			token.externalForm = cypher;
			return token;
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityException("Invalid authentication token", e); //$NON-NLS-1$
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Local implementations
	//////////////////////////////////////////////////////////////////////////////////

	private String getLoginRedirect()
	{
		SecurityConfiguration configuration = Security.getConfiguration();
		String loginRedirect = (null == configuration) ? null : configuration.getLoginRedirect();
		if (null == loginRedirect || loginRedirect.trim().length() == 0) {
			return DEFAULT_LOGIN_REDIRECT;
		}
		return loginRedirect.trim();
	}

	private synchronized CipherManager getCipherManager() throws SecurityException
	{
		if (null == cipherManager) {
			try {
				cipherManager = CipherManagerFactory.getCipherManagerFactory().getCipherManager(null);
			} catch (SecurityException e) {
				throw e;
			} catch (Exception e) {
				throw new SecurityException("Failed to create the cipher manager", e); //$NON-NLS-1$
			}
		}
		return cipherManager;
	}

	private String encrypt(AuthenticationTokenImpl token) throws SecurityException
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(token.userName);
			out.writeUTF(token.password);
			out.writeLong(token.loginTime);
			out.close();
			return ByteTool.bytesToString(getCipherManager().encrypt(bytes.toByteArray()));
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityException("Failed to encrypt the authentication token", e); //$NON-NLS-1$
		}
	}

	private static final class AuthenticationTokenImpl implements AuthenticationToken
	{
		private final String userName;
		private final String password;
		private final long loginTime;
		private String externalForm;

		AuthenticationTokenImpl(String userName, String password, long loginTime)
		{
			this.userName = userName;
			this.password = password;
			this.loginTime = loginTime;
		}

		public String getUserName()
		{
			return userName;
		}

		public String getPassword()
		{
			return password;
		}

		public String toExternalForm()
		{
			return externalForm;
		}

		@Override
		public String toString()
		{
			return userName;
		}
	}

} /* end of I3SecurityProvider class */
