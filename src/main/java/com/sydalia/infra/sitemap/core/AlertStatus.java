/*
 * Maps an alert status id to an icon code and a localized tooltip. The constructor rejects any id
 * other than 0, 1 or 2 with an exception. The shared constants are built through a factory that
 * turns that failure into null. Equality is by reference because equals is not overridden, so a
 * fresh AlertStatus(1) does not equal WARNING_STATUS.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

/**
 * a wrapper for application/proxy alert status
 */

public class AlertStatus{
		
	//the status icons codes
	private static final String ICON_CODE_CRITICAL = "167";
	private static final String ICON_CODE_WARNING = "166";
	private static final String ICON_CODE_NONE = "165";

	private static final int CRITICAL_STATUS_ID = 2;	//critical
	private static final int WARNING_STATUS_ID = 1;	//warning
	private static final int NONE_STATUS_ID = 0;	//no state
	
	/**
	 * These rely on the id and icon constants above being compile-time constants. All three ids
	 * are supported, so none of these constants is null.
	 */
	public static final AlertStatus CRITICAL_STATUS = produceAlertStatus(CRITICAL_STATUS_ID);
	public static final AlertStatus WARNING_STATUS = produceAlertStatus(WARNING_STATUS_ID);
	public static final AlertStatus NONE_STATUS = produceAlertStatus(NONE_STATUS_ID);
	
	private int m_statusId;
	private String m_statusIconCode;
	
	public AlertStatus(int status) throws PssInternalException
	{
		m_statusId = status;
		m_statusIconCode = getStatusIconCode(status);
	}

	private static AlertStatus produceAlertStatus(int status) {
		
		try{
			return new AlertStatus(status);
		}catch (Exception e) {
			//unsupported status codes yield null
			return null;
		}
	}
	
	private String getStatusIconCode(int status) throws PssInternalException
	{
		switch (status) {
		case CRITICAL_STATUS_ID:
			return ICON_CODE_CRITICAL;
		case WARNING_STATUS_ID:
			return ICON_CODE_WARNING;
		case NONE_STATUS_ID:
			return ICON_CODE_NONE;
		default:
			throw new InfraException(null,"Unsupported Alet status code - "+status);
		}
	}

	
	public int getStatusId() 
	{
		return m_statusId;
	}

	public String getStatusIconCode() 
	{
		return m_statusIconCode;
	}
	
	/**
	 * Builds the message key from the id and looks it up for the given language; for example, a
	 * critical status gives the key ENVIRONMENT_ALERT_STATUS_2.
	 */
	public String getStatusToolTip(UiLanguage language) throws PssInternalException
	{
		return new UiMessageConstants(language).getConstant("ENVIRONMENT_ALERT_STATUS_"+getStatusId());
	}
	
}
