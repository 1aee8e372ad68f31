/*
 * Authenticates Acegi username/password tokens by delegating to Login.performLogin. retrieveUser
 * first tries to decrypt the presented password and keeps the text as given if that fails. It then
 * wraps the name and password in a User and runs the remote login. Four login-path failures are
 * logged and rethrown as AuthenticationServiceException. additionalAuthenticationChecks accepts
 * every user, so the remote login is the only check.
 */
package com.sydalia.nuf.security;

import com.sydalia.infra.encryption.methods.EncryptionMethodI3Internal;
import com.sydalia.nuf.security.login.i3.Login;
import com.sydalia.nuf.security.login.i3.LoginException;
import com.sydalia.nuf.services.communication.i3.CommunicationServiceException;
import com.sydalia.nuf.services.requests.RequestResourceException;
import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import org.acegisecurity.AuthenticationException;
import org.acegisecurity.AuthenticationServiceException;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.dao.AbstractUserDetailsAuthenticationProvider;
import org.acegisecurity.userdetails.UserDetails;

public class DaoI3AuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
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
		// Null credentials become the empty string, so decryption and the User always receive
		// non-null text.
		String presentedPassword = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
		try {
			// On PssInternalException the password keeps its presented value, so both encrypted
			// and plain credentials reach the login.
			EncryptionMethodI3Internal decrypt = new EncryptionMethodI3Internal();
			presentedPassword = decrypt.decrypt(presentedPassword);

		} catch (PssInternalException e) {
			// error was happen during decrypt so expected user will authenticate by clear message
		}
		UserDetails user = new User(authentication.getName(), presentedPassword);
		try {
			// performLogin fills id, admin flag, offset and encrypted password into the User it is
			// given and returns that object. The lines below copy those four fields from the
			// result onto user.
			UserDetails resUser = Login.performLogin(user);
			((User) user).setUserId(((User) resUser).getUserId());
			((User) user).setIsAdmin(((User) resUser).getIsAdmin());
			((User) user).setOffset(((User) resUser).getOffset());
			((User) user).setUserEncPassword(((User) resUser).getUserEncPassword());
			// The returned User's password holds the decrypted text, or the as-presented text if
			// decryption failed.
			return user;
		} catch (PssInternalException e) {
			// Each of the four failure types is logged at FINE under the same code. Each becomes
			// an AuthenticationServiceException carrying only the original message.
			logger.log(Level.FINE, "1500005", e);
			throw new AuthenticationServiceException(e.getMessage());
		} catch (CommunicationServiceException e) {
			logger.log(Level.FINE, "1500005", e);
			throw new AuthenticationServiceException(e.getMessage());
		} catch (LoginException e) {
			logger.log(Level.FINE, "1500005", e);
			throw new AuthenticationServiceException(e.getMessage());
		} catch (RequestResourceException e) {
			logger.log(Level.FINE, "1500005", e);
			throw new AuthenticationServiceException(e.getMessage());
		}
	}
}
