/*
 * Lazily builds one shared logger for the retriever package, named after the running program.
 * getLogger creates it on the first call, using getIdentifier, which tries in turn the PRECISE_JVM
 * property, the main class or jar from sun.java.command, the Windows library path, and finally
 * "unknown".
 */
package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.os.LocalOsDetails;

/**
 * Provides the shared logger of the retriever package.
 */
public class RetrieverLogger
{
  private static final String PRODUCTS = "products\\";
  
  private static Logger m_log = null;

  /**
   * Gets the instance of the logger object.
   * Initialises the logger if it is not initialised.
   * 
   * @return the instance of the logger object.
   */
  public static Logger getLogger()
  {
    if (m_log == null)
    {
      String identifier = getIdentifier();
      
      String iName = "com.sydalia.shared." + identifier + ".retriever";
      // For an identifier "Main" the logger name is "com.sydalia.shared.Main.retriever".
      m_log = LogService.loadLogger(iName, null, "IN", "INBA", null, null, false, null);
    }
    return m_log;
  }
  
  private static String getIdentifier()
  {
    String jvm = System.getProperty("PRECISE_JVM");
    if (jvm != null) {
      return jvm;
    }
    String identifier = System.getProperty("sun.java.command");
    if (identifier == null)
    {
      LocalOsDetails osDetails = new LocalOsDetails();
      if (osDetails.isWindowsMachine())
      {
        String path = System.getProperty("java.library.path");
        // Requires "products\" after index 0; for "C:\x\products\abc\bin" the identifier becomes
        // "abc".
        int products = path.indexOf(PRODUCTS);
        if (products > 0)
        {
          identifier = path.substring(products + PRODUCTS.length());
          int slash = identifier.indexOf("\\");
          if (slash > 0)
          {
            identifier = identifier.substring(0, slash);
          }
        }
      }
    }
    else
    {
      // Example: " com.acme.Main arg1" trims, cuts at the space to "com.acme.Main", then keeps the
      // part after the last dot, "Main".
      identifier = identifier.trim();
      
      int space = identifier.indexOf(' ');
      if (space > 0)
      {
        identifier = identifier.substring(0, space);
      }

      int point = identifier.lastIndexOf('.');
      if (point > 0)
      {
        identifier = identifier.substring(point + 1);
      }
    }
    
    // Still null when the command property is absent and no Windows path matched.
    if (identifier == null) 
    {
      identifier = "unknown";
    }

    return identifier;
  }
  
}
