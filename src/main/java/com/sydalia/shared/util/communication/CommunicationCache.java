/*
 * Static entry points that clear cached data: the communication cache through a CacheUpdate
 * refresh, and the crypt stream cache through CryptStreamFactory.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.shared.util.exception.PssInternalException;

public class CommunicationCache {

	public static void clearCache() throws PssInternalException {
		new CacheUpdate().refreshCommunication();
	}

	public static void clearCryptCache() throws PssInternalException {
		CryptStreamFactory.clearCache();
	}
}
