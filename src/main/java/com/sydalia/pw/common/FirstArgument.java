/*
 * Holds the left-hand operand of a filter predicate as a column reference, a named parameter or a
 * literal value, and renders it as a JDOM element for Predicate.toElement. Only the first setter
 * call takes effect, and toElement expects one to have been made.
 */
package com.sydalia.pw.common;

import org.jdom.Element;

public class FirstArgument {
    //
    // attributes
    //
    protected boolean m_setValue = false;
    protected String type = null;
    protected String m_columnName = null;
    protected String m_value = null;
    /**
     * Built when a setter runs, so toElement only has to wrap it.
     */
    protected Element dataElement = null;
    public static final String COLUMN = "column";
    public static final String PARAMETER = "parameter";
    public static final String VALUE = "value";

    //
    // constructor
    //
	public FirstArgument() {
	}


    //
    // public methods
    //
    /**
     * setColumn: void, columnName: String.
     */
    public void setColumn(String columnName) {
        if (!m_setValue) {
            type = COLUMN;
            m_columnName = columnName;
            dataElement = new Element(COLUMN).setAttribute("name", columnName);
            m_setValue = true;
        }
    }
    
    /**
     * setParameter: void, paramName: String.
     */
    public void setParameter(String paramName) {
        if (!m_setValue) {
            type = PARAMETER;
            m_columnName = paramName;
            dataElement = new Element(PARAMETER).setAttribute("name", paramName);
            m_setValue = true;
        }
    }

    /**
     * setValue: void, value: String.
     */
    public void setValue(String value) {
        if (!m_setValue) {
            type = VALUE;
            m_value = value;
            // Unlike the column and parameter forms, the literal goes into element text, e.g.
            // setValue("5") gives <data>5</data>.
            dataElement = new Element("data").setText(value);
            m_setValue = true;
        }
    }
    
    /**
     * toElement: => Element.
     */
    public Element toElement() {
        Element argument = new Element("first-arg").setAttribute("arg-type", type);

        argument.addContent(dataElement);
        return argument;
    }
}
