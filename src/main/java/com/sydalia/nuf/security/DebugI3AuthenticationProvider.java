/*
 * Accepts any username and password without contacting a server. retrieveUser builds a User from
 * the token and fills it with fixed values: id "500", admin true, offset 0 and an empty encrypted
 * password. additionalAuthenticationChecks accepts every user, so every login here succeeds with
 * the admin flag set.
 */
package com.sydalia.nuf.security;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import org.acegisecurity.AuthenticationException;
import org.acegisecurity.AuthenticationServiceException;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.dao.AbstractUserDetailsAuthenticationProvider;
import org.acegisecurity.userdetails.UserDetails;

public class DebugI3AuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

	private static Logger logger = UxLogger.getLogger();

	// ~ Methods
	// ========================================================================================================

	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {
		// no additional checks are performed
		return;
	}

	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {
		// The password is stored as presented, with no decryption step; null credentials become
		// the empty string.
		String presentedPassword = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
		try {
			UserDetails user = new User(authentication.getName(), presentedPassword);
			String userId = "500";
			Boolean isAdmin = true;
			Number offset = 0;
			String userEncPassword = "";
			((User) user).setUserId(userId);
			((User) user).setIsAdmin(isAdmin);
			((User) user).setOffset(offset);
			((User) user).setUserEncPassword(userEncPassword);
			return user;
		} catch (Exception e) {
			// Any exception while building the user is logged at FINE and rethrown as
			// AuthenticationServiceException with its message.
			logger.log(Level.FINE, "1500005", e); 
			throw new AuthenticationServiceException(e.getMessage());
		} 
	}
}
