/*
 * Declares the accessors shared by records that carry a URL: client IP as a long, start time and
 * period, SLA and location IDs, the URL text with its domain and protocol, and its parsed parts.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;

public interface URLRecordInterface {
	long getClientIP();
	void setClientIP(long clientIP);
	long getStartTime();
	void setStartTime(long startTime);
	long getPeriod();

	void setSLAID(int nSLAID);
	
	void setLocationID(int nLocationID);
	void setCountryID(int nCountryID);
	void setStateID(int nStateID);
	void setCityID(int nCityID);
	String getURLAndParams();
	String getDomainName();
	String getProtocol();
	
	void setUrlParts(URLParts urlParts);
	
}
