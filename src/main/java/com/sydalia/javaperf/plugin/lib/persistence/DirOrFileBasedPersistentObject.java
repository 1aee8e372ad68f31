/*
 * Reloads persisted state only when the backing file's modification time moves past the one last
 * loaded. Each check runs between lock and unlock hooks that do nothing here. Subclasses supply
 * getFile and the actual load(File).
 */
package com.sydalia.javaperf.plugin.lib.persistence;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;

import java.io.File;

public abstract class DirOrFileBasedPersistentObject
{
   /**
    * Modification time of the last load; zero means nothing is loaded.
    */
   private long loaded;

   protected DirOrFileBasedPersistentObject()
   {
   }

   protected void lock() throws PersistenceException {
   }
   protected void unlock() throws PersistenceException {
   }
   protected void load() throws PersistenceException {
      try {
         lock();
         File file = getFile();
         if ( file == null ) {
            if ( loaded != 0L ) {
               loaded = 0L;
               load((File) null);
            }
            return;
         }
         // File.lastModified gives 0 for a missing file, so a file that vanishes after a load
         // resets the state through load(null), and the zero time then returns early. A file
         // loaded at 1000 and now stamped 2000 reloads.
         long modified = file.lastModified();
         if ( modified == 0L && loaded != 0L ) {
            loaded = 0L;
            load((File) null);
         }
         if ( modified <= loaded )
            return;
         loaded = modified;
         load(file);
      }
      finally {
         // Runs even when load throws, so the lock hook is always released.
         unlock();
      }
   }
   protected abstract File getFile() throws PersistenceException;
   protected abstract void load(File file) throws PersistenceException;

   protected void ignored(Throwable ignored) {
      BootstrapTrace.getInstance(getClass()).log(BootstrapTraceLevel.DEBUG, "ignored", ignored);
   }
}
