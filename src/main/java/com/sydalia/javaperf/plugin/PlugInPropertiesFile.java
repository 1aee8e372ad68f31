package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.persistence.PropertyFileBasedPersistentObject;

import java.io.File;

/**
 * The <code>PlugInPropertiesFile</code> class provides access to the plug-in
 * properties.
 */
public class PlugInPropertiesFile extends PropertyFileBasedPersistentObject
{
   /**
    * Creates a new instance of this class.
    * 
    * @param home
    *           the properties file.
    */
   public PlugInPropertiesFile(File home)
   {
      // Takes the properties file itself, despite the parameter name.
      super(home);
   }

}
