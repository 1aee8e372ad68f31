/*
 * Stores validated licenses as XML files under infra/licenses in the communication root folder and
 * reads them back. addLicense validates with the given time and saves only a valid license, adding
 * its creation time in epoch milliseconds. getData loads the file named by the license key and
 * returns false when the file is missing, unreadable or older than ttlDays. Otherwise it
 * revalidates the cached copy and marks the caller's LC valid if it passes. The key from setKey is
 * appended to every file name until it is changed.
 */
package com.sydalia.shared.util.license;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

/**
 *  Cache file structure:
 *  xml structure
 *  + license structure
 *  + create-date field
 *
 */
class LCCache
{
	private static final String ELEMENT_CACHE_CREATE  = "cache-create-date";
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000, multiplied by ttlDays.
	 */
	private static final long CACHE_TTL_FACTOR        = 24*60*60*1000;
	private static final String PATH_PREFIX = 
		CommunicationRootFolder.getFullPath("infra" + File.separator + "licenses" + File.separator);

	private String cacheKey;

	void setKey(String key)
	{
		cacheKey = key;
	}

	/**
	 * add to cache
	 */
	void addLicense(LC lc, long remoteTime) throws PssInternalException
	{
		lc.validate(remoteTime);
		if(!lc.isValid())
		{
			return;
		}

		Document doc = lc.toDocument();
		addCacheValidity(doc);
		saveToFile(lc.getKey(), doc);		
	}

	/**
	 * add cache fields such as the cache create date
	 */
	private void addCacheValidity(Document doc) throws PssInternalException
	{
		String today = String.valueOf((new Date()).getTime());
		Element main = doc.getRootElement();
		Element date = new Element(ELEMENT_CACHE_CREATE).setText(today);
		main.addContent(date);
	}

	/**
	 * check if cache expires
	 */
	private boolean cacheExpires(Document doc, int ttlDays) throws PssInternalException
	{
		// get the dates
		Element main = doc.getRootElement();
		String createDateStr = LCUtils.getSubElementText(main, ELEMENT_CACHE_CREATE);
		// Non-numeric text throws NumberFormatException.
		long constTime = new Long(createDateStr).longValue();
		Date createDate = new Date(constTime);
		Date today = new Date();
		// check that the created date is not corrupted
		if(createDate.after(today))
		{
			LCLogger.logFine("license cache corrupted, created in future");
			return false;
		}
		// Example: created at 0 with ttlDays 4, the entry expires at 345,600,000 ms, and any later
		// current time means it has expired.
		Date expires = new Date(createDate.getTime()+CACHE_TTL_FACTOR*ttlDays);
		// check if expires
		if(expires.before(today))
		{
			return true;
		}

		// success
		return false;
	}

	/**
	 * save document to cache
	 */
	private void saveToFile(String filename, Document doc) throws PssInternalException
	{
		try
		{
			new XmlPrinter(doc).print(getCacheName(filename));
		}
		catch(Exception e)
		{
			throw new InfraException(e, "error saving license to cache");
		}
	}

	/**
	 * get data from cache if possible and not expired
	 */
	boolean getData(LC lc, int ttlDays, long remoteTime) throws PssInternalException
	{
		Document cachedDoc = loadFromCache(lc.getKey());
		if(cachedDoc == null)
		{
			return false;
		}

		// The cached LC is a separate object; only its validity reaches lc, through setValid.
		LC cached = new LC(cachedDoc);
		// check if expires
		if(cacheExpires(cachedDoc, ttlDays))
		{
			return false;
		}

		// validate the license
		cached.validate(remoteTime);
		if(cached.isValid())
		{
			lc.setValid();
		}

		// true means a usable entry was found, even if the license in it failed validation.
		return true;
	}

	/**
	 * load from cache
	 */
	private Document loadFromCache(String filename) throws PssInternalException
	{
		try
		{
			return (new XmlBuilder(getCacheName(filename))).getDocument();
		}
		catch(PssInternalException e)
		{
			// A load failure is treated as a cache miss.
			LCLogger.logFine(e, "cache loading failed - ignoring");
			return null;
		}
	}

	private String getCacheName(String filename)
	{
		// Example: license key "P_I_F_S" with cache key "k" gives PATH_PREFIX + "P_I_F_S_k.xml".
		String name = PATH_PREFIX + filename;
		if(cacheKey != null)
		{
			name += "_" + cacheKey;
		}
		return name + ".xml";
	}
}
