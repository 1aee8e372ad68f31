/*
 * Keeps a Properties table loaded from one fixed file and reloads it lazily. getProperty answers
 * from the table and, only on a miss, calls load(), which reloads if the file's timestamp changed,
 * then looks again.
 */
package com.sydalia.javaperf.plugin.lib.persistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFileBasedPersistentObject extends FileBasedPersistentObject
{
   protected final File file;

   protected PropertyFileBasedPersistentObject(File file)
   {
      this.file = file;
   }

   protected File getFile() throws PersistenceException {
      return file;
   }

   protected void load(File file) throws PersistenceException {
      // Cleared first so keys removed from the file, or a deleted file loaded as empty, leave no
      // stale values.
      properties.clear();
      super.load(file);
   }

   protected void load(File file, InputStream in) throws IOException {
      // Properties.load reads the raw stream as ISO 8859-1, bypassing the parent's Reader step.
      properties.load(in);
   }

   public String getProperty(String name) {
      String returnString = properties.getProperty(name);
      if ( returnString == null ) {
         load();
         returnString = properties.getProperty(name);
      }
      return returnString;
   }

   protected final Properties properties = new Properties();

}
