/*
 * Declares the read-only accessors of a top-N record: its type, hash and text pairs for URL, user,
 * title, browser and platform, a color hash, and root and real-execution flags.
 */
package com.sydalia.insight.shared.stc;

public interface SmartlinkStsTopNRecord
{
	public String getRecordType();

	public String getUrlText();

	public long getURLHash();


	public long getColorHash();


	public long getAppUserHash();


	public String getAppUserText();


	public long getTitleHash();


	public String getTitleText();


	public boolean hasRealCompleteExecutions();


	public long getMultipleTitleHash();


	public String getMultipleTitleText();


	public long getBrowserHash();


	public String getBrowserText();


	public long getPlatformHash();


	public String getPlatformText();

	public boolean isRoot();

	public String getNewUrlText();

	/**
	 * Returns a boxed Long, unlike getURLHash, so an implementation can return null.
	 */
	public Long getNewURLHash();
}
