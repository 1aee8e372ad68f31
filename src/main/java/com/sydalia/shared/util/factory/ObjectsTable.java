package com.sydalia.shared.util.factory;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps shared instances under string codes; unlike ClassesTable, get returns the stored object
 * itself rather than a new one.
 */
public class ObjectsTable<MyType extends Code>
{

  private HashMap<String, MyType> m_types   = new HashMap<String, MyType>();

  private MyType                  m_default = null;

  /**
   * adds an object per given code.
   * @param code code
   * @param myType the object that must be inserted to collection for the given code.
   */
  public void addTypeForAnotherCode(String code, MyType myType) throws PssInternalException
  {
    m_types.put(code, myType);
  }
  
  public void addType(MyType code) throws PssInternalException
  {
    // Key comes from the object's own code; a later object with the same code replaces it.
    m_types.put(code.getCode(), code);
  }

  public void addTypeDefault(MyType object) throws PssInternalException
  {
    m_default = object;
  }

  /**
   * returns an object that corresponds to given code, matched case-insensitively.
   * @param code code
   * @return object that corresponds to given code, or default item if code is invalid.
   * @throws PssInternalException if code is invalid and there is no default.
   */
  public MyType get(String code) throws PssInternalException
  {
    return get(code, false, true);    
  }
  
  /**
   * returns an object that corresponds to given code.
   * @param code code
   * @param caseSensitive whether the code is matched case-sensitively.
   * @param mandatory whether an invalid code with no default throws an exception.
   * @return object that corresponds to given code, or null if code is invalid and there is no default, or default item otherwice.
   * @throws PssInternalException if code is invalid, there is no default and the code is mandatory.
   */
  public MyType get(String code, boolean caseSensitive, boolean mandatory) throws PssInternalException
  {
    // Linear scan even for case-sensitive lookups. With case-insensitive matching, keys that
    // differ only by case make the result depend on HashMap order. A null code matches only a null
    // key.
    for (String existing:m_types.keySet())
    {
      if (caseSensitive ? !existing.equals(code) : !existing.equalsIgnoreCase(code))
      {
        continue;
      }
      
      // Cast is unchecked but redundant: the map already holds MyType.
      return m_types.get(existing);
    }

    // The default wins over mandatory, so with a default set get never throws.
    if (m_default != null)
    {
      return m_default;
    }
    else if (!mandatory)
    {
      return null;
    }

    String message = "value (" + code + ") is invalid. Specify one of: " + new EnhancedSet<String>(m_types.keySet()).toNiceString();
    throw new InfraException(null, message);
  }

  /**
   * returns all values added to this collection.
   * @return all values added to this collection.
   */
  public Collection<MyType> getAll()
  {
    // Returns a copy; adding to or removing from it leaves the table untouched, though the
    // elements themselves are shared. The default is not included.
    LinkedList<MyType> list = new LinkedList<MyType>();
    list.addAll(m_types.values());
    return list;
  }

}
