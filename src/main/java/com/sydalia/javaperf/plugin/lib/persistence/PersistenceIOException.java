/*
 * Marks a PersistenceException whose cause was an IOException raised while loading.
 */
package com.sydalia.javaperf.plugin.lib.persistence;

public class PersistenceIOException extends PersistenceException
{
   private static final long serialVersionUID = 1;

   public PersistenceIOException(Throwable cause) {
      super(cause);
   }
}
