/*
 * Treats a directory as the persisted source. getFile returns getDir, so the base class's
 * timestamp check watches the directory. A load lists the entry names and passes each to a
 * per-entry hook that does nothing here. Failures are wrapped as in the file-based variant.
 */
package com.sydalia.javaperf.plugin.lib.persistence;

import java.io.File;
import java.io.IOException;

public abstract class DirBasedPersistentObject extends DirOrFileBasedPersistentObject
{
   protected DirBasedPersistentObject()
   {
   }

   protected File getFile() {
      return getDir();
   }
   protected abstract File getDir();

   protected void load(File dir) throws PersistenceException {
      try {
         // list() returns null on I/O failure or for a non-directory. That case, like a null dir
         // (reset after deletion), loads nothing.
         String[] files = dir == null ? null : dir.list();
         load(dir, files);
      }
      catch ( PersistenceException cause ) {
         throw cause;
      }
      catch ( IOException cause ) {
         throw new PersistenceIOException(cause);
      }
      catch ( Throwable cause ) {
         throw new PersistenceException(cause);
      }
   }
   protected void load(File dir, String[] files) throws IOException {
      for ( int fileCount = files != null ? files.length : 0, ifile = 0 ; ifile < fileCount ; ifile++ )
         load(dir, files[ifile]);
   }
   protected void load(File dir, String file) throws IOException {
   }
}
