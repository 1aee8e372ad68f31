package com.sydalia.shared.util.xml.syntax;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class XmlSyntax {
    
    /**
     * Shared stateless instances, so callers can use these singletons instead of creating new
     * ones.
     */
    public static final XmlSyntaxRowset ROWSET = new XmlSyntaxRowset();
    public static final XmlSyntaxParameters PARAMETERS = new XmlSyntaxParameters();

    /**
     * Method that creates the actual XML
     * @param name
     * @param value
     * @param rootName
     * @return
     * @throws PssInternalException 
     */
    protected abstract Element toXmlInternal(String name, String value,String rootName) throws PssInternalException; 

    /**
     * API method. A null name becomes "null" and a null value becomes empty.
     * @param name
     * @param value
     * @param rootName
     * @return
     * @throws PssInternalException
     */
    public Element toXml(String name, String value,String rootName) throws  PssInternalException{
        if (name == null){
            name = "null";
        }
        if (value == null){
            value = "";
        }
        // Subclasses may assume name and value are non-null here; rootName is passed through
        // unchanged and may still be null.
        return toXmlInternal(name,value,rootName); 
    }
}
