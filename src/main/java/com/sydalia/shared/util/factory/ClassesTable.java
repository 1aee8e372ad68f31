package com.sydalia.shared.util.factory;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Maps string codes to classes and creates a fresh instance on each lookup; an optional default
 * class answers for codes that are not registered.
 */
public class ClassesTable<MyType>
{

  private Hashtable<String, Class<? extends MyType>>  m_classes        = new Hashtable<String, Class<? extends MyType>>();

  private Class<? extends MyType>                     m_defaultHandler = null;

  public void addClassHandler(String code, Class<? extends MyType> handlerClass)
  {
    // A code registered again replaces the earlier class. Hashtable rejects a null code or a null
    // class with NullPointerException.
    m_classes.put(code, handlerClass);
  }

  public void addDefaultHandler(Class<? extends MyType> handlerClass)
  {
    m_defaultHandler = handlerClass;
  }

  /**
   * returns an instance of a new object for the given code, matched case-insensitively.
   * 
   * @param classCode
   *          code of item.
   * @param mandatory
   *          whether the item must exist. if an item is mandatory and not found then an exception is thrown. if an
   *          item is not mandatory and not found, null is returned. an exception will be thrown for a failed operation
   *          as well as for a missing mandatory item.
   * @return a new instance of new object.
   */
  public MyType getClassInstance(String classCode, boolean mandatory) throws PssInternalException
  {
    return getClassInstance(classCode, mandatory, false);
  }

  public Class<? extends MyType> locateClass(String classCode, boolean caseSensitive) throws PssInternalException
  {
    if (caseSensitive)
    { 
      // Exact lookup; a null code throws NullPointerException from Hashtable.
      return m_classes.get(classCode);
    }
    
    // Linear scan with the first ignore-case match winning; if two codes differ only by case,
    // which one is returned depends on Hashtable iteration order. A null code matches nothing
    // here.
    for(String code : m_classes.keySet())
    {
      if (code.equalsIgnoreCase(classCode))
      {
        return m_classes.get(code);
      }
    }
      
    return null;
  }

  /**
   * returns the class registered for the given code, or the default handler if none is registered.
   * 
   * @param classCode
   *          code of item.
   * @param mandatory
   *          whether the item must exist. if an item is mandatory and not found then an exception is thrown. if an
   *          item is not mandatory and not found, null is returned.
   * @param caseSensitive
   *          whether the code is matched case-sensitively.
   * @return the class for the given code.
   */
  public Class<? extends MyType> getRequiredClass(String classCode, boolean mandatory, boolean caseSensitive) throws PssInternalException
  {
    Class<? extends MyType> requiredClass = locateClass(classCode, caseSensitive);
    
    // can be null, or can be a pointer to a class.
    if (requiredClass == null && m_defaultHandler != null)
    {
      requiredClass = m_defaultHandler;
    }

    if (requiredClass == null)
    {
      if (mandatory)
      {
        InfraException e = new InfraException(null, "invalid value");
        e.setErrorNumber(17569); // invalid value for parameter
        // Substituted so that the error message shows "(null)" instead of failing on a null
        // parameter value.
        if (classCode == null) classCode = "(null)";
        e.setParameter("value", classCode);
        e.setParameter("list", getAllClassesCodes());
        throw e;
      }
      else
      {
        // sometimes this can be the wanted event.
        return null;
      }
    }

    return requiredClass;
  }

  /**
   * returns an instance of a new object for the given code.
   * 
   * @param classCode
   *          code of item.
   * @param mandatory
   *          whether the item must exist. if an item is mandatory and not found then an exception is thrown. if an
   *          item is not mandatory and not found, null is returned. an exception will be thrown for a failed operation
   *          as well as for a missing mandatory item.
   * @param caseSensitive
   *          whether the code is matched case-sensitively.
   * @return a new instance of new object.
   */
  public MyType getClassInstance(String classCode, boolean mandatory, boolean caseSensitive) throws PssInternalException
  {
    Class<? extends MyType> requiredClass = getRequiredClass(classCode, mandatory, caseSensitive);
    if (requiredClass == null)
    {
      return null;
    }
    return createNewInstance(requiredClass);
  }

  private MyType createNewInstance(Class<? extends MyType> requiredClass) throws PssInternalException
  {

    try
    {
      // Needs an accessible no-argument constructor; any failure, including Errors thrown from the
      // constructor, is wrapped in InfraException.
      return requiredClass.newInstance();
    }
    catch (Throwable e)
    {
      throw new InfraException(e, "failed creating new instance for (" + requiredClass.getName() + ")");
    }
  }

  /**
   * returns string that contains all registered codes, sorted and separated by " | ".
   * 
   * @return string that contains all recognized codes.
   */
  private String getAllClassesCodes()
  {
    boolean first = true;
    String allCodes = "";
    LinkedList<String> codes = new LinkedList<String>();
    // The list is sorted so the error message is stable; for example, codes b and a give "a | b".
    codes.addAll(m_classes.keySet());
    Collections.sort(codes);
    for (String code : codes)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        allCodes += " | ";
      }
      allCodes += code;
    }

    return allCodes;
  }

  public String getInstanceCode(Object object, boolean mandatory) throws PssInternalException
  {
    for(String key : m_classes.keySet())
    {
      Class<? extends MyType> checkedClass = m_classes.get(key);
      // Matches exact classes only, so a subclass instance is not found. The default handler is
      // never checked, and a null object throws NullPointerException.
      if (object.getClass().equals(checkedClass))
      {
        return key;
      }
    }
    
		if (mandatory)
    {
			throw new InfraException(null, "key for object not found "+ object);
    }

    return null;
  }

  /**
   * returns an instance per registered handler (a new one of each). useful for initialization activities.
   */
  public LinkedList<MyType> getAllHandlers() throws PssInternalException
  {
    // A set, so a class registered under several codes, or also set as the default, is created
    // only once. The order of the result is unspecified.
    HashSet<Class<? extends MyType>> classes = new HashSet<Class<? extends MyType>>();

    // collects distinct classes
    for(Class<? extends MyType> includedClass : m_classes.values())
    {
      classes.add(includedClass);
    }
    if (m_defaultHandler != null)
    {
      classes.add(m_defaultHandler);
    }

    // creates objects
    LinkedList<MyType> objects = new LinkedList<MyType>();
    for(Class<? extends MyType> addedClass : classes)
    {
      objects.add(createNewInstance(addedClass));
    }
    
    return objects;
  }
}
