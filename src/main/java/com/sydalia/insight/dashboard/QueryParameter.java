/*
 * Holds a parameter name and reads a value as the plain text of a given JDOM element; the name
 * plays no part in that lookup.
 */
package com.sydalia.insight.dashboard;

import org.jdom.Element;

public class QueryParameter {
    private String name;

    public QueryParameter() {
    }

    public QueryParameter(String aName) {
        name = aName;
    }

    public String getName() {
        return name;
    }

    public String getValue(Element anElement) {
        return anElement.getText();
    }

    @Override
    public String toString() {
        return "QueryParameter: name=" + name;
    }
}
