/*
 * Cursor where next() advances and reports success, and get() then reads the current element.
 */
package com.sydalia.javaperf.plugin.lib.collection;

public interface Iterator
{
   boolean next();

   Object get();
}
