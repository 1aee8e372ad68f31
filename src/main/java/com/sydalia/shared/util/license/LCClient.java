package com.sydalia.shared.util.license;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

/**
 * This class is used to check license using LM or a cache file.
 *
 * usage:
 * 1. setUniqueKey - set key. (optional)
 * 2. setRemoteTime - if executed on a remote server, pass the remote time. (optional)
 * 3. Call isValid(). 
 * 
 * License will be check in the following order:
 * 1. cache (if not expired)
 * 2. LM (online), falling back to the cache within a longer grace period
 * 
 */
public class LCClient
{
	/**
	 * Cache lifetimes, in days: the normal period and the longer grace period used when LM is
	 * unreachable.
	 */
	private static final int NORMAL_CACHE_PERIOD = 4;
	private static final int GRACE_CACHE_PERIOD = 7;

	private boolean                                 valid = false;
	private LC                                      checkedLicense;
	private String                                  cacheKey = null;
	private long                                    remoteTime = 0;

	/**
	 * Static, so it is shared by all instances; getFromCache sets the key before each lookup.
	 */
	private static LCCache      cache = new LCCache();

	/**
	 * Check of a single component.
	 * Assuming server=LOCAL!
	 */
	public LCClient(String product, String installation, String feature) throws PssInternalException
	{
		checkedLicense = new LC(product, installation, feature);
	}

	public LCClient(String product, String installation, String feature, String serverName) throws PssInternalException
	{
		// A server name equal to the local name, ignoring case, is treated as the local server.
		checkedLicense = localServerCheck(serverName, product, installation, feature);
		if(checkedLicense == null)
		{
			checkedLicense = new LC(product, installation, feature, serverName);
		}
	}
	public LCClient(String product, String installation, String feature, LCServerData server) throws PssInternalException
	{
		checkedLicense = localServerCheck(server.toString(), product, installation, feature);
		if(checkedLicense == null)
		{
			checkedLicense = new LC(product, installation, feature, server);
		}
	}

	private LC localServerCheck(String serverName, String product, String installation, String feature) throws PssInternalException
	{
		if(isLocal(serverName))
		{
			return new LC(product, installation, feature);
		}
		return null;
	}

	private boolean isLocal(String serverName) throws PssInternalException
	{
		String localServerName;
		try
		{
			localServerName = new SiteConfigParms().getLocalName();
		}
		catch(CommunicationException e)
		{
			throw new InfraException(e, "cannot get local server name");
		}
		if(serverName.equalsIgnoreCase(localServerName))
		{
			return true;
		}
		return false;
	}

	/**
	 * each call can be address with a unique key. the unique key will be attached with the license parts <br>
	 * When calling setUniqueKey with different keys for each installation, there is a need to verify that
	 * the key is unique and cannot be re-used. <br>
	 */
	public void setUniqueKey(String key)
	{
		this.cacheKey = key;
	}

	public void setRemoteTime(long milisecSince1970)
	{
		remoteTime = milisecSince1970;
	}

	/**
	 * Return true|false for choosen license.
	 * Try to use from cache first and only then from the LM.
	 */
	public boolean isValid() throws PssInternalException
	{
		// try to get from cache ..valid..in valid time range
		if(getFromCache(NORMAL_CACHE_PERIOD) && valid)
		{
			return true;
		}
		// send to LM ..valid.. and try to get from cache
		sendToLM();

		return valid;
	}

	/**
	 * get response from cache only if valid (check for new expiration date).
	 */
	private boolean getFromCache(int cacheTTL) throws PssInternalException
	{
		cache.setKey(cacheKey);
		if(cache.getData(checkedLicense, cacheTTL, remoteTime))
		{
			// Mirrors the flag that cache.getData set on checkedLicense.
			valid = checkedLicense.isValid();
			return true;
		}
		return false;
	}

	/**
	 * send to lm and analyze result
	 */
	private void sendToLM() throws PssInternalException
	{
		try
		{
			// send object
			ClientData data = new ClientData(checkedLicense.toDocument());

			// get result
			ClientRequestor requestor = new ClientRequestor("in-lm", "/main");
			data = requestor.sendAndReceive(data);

			// process returned data
			Document result = data.getReturnedXml();
			// An error reply throws here, before checkedLicense is replaced.
			LCUtils.checkElementError(result.getRootElement());

			// update license fields only when returned valid
			checkedLicense = new LC(result);
		}
		catch(CommunicationException e)
		{
			// Only communication failures fall back to the cache; other exceptions propagate.
			LCLogger.logWarning(e, "1001301");
			// try the previous cached object
			if(!getFromCache(GRACE_CACHE_PERIOD))
			{
				throw new InfraException(e, "unable to get license from cache or from i3fp, see logs");
			}
			return;
		}
		// add to cache
		cache.addLicense(checkedLicense, remoteTime);
		// get from cache to get the expiration date
		getFromCache(NORMAL_CACHE_PERIOD);
	}

}
