package com.sydalia.api.sharedutil.utilities;

/**
 * Used to store a pair that will be used to replace a string, e.g., "&lt;" by "a&lt;b" results in "a<b" replacement.
 */
public class StringReplacementInfo
    {
    /**
     * Held as given. A null or empty pattern is not checked here; StringUtil.replace relies on it.
     */
    private String m_pattern;
    private String m_replaceBy;
    
    /**
     * default constructor.
     */
    public StringReplacementInfo()
        {
        }

    /**
     * constructor.
     * @param pattern
     * @param replaceBy
     */
    public StringReplacementInfo( String pattern, String replaceBy )
        {
        m_pattern = pattern;
        m_replaceBy = replaceBy;
        }
    
    public String getPattern()
        {
        return m_pattern;
        }

    public void setPattern( String pattern )
        {
        this.m_pattern = pattern;
        }

    public String getReplaceBy()
        {
        return m_replaceBy;
        }

    public void setReplaceBy( String replaceBy )
        {
        this.m_replaceBy = replaceBy;
        }

    }
