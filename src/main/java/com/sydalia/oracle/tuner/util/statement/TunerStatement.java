/*
 * Holds one statement definition read from an XML element: its name and type attributes and the
 * text of its text child, all fixed at construction.
 */
package com.sydalia.oracle.tuner.util.statement;

import java.util.Locale;

import org.jdom.Element;

public class TunerStatement
{

    public static final String TYPE_STATEMENT          = "STATEMENT";
    public static final String TYPE_PREPARED_STATEMENT = "PREPARED";
    public static final String TYPE_CALLABLE_STATEMENT = "CALLABLE";

    private static final String STATEMENT_NAME = "name";
    private static final String STATEMENT_TEXT = "text";
    private static final String STATEMENT_TYPE = "type";

    private String m_statementName;
    private String m_statementText;
    private String m_statementType;

    public TunerStatement(Element statement)
    {

        m_statementName = statement.getAttributeValue(STATEMENT_NAME);
        // Upper-casing with an English locale lets the type compare against the TYPE_ constants
        // whatever the input case or default locale; a missing type attribute makes this throw
        // NullPointerException.
        m_statementType = statement.getAttributeValue(STATEMENT_TYPE).toUpperCase(Locale.ENGLISH);
        m_statementText = statement.getChildText(STATEMENT_TEXT);

    }

    public String getStatementName()
    {
        return m_statementName;
    }

    public String getStatementText()
    {
        return m_statementText;
    }

    public String getStatementType()
    {
        return m_statementType;
    }

}
