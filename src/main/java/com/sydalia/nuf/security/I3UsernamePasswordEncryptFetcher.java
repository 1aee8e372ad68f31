/*
 * Static helpers that read the authenticated User from Acegi's SecurityContextHolder. They prefix
 * its username or password with "0!~!" and return the I3Encrypt internal encryption of that text.
 * An encryption failure yields the empty string.
 */
package com.sydalia.nuf.security;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;

public class I3UsernamePasswordEncryptFetcher {

	public static String getEncryptUsername() {
		MainThread.setMainThread(true);
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Precondition: the current context is authenticated and its principal is this package's
		// User, as both providers here return.
		User user = (User) authentication.getPrincipal();
		try {
			return new I3Encrypt().encryptI3Internal("0!~!" + user.getUsername());
		} catch (PssInternalException e) {
			return "";
		}
	}

	public static String getEncryptPassword() {
		MainThread.setMainThread(true);
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		User user = (User) authentication.getPrincipal();
		try {
			// This is the password kept in User: the decrypted or as-presented text, not the
			// encrypted value sent at login.
			return new I3Encrypt().encryptI3Internal("0!~!" + user.getPassword());
		} catch (PssInternalException e) {
			return "";
		}
	}
}
