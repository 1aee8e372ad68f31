package com.sydalia.infra.parameters.complex;

import java.io.Serializable;

/**
 * One named value of a complex sub parameter, e.g. port=7070.
 */
public class ComplexParameterAttribute implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_name;
    private String m_value;

    /**
     * @param name
     *            attribute name
     * @param value
     *            attribute value, null is kept as an empty value
     */
    public ComplexParameterAttribute(String name, String value) {
        m_name = name;
        m_value = (value == null) ? "" : value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = (value == null) ? "" : value;
    }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof ComplexParameterAttribute))
            return false;
        ComplexParameterAttribute attribute = (ComplexParameterAttribute) other;
        return m_name.equals(attribute.m_name) && m_value.equals(attribute.m_value);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode() * 31 + m_value.hashCode();
    }

    @Override
    public String toString() {
        return m_name + ComplexParameter.VALUE_SEPARATOR + m_value;
    }
}
