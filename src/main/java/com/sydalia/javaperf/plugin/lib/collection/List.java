/*
 * Growable array list whose public elements and size fields other classes index directly, as
 * Version and VersionPattern do with parts. The backing array is created with the element type
 * through reflection, so it has that runtime component type. Storing an element of another type
 * therefore throws ArrayStoreException. ListIterator, sort and toString all read the live array
 * and size.
 */
package com.sydalia.javaperf.plugin.lib.collection;

import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

import java.lang.reflect.Array;

public class List implements Collection
{
   private final Class elementType;
   public Object[] elements;
   public int size;

   public List(Class elementType) {
      this.elementType = elementType;
   }

   public List(Class elementType, Collection that) {
      this.elementType = elementType;
      addAll(that);
   }

   public List(Collection that) {
      this.elementType = that.getElementType();
      addAll(that);
   }

   /**
    * Uses the given array itself as storage and takes the element type from its component type; a
    * null array gives an empty list of Object.
    */
   public List(Object[] elements) {
      this.elements = elements;
      this.elementType = this.elements != null ?this.elements.getClass().getComponentType() :Object.class;
      this.size = this.elements != null ?this.elements.length :0;
   }

   public List(Class elementType,Object[] elements) {
      this.elementType = elementType;
      this.elements = elements;
      this.size = this.elements != null ?this.elements.length :0;
   }

   public Class getElementType() {
      return elementType;
   }

   public Iterator iterator() {
      return new ListIterator();
   }

   public boolean contains(Object element) {
      for ( int i = 0 ; i < size ; i++ )
         if ( ObjectUtilities.equals(element, elements[i]) )
            return true;
      return false;
   }

   public boolean add(Object element) {
      int length = elements != null ? elements.length : 0;
      int nsize = size + 1;
      // Grows by exactly one slot each time and copies the old contents, so n adds from empty
      // allocate n arrays; adding to an empty list makes a length-1 array holding the element at
      // index 0.
      if ( nsize >= length ) {
         int nlength = length + 1;
         Object[] nelements = (Object[])Array.newInstance(elementType, nlength);
         if ( length > 0 )
            System.arraycopy(elements, 0, nelements, 0, length);
         this.elements = nelements;
      }
      elements[size] = element;
      size = nsize;
      return true;
   }

   public void addAll(Collection collection) {
      for ( Iterator ielement = collection.iterator() ; ielement.next() ; add(ielement.get()) );
   }

   public boolean remove(Object element) {
      int ielement;
      for ( ielement = 0 ; ielement < size ; ++ielement ) {
         Object candidate = elements[ielement];
         // Only the first match is removed, and equality here is identity or the candidate's own
         // equals rather than ObjectUtilities.
         if ( candidate == element || candidate != null && candidate.equals(element) )
            break;
      }
      if ( ielement >= size )
         return false;
      // shift the following elements down by one
      while ( ielement + 1 < size )
         elements[ielement] = elements[ielement += 1];
      size -= 1;
      return true;
   }

   public void clear() {
      // Nulls out only the used slots; the array and its length are kept for reuse.
      for ( int ielement = 0 ; ielement < size ; ielement++ )
         elements[ielement] = null;
      size = 0;
   }

   public void sort(Comparator comparator) {
      // Each pass swaps into position i any earlier element that compares greater, so after pass i
      // the first i + 1 elements are in order; this costs exactly n(n-1)/2 comparisons.
      for ( int i = 1 ; i < size ; i++ )
         for ( int ii = 0 ; ii < i ; ii++ )
            if ( comparator.compare(elements[ii], elements[i]) > 0 ) {
               Object element = elements[i];
               elements[i] = elements[ii];
               elements[ii] = element;
            }
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer("[");
      String separator = "";
      // The separator starts empty and becomes ", " after the first element, so two elements print
      // as "[a, b]".
      for ( Iterator ielement = iterator() ; ielement.next() ; separator =  ", " )
         buffer.append(separator).append(ielement.get());
      buffer.append("]");
      return buffer.toString();
   }

   private class ListIterator implements Iterator
   {
      /**
       * Starts before the first element, so next() must be called before get().
       */
      private int position = -1;

      ListIterator() {
      }

      public boolean next() {
         int nposition = position + 1;
         if ( nposition >= size )
            return false;
         position = nposition;
         return true;
      }

      public Object get() {
         return elements[position];
      }
   }
}
