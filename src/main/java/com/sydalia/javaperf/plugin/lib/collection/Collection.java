/*
 * Minimal collection contract with an element type, iteration, membership and bulk add,
 * implemented by List.
 */
package com.sydalia.javaperf.plugin.lib.collection;

public interface Collection
{
   Class getElementType();

   Iterator iterator();

   boolean contains(Object element);

   boolean add(Object element);

   void addAll(Collection collection);

   void clear();
}
