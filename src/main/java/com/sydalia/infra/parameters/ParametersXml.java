/*
 * Converts between jdom elements and Parameters. The produce overloads narrow down to the
 * four-argument version. It picks which element holds the parameters, turns each child element
 * into a Parameter through FactoryParameter, and stores it with Parameters.setParameter. The toXml
 * methods go the other way, writing one child element per parameter in sorted name order.
 */
package com.sydalia.infra.parameters;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.util.Iterator;

import org.jdom.Element;

public class ParametersXml
{
    public static Parameters produce(String filePath) throws PssInternalException 
    {
        Parameters parameters = produce(new XmlBuilder(filePath).getRoot());
        // Records the source file so that the no-argument saveToFile writes back to the same path.
        parameters.setFilePath(filePath);
        return parameters;
    }
    
    public static Parameters produce(Element request) throws PssInternalException 
    {
        return produce(request,false);
    }
    
    public static Parameters produce(Element request,
                                     boolean getChildOnly) throws PssInternalException 
    {
        return produce(request,
                getChildOnly,
                "parameters");
    }
    
    public static Parameters produce(Element request,
                                     boolean getChildOnly,
                                     String rootName) throws PssInternalException 
    {
        Parameters parameters = new Parameters();
        Element useXml = request;
        if(useXml == null) {
            return parameters;
        }
        Element child = request.getChild(rootName);
        // With getChildOnly true, the rootName child is used even when it is absent, so a missing
        // child yields an empty set. With false, the child is used if present; otherwise the
        // children of request itself are read as parameters.
        if(getChildOnly || child != null) {
            useXml = child;
        }
        
        if(useXml == null) {
            return parameters;
        }
        
        FactoryParameter factory = new FactoryParameter();
        Parameter parameter;
        for(Iterator<?> parametersIterator = useXml.getChildren().iterator(); parametersIterator.hasNext();) {
            Element parameterElement = (Element) parametersIterator.next();
            parameter = factory.produce(parameterElement);
            // Goes through setParameter, so each parameter is deep-cloned and a later element with
            // the same name replaces an earlier one.
            parameters.setParameter(parameter);
        }
        return parameters;
    }
    
    public static Element toXml(Parameters parameters) throws PssInternalException 
    {
        return toXml(parameters,
                "parameters",
                XmlSyntax.PARAMETERS);
    }
    
    public static Element toXml(Parameters parameters,
                                String rootName,
                                XmlSyntax xmlSyntax) throws PssInternalException 
    {
        Element xml = new Element(rootName);
        // getOrdered sorts the names, so the same set always serialises in the same element order.
        for(String name : parameters.getOrdered()) {
            Parameter parameter = parameters.getParameter(name,
                    true);
            xml.addContent(parameter.toXml(xmlSyntax));
        }
        return xml;
    }
    
    public static Element toXmlNiceFormat(Parameters parameters,
                                          String rootName) throws PssInternalException 
    {
        Element xml = new Element(rootName);
        for(String name : parameters.getOrdered()) {
            Parameter parameter = parameters.getParameter(name,
                    true);
            // Complex parameters supply their own nice-format element; every other parameter falls
            // back to the PARAMETERS syntax.
            if(parameter instanceof ComplexParameter) {
                xml.addContent(((ComplexParameter) parameter).toXmlNiceFormat());
            } else {
                xml.addContent(parameter.toXml(XmlSyntax.PARAMETERS));
            }
        }
        return xml;
    }
}
