package com.sydalia.javaperf.plugin.lib.collection;

/**
 * A List that keeps each element once: adding an element that is already
 * contained (by equals) leaves the set unchanged.
 */
public class Set extends List
{
   public Set(Class elementType) {
      super(elementType);
   }

   public Set(Collection that) {
      super(that);
   }

   /**
    * Returns false, and adds nothing, when an equal element is already contained.
    */
   public boolean add(Object element) {
      if ( contains(element) )
         return false;
      return super.add(element);
   }
}
