/*
 * Holds one technology code and the instances filed under it, in the order they were added.
 * getTechnology renders the code and its localized name as one XML row, and getInstances renders
 * the instances as a rowset sorted by INSTANCE_NAME.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.parameters.list.ObjectWithParametersFieldGetter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.collection.ListElementCompare;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Element;

public class Technology 
{
    private TechnologyCode    m_code;
    /**
     * Kept in insertion order; only getInstances sorts, and it sorts a copy.
     */
    private LinkedList<I3Instance> m_instances = new LinkedList<I3Instance>();
    
    public Technology(TechnologyCode technologyCode)  throws PssInternalException
    {
        m_code = technologyCode;
    }
    
    public void add(I3Instance instance)
    {   
        m_instances.add(instance);
    }

    /**
     * Produces one row carrying the code and its resource text in the given language, for the
     * rowset built by Technologies.
     */
    public Element getTechnology(UiLanguage uiLanguage) throws PssInternalException
    {
        Element technology = new Element("row");
        
        technology.addContent(new Element("TECHNOLOGY_CODE").setText(m_code.getCode()));
        technology.addContent(new Element("TECHNOLOGY_NAME").setText(m_code.getResourceText(uiLanguage)));
        
        return technology;
    }

    /**
     * Reads the TECHNOLOGY_CODE child of a request; JDOM returns null when the child is absent.
     */
    public static String getTechnologyCode(Element request)
    {
        return request.getChildText("TECHNOLOGY_CODE");
    }

    /**
     * Sorts a separate copy, so m_instances keeps its insertion order; each instance then becomes
     * one row element.
     */
    public Element getInstances(UiLanguage uiLanguage) throws PssInternalException
    {
        Element technology = new Element("rowset");
        
        LinkedList<I3Instance> sorted = new LinkedList<I3Instance>();
        
        sorted.addAll(m_instances);
        
        ListElementCompare<I3Instance> comparator = new 
       ListElementCompare<I3Instance>(new ObjectWithParametersFieldGetter(null),
                                      "INSTANCE_NAME",
                                      true,
                                      false);
        
        Collections.sort(sorted, comparator);
        
        for (I3Instance instance : sorted)
            technology.addContent(instance.toXml("row"));
        
        return technology;
        
    }
}
