package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps data about an error occurred in I3.
 */
public class I3Error
{
    private String m_errorCode;
    private String m_description;
    /**
     * May be null until the first addErrorParam call, so readers of getErrorParams must handle
     * null.
     */
    private Map<String /* param name */, String /* param value */> m_errorParams;
    private ADException m_exception;

    /**
     * 
     * @param errorCode
     * @param description
     * @param params
     */
    public I3Error(String errorCode, String description, Map<String, String> params)
    {
        this(errorCode, description, params, null);
    }

    /**
     * The params map is stored as given, not copied, so later changes by the caller show up here.
     */
    public I3Error(String errorCode, String description, Map<String, String> params, ADException exception)
    {
        m_errorCode = errorCode;
        m_description = description;
        m_errorParams = params;
        m_exception = exception;
    }

    /**
     * Getter for the error code.
     * 
     * @return Error code.
     */
    public String getErrorCode()
    {
        return m_errorCode;
    }

    /**
     * Getter for the error description.
     * 
     * @return The error description.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Getter for the errors params.
     * 
     * @return The errors params.
     */
    public Map<String, String> getErrorParams()
    {
        return m_errorParams;
    }

    /**
     * Getter for the exception.
     * 
     * @return The exception.
     */
    public ADException getException()
    {
        return m_exception;
    }

    /**
     * Add an error parameter.
     * 
     * @param paramName
     *            The error parameter name.
     * @param paramValue
     *            The error parameter value.
     */
    public void addErrorParam(String paramName, String paramValue)
    {
        // The map is created lazily, so an error built with null params can still collect
        // parameters.
        if (m_errorParams == null)
        {
            m_errorParams = new HashMap<String, String>();
        }
        m_errorParams.put(paramName, paramValue);
    }

    /**
     * The parameters are not part of this text; only the code, the description and the exception
     * message appear.
     */
    public String toString()
    {
        String rc = "Error code:" + m_errorCode + " Description:" + m_description;

        if (m_exception != null)
        {
            rc += " exception:" + m_exception.getMessage();
        }

        return rc;
    }
}
