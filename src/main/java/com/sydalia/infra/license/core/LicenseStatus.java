package com.sydalia.infra.license.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.text.ParseException;

/**
* This class represents the status of a license.
*/
public class LicenseStatus 
{
    // expiration warning - two weeks before expiration
    private static final long EXPIRATION_WARNING_RANGE = 14 * 24 * 60 * 60 * 1000;

    /**
     * status indicators.
     */
    public static final String INDICATION_EXPIRED = "E";
    /**
     * The valid indicator is private. Callers only see "E", "N_L", or a day count for licenses
     * close to expiry.
     */
    private static final String INDICATION_VALID = "V";
    public static final String INDICATION_NOT_LICENSED = "N_L";

    private static final String RES_STATUS_LICENSED = "11251";
    private static final String RES_STATUS_NOT_LICENSED = "11252";
    private static final String RES_STATUS_EXPIRED = "11253";
    private static final String RES_STATUS_ABOUT_TO_EXPIRE = "11254";
    private static final String RES_REMAINING_VAR = "remaining";    
    /**
     * Error number used when the expiration date cannot be parsed.
     */
    private static final int RES_11276 = 11276;
    
    private String m_licenseStatus;
    private UiLanguage m_userLanguage;
    private boolean m_valid;
    private boolean m_aboutToExpire;
    private String m_statusIndicator;
    private String m_expirationDate;
    
    /**
     * Constructor.
     * @param expirationDate license expiration date
     * @param userLanguage user's language
     */
    public LicenseStatus(String expirationDate, UiLanguage userLanguage) throws PssInternalException         
    {
        m_userLanguage = userLanguage;
        m_valid = true;
        m_aboutToExpire = false;
        m_statusIndicator = "";
        m_expirationDate = expirationDate;
        // The status is fixed at construction against the clock at that moment. It is not
        // recomputed later.
        setLicenseStatus();
    }
    
    /**
     * Calculate how many days remain till the product license that this object
     * represents will expire.
     * @return the number of days to expiration, negative if already expired. The number is truncated toward zero.
     */
    public int daysToExpire() throws PssInternalException
    {
        long expirationDateMillis = expirationDateAsLong();
        long i3CurrentTime = I3Time.getTime();
        // Integer division truncates toward zero. For example, 36 hours left gives 1, and 36 hours
        // past gives -1.
        long daysToExpire = (expirationDateMillis - i3CurrentTime) / (1000 * 60 * 60 * 24);
        return new Long(daysToExpire).intValue();
    }

    /**
     * checks if a product license will expire in a certain amount of days from today
     * @param threshold amount of days to check; a negative value checks only whether the license is invalid
     * @return true if expire in the next threshold days, false otherwise.
     */
    public boolean expires(int threshold) throws PssInternalException
    {
        if (threshold < 0) 
        {
            // A negative threshold ignores days and asks only whether the status computed at
            // construction was invalid.
            return !valid();
        }
        else 
        {
            // Expired licenses have non-positive days, so they also satisfy any threshold of zero
            // or more.
            return daysToExpire() <= threshold;    
        }
    }
/**
 * Compute the license status field by comparing expiration date
 * to current date.
 */
private void setLicenseStatus() throws PssInternalException
{
    String daysToExpiration;
    
    long expirationDateMillis = expirationDateAsLong();
    long i3CurrentTime = I3Time.getTime();
    // A missing date yields -1 from expirationDateAsLong, which marks the license not licensed
    // rather than expired.
    if (expirationDateMillis < 0)
    {
        m_licenseStatus = getResource(RES_STATUS_NOT_LICENSED, null, m_userLanguage);
        m_statusIndicator = INDICATION_NOT_LICENSED;
        m_valid = false;
        return;
    }
    long timeToExpiration = expirationDateMillis-i3CurrentTime;
    // More than 14 days left counts as fully licensed. Exactly 14 days or less falls to the
    // warning branch.
    if (timeToExpiration > EXPIRATION_WARNING_RANGE)
    {
        m_licenseStatus = getResource(RES_STATUS_LICENSED, null, m_userLanguage);
        m_statusIndicator = INDICATION_VALID;
        return;
    }
    else if (timeToExpiration <= 0)
    {
        m_licenseStatus = getResource(RES_STATUS_EXPIRED, null, m_userLanguage);
        m_statusIndicator = INDICATION_EXPIRED;
        m_valid = false;
        return;
    }
    else 
    {
        // The remaining days, truncated, become both the message parameter and the status
        // indicator. For example, 3.5 days gives "3".
        daysToExpiration = Long.toString(timeToExpiration/(1000*60*60*24));
        m_licenseStatus = getResource(RES_STATUS_ABOUT_TO_EXPIRE, daysToExpiration, m_userLanguage);
        m_statusIndicator = daysToExpiration;
        m_aboutToExpire = true;
    }
}
/**
 * Translate a language independent message to a text in a given language.
 * @param resourceId identification of the message to be translated.
 * @param daysToExpiration number of days remaining to expiration - the parameter put in the message.
 * @param userLanguage the language to which the message will be translated.
 * @return the translated message.
 * @throws PssInternalException
 */
private String getResource(String resourceId, String daysToExpiration, UiLanguage userLanguage) throws PssInternalException
{
    UiMessage message;
    // Messages without a day count carry no parameters. Only the about-to-expire text fills
    // "remaining".
    if (daysToExpiration == null)
    {
        message = new UiMessage(Integer.parseInt(resourceId));
    }
    else 
    {
        Parameters messageParameters = new Parameters();
        messageParameters.setParameter(RES_REMAINING_VAR, daysToExpiration);
        message = new UiMessage(Integer.parseInt(resourceId), messageParameters);
    }
    return message.getText(userLanguage, false);
}
/**
 * @return the expiration date in milliseconds (GMT), or -1 if no date is set.
 * @throws PssInternalException if the date cannot be parsed
 */
private long expirationDateAsLong() throws PssInternalException
{
    // Null and empty are both treated as "no date".
    if (m_expirationDate == null || m_expirationDate.equals(""))
    {
        return -1;
    }
    try 
    {
        return PsDateFormat.parseGMT(m_expirationDate).getTime();
    }
    catch (ParseException e)
    {

    	InfraException licensesException = new InfraException(e,"Failed parsing license expiration date. Invalid format, date is : " + m_expirationDate);
    	licensesException.setErrorNumber(RES_11276);
    	licensesException.setParameter("date", m_expirationDate);
    	throw licensesException;            
    }
}
/**
 * @return status description.
 */
public String getLicenseStatusDescription()
{
    return m_licenseStatus;
}
/**
 * @return the m_aboutToExpire
 */
public boolean aboutToExpire()
{
    return m_aboutToExpire;
}
/**
 * @return true if the license is valid.
 */
public boolean valid()
{
    return m_valid;
}
/**
 * @return the m_statusIndicator
 */
public String getStatusIndicator()
{
    return m_statusIndicator;
}
}
