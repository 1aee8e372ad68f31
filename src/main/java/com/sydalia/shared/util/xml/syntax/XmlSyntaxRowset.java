/*
 * Renders a pair as an element named by name with value as text; rootName is unused.
 */
package com.sydalia.shared.util.xml.syntax;

import org.jdom.Element;

public class XmlSyntaxRowset extends XmlSyntax{

    @Override
    public Element toXmlInternal(String name,String value,String rootName){
        return new Element(name).setText(value);
    }
}
