package com.sydalia.pulse.pulseInfra.ivp;

import java.io.Serializable;

public class IVPMessageKey implements Comparable<IVPMessageKey>, Serializable
{
  private String m_name;
  private String m_subKey;
  
	public IVPMessageKey(String name)
	{
		// A null sub-key becomes NOSUBKEY, so new IVPMessageKey(n) equals new IVPMessageKey(n,
		// null).
		this(name, null);
	}
  
	public IVPMessageKey(String name, String subKey)
	{
	  m_name = name;
	  if (subKey == null)
	  {
	  	m_subKey = IVPMessage.NOSUBKEY;
	  }
	  else
	  {
	  	m_subKey = subKey;
	  }
  }
  
  /**
   * Every class which defines a field member variable should also override the method.  This is because 
   * this class overrides equals(Object) methods.
   */
  public int hashCode()
  {
      // Name and sub-key are joined before hashing, so ("ab","c") and ("a","bc") hash alike;
      // equals still tells them apart.
      String key = m_name + m_subKey.toString();
      return (key.hashCode());
  }

  /**
   * Compares to objects by name and sub key.
   */
  public boolean equals(Object other)
  {
      if (other == this)
      {
          return true;
      }
      else
      {
          // Casts without a type check, so comparing with a non-key throws ClassCastException, and
          // null throws NullPointerException instead of returning false.
          return (m_name.equals(((IVPMessageKey)other).getName()) && m_subKey.equals(((IVPMessageKey)other).getSubKey()));
      }
  }
	  
  
  /**
   * Compare method: orders by name, then by sub key.
   */
  public int compareTo(IVPMessageKey other)
  {
  	String otherName = other.getName();
  	String otherSubKey = other.getSubKey();
  	
   	// A null name throws here; order is by name first, then by sub-key, which fixes the iteration
   	// order of IVPReport.
   	int rc = m_name.compareTo(otherName);
   	if (rc == 0)
   		rc = m_subKey.compareTo(otherSubKey);
  
   	return rc;
  }
      
  public String getName()      { return(m_name);   }
  public String getSubKey()    { return(m_subKey); }
  
  public String toString()
  {
  	return "(Name=" + m_name + " : SubKey=" + m_subKey + ")";
  }
}
