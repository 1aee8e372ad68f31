package com.sydalia.infra.parameters.complex;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * One entry (row) of a complex parameter: a set of named attributes, kept in the order they were
 * added. Setting an attribute that exists replaces its value.
 */
public class ComplexSubParameter implements Serializable {

    static final long serialVersionUID = 1L;

    private LinkedHashMap<String, ComplexParameterAttribute> m_attributes = new LinkedHashMap<String, ComplexParameterAttribute>();

    public ComplexSubParameter() {
    }

    public void addAttribute(ComplexParameterAttribute attribute) {
        m_attributes.put(attribute.getName(), attribute);
    }

    public void setAttribute(String name, String value) {
        addAttribute(new ComplexParameterAttribute(name, value));
    }

    /**
     * @return the attribute, or null when the entry has none of that name
     */
    public ComplexParameterAttribute getAttribute(String name) {
        return m_attributes.get(name);
    }

    public Collection<ComplexParameterAttribute> getAttributes() {
        return m_attributes.values();
    }

    /**
     * @return the value, or null when the attribute is missing and not mandatory
     * @throws PssInternalException
     *             if the attribute is missing and mandatory
     */
    public String getAttributeValue(String name, boolean mandatory) throws PssInternalException {
        ComplexParameterAttribute attribute = getAttribute(name);
        if(attribute == null) {
            if(mandatory)
                throw new InfraException(null, "missing attribute '" + name + "' in " + this);
            return null;
        }
        return attribute.getValue();
    }

    public Integer getAttributeValueAsInteger(String name, boolean mandatory) throws PssInternalException {
        String value = getAttributeValue(name, mandatory);
        if(value == null)
            return null;
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new InfraException(e, "attribute '" + name + "' value '" + value + "' is not a number");
        }
    }

    /**
     * Adds the attribute with an empty value when the entry has none of that name. A null name is
     * ignored.
     */
    public void addEmptyIfNotExists(String name) {
        if(name == null || m_attributes.containsKey(name))
            return;
        setAttribute(name, "");
    }

    /**
     * Removes the attributes whose names are not in $names.
     */
    public void removeUnmatchingAttributes(Collection<String> names) {
        for(Iterator<String> iterator = m_attributes.keySet().iterator(); iterator.hasNext();) {
            if(!names.contains(iterator.next()))
                iterator.remove();
        }
    }

    public int getSize() {
        return m_attributes.size();
    }

    /**
     * A copy whose attributes can be changed without changing this entry.
     */
    public ComplexSubParameter deepClone() {
        ComplexSubParameter cloned = new ComplexSubParameter();
        for(ComplexParameterAttribute attribute : m_attributes.values())
            cloned.setAttribute(attribute.getName(), attribute.getValue());
        return cloned;
    }

    /**
     * Entries are equal when they hold the same attributes with the same values, in any order.
     */
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof ComplexSubParameter))
            return false;
        return m_attributes.equals(((ComplexSubParameter) other).m_attributes);
    }

    @Override
    public int hashCode() {
        return m_attributes.hashCode();
    }

    /**
     * The flat form of the entry, e.g. "ip=1.2.3.4,port=7070".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for(ComplexParameterAttribute attribute : m_attributes.values()) {
            if(result.length() > 0)
                result.append(ComplexParameter.ATTRIBUTES_SEPARATOR);
            result.append(attribute.toString());
        }
        return result.toString();
    }
}
