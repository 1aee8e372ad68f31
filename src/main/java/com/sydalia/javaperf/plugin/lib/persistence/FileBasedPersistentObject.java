/*
 * Loads persisted state from one file by passing an input stream down a chain of overridable
 * steps. load(File) opens the stream, load(file, in) wraps it in a Reader using the platform
 * default charset, and load(file, reader) is an empty hook for subclasses. A subclass may override
 * the stream step instead and skip the Reader. Failures are rethrown as PersistenceException, with
 * I/O ones as PersistenceIOException.
 */
package com.sydalia.javaperf.plugin.lib.persistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class FileBasedPersistentObject extends DirOrFileBasedPersistentObject
{
   protected FileBasedPersistentObject()
   {
   }

   protected void load(File file) throws PersistenceException {
      InputStream in = null;
      try {
         // A null file (reset after deletion) loads as empty content.
         in = file == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(file);
         load(file, in);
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
      finally {
         // Close errors are logged through ignored rather than thrown, so they cannot replace an
         // exception already propagating from the load.
         close(in);
      }
   }
   private void close(InputStream in) {
      if ( in != null ) {
         try {
            in.close();
         }
         catch ( Throwable ignored ) {
            ignored(ignored);
         }
      }
   }
   protected void load(File file, InputStream in) throws IOException {
      Reader reader = null;
      try {
         reader = new InputStreamReader(in);
         load(file, reader);
      }
      finally {
         // Closing the reader also closes the underlying stream; the later close in load(File)
         // then acts on an already closed stream.
         close(reader);
      }
   }
   private void close(Reader reader) {
      if ( reader != null ) {
         try {
            reader.close();
         }
         catch ( Throwable ignored ) {
            ignored(ignored);
         }
      }
   }
   protected void load(File file, Reader reader) throws IOException {
   }
}
