/*
 * Works like the rowset syntax but first strips the configured prefix from the element name.
 */
package com.sydalia.shared.util.xml.syntax;

import org.jdom.Element;

public class XmlSyntaxRowsetRemovePerfix extends XmlSyntaxRowset{
    
    private String m_prefix;
     
    public XmlSyntaxRowsetRemovePerfix(String prefix) {
        m_prefix = prefix;
    }

    @Override
    public Element toXmlInternal(String name,String value,String rootName){
        // Cuts through the first occurrence anywhere: prefix "T_" turns "ROW_T_NAME" into "NAME";
        // other names stay unchanged.
        int strartPosition = name.indexOf(m_prefix);
        if (strartPosition != -1){
            name=name.substring(strartPosition+ m_prefix.length());
        }
        return super.toXmlInternal(name, value, rootName);
    }
}
