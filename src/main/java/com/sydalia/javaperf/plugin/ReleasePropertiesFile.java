package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.PropertyFileBasedPersistentObject;

import java.io.File;

/**
 * The <code>ReleasePropertiesFile</code> class provides access to the release
 * properties.
 */
public class ReleasePropertiesFile extends PropertyFileBasedPersistentObject
{
   /**
    * Creates a new instance of this class.
    * 
    * @param home
    *           the properties file.
    */
   public ReleasePropertiesFile(File home)
   {
      // Takes the properties file itself, despite the parameter name.
      super(home);
   }


}
