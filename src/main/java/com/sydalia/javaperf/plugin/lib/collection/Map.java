package com.sydalia.javaperf.plugin.lib.collection;

import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

/**
 * A map kept as a list of entries; keys are compared with equals. Lookups are
 * linear, which suits the few keys of the plug-in loader.
 */
public class Map
{
   private final List entries = new List(Entry.class);

   public Map() {
   }

   /**
    * Returns the value stored under key, or null when there is none.
    */
   public Object get(Object key) {
      Entry entry = find(key);
      return entry != null ? entry.value : null;
   }

   /**
    * Stores value under key, replacing the value stored before; returns that previous value,
    * or null.
    */
   public Object put(Object key, Object value) {
      Entry entry = find(key);
      if ( entry == null ) {
         entries.add(new Entry(key, value));
         return null;
      }
      Object old = entry.value;
      entry.value = value;
      return old;
   }

   /**
    * The entries (Map.Entry) in the order their keys were first put.
    */
   public Collection getEntries() {
      return entries;
   }

   private Entry find(Object key) {
      for ( int i = 0 ; i < entries.size ; i++ ) {
         Entry entry = (Entry)entries.elements[i];
         if ( ObjectUtilities.equals(key, entry.key) )
            return entry;
      }
      return null;
   }

   public static final class Entry
   {
      private final Object key;
      private Object value;

      Entry(Object key, Object value) {
         this.key = key;
         this.value = value;
      }

      public Object getKey() {
         return key;
      }

      public Object getValue() {
         return value;
      }

      public String toString() {
         return key + "=" + value;
      }
   }
}
