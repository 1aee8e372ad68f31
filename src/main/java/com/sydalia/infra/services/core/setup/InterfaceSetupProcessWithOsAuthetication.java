package com.sydalia.infra.services.core.setup;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * A setup process of a tier whose collector may have to connect to the monitored database with an
 * operating system account (os-user, os-encrypted-password, os-domain) rather than a database
 * one.
 */
public interface InterfaceSetupProcessWithOsAuthetication
{
	/**
	 * Whether the collector connects with an operating system account.
	 */
	public boolean isOsAuthenticationRequired(boolean isSilent) throws PssInternalException;
}
