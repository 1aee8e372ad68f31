/*
 * Turns a name/value pair into an element named by rootName with both as attributes:
 * toXml("port","80","param") gives <param name="port" value="80"/>.
 */
package com.sydalia.shared.util.xml.syntax;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class XmlSyntaxParameters extends XmlSyntax{

    @Override
    public Element toXmlInternal(String name,String value,String rootName)throws  PssInternalException{
        try{
            Element parameter = new Element(rootName);
            parameter.setAttribute("name",name);
            parameter.setAttribute("value",value);
            return parameter;
        } catch(Exception e){
            // Any failure, such as JDOM rejecting rootName as an element name, is rethrown naming
            // the parameter.
            throw new InfraException(e, "failed setting value for " + name);
        }
    }
}
