package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.shared.util.OSPlatform;

import java.util.regex.Pattern;

/**
 * AD detector package info. It matches between OSPlatform and its GSVD packaged file name
 * 
 * 
 */
public class DetectorPackage
{
	/**
	 * zip file containing GSVD detector for OSPlatform
	 */
	private String m_zipFile;

	/**
	 * OSPlatform pattern for identifying the type of OSPlatform
	 */
	private Pattern m_osPlatformPattern;

	/**
	 * Constructor
	 * 
	 * @param zipFile zip file containing GSVD detector for OSPlatform
	 * 
	 * @param osPlatform AD OSPlatform
	 */
	public DetectorPackage(String zipFile, OSPlatform osPlatform)
	{
	}

	/**
	 * @return zip file containing GSVD detector for OSPlatform
	 */
	public String getZipFile()
	{
		// This field and the pattern are never assigned by the constructor, so both getters return
		// null.
		return m_zipFile;
	}

	/**
	 * @return OSPlatform pattern for identifying the type of
	 * OSPlatform
	 */
	public Pattern getOsPlatformPattern()
	{
		return m_osPlatformPattern;
	}

}
