package com.sydalia.ifweb.upgrade.updates.focal;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

/**
 * Holds a "data-patterns" tree whose children are named by data type, each with a "methods" list
 * of "method" elements that carry a "name" and a "patterns" list.
 */
public class PatternsConfig
{
  private Element      m_pattenrsConfig;
  
  /**
   * Wraps the data-patterns configuration, creating an empty one if none is given.
   * @param initialPattenrsConfig
   */
  public PatternsConfig( Element initialPattenrsConfig)
  {
    m_pattenrsConfig = initialPattenrsConfig;
    // A null input yields an empty root, so later adds always have an element to write into.
    if( m_pattenrsConfig == null ) {
      m_pattenrsConfig = new Element("data-patterns");
    }
  }
  
  /**
   * @return m_pattenrsConfig
   */
  public Element getPattenrsConfig()
  {
    return m_pattenrsConfig;
  }
  
  /**
   * add datatype element.
   * @param type
   */
  public void addType(Element type)
  {
    m_pattenrsConfig.addContent(type);
  }
  
  /**
   * Add method pattern.
   * @param typeName
   * @param method
   */
  public void addMethod(String typeName, Element method)
  {
    // Assumes the type already exists; a missing type or "methods" child throws a
    // NullPointerException.
    Element typeElm = m_pattenrsConfig.getChild(typeName);
    Element methodsElm = typeElm.getChild("methods");
    methodsElm.addContent(method);
  }
  
  /**
   * add pattern to existing configuration if not exists
   * All the Treatment assumes that the type and method exists
   * @param type
   * @param method
   * @param pattern
   */
  public void addPatternIfNotExists( String type, String method, Element pattern)
  {
    // getMethod returns null for an unknown method, and the next line would then throw.
    Element methodConf = getMethod( type, method );
    Element parrtrnsConf = methodConf.getChild("patterns");
    
    // Duplicates are detected by pattern text alone; attributes and children are not compared.
    if( !isPatternExists(parrtrnsConf, pattern) ) {
      // A clone is added because a JDOM element can have only one parent, and the caller's element
      // may still be attached elsewhere.
      Element newPattern = (Element)pattern.clone();
      parrtrnsConf.addContent(newPattern);
    }
  }
  
  /**
   * @param type
   * @return the datatype configuration
   */
  public Element getType(String type)
  {
    return m_pattenrsConfig.getChild(type);
  }

  /**
   * @param type
   * @param methodName
   * @return get method pattern
   */
  public Element getMethod( String type, String methodName )
  {
    Element methodsConf = m_pattenrsConfig.getChild(type).getChild("methods");
    List<Element> methods = XmlUtility.getChildren(methodsConf, "method");
    
    for( Element method : methods ) {
      Element name = method.getChild("name");
      // The first method whose name text matches exactly is returned; later duplicates are
      // ignored.
      if( name.getText().equals(methodName) ) {
        return method;
      }
      
    }
    return null;
  }

  private boolean isPatternExists(Element patterns, Element pattern)
  {
    List<Element> patternsConf = XmlUtility.getChildren(patterns, "pattern");
    
    for( Element patternConf : patternsConf ) {
      if( patternConf.getText().equals(pattern.getText())) {
        return true;
      }
    }
    
    return false;
  }
}
