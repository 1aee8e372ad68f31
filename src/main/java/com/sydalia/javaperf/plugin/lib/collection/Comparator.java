/*
 * Orders two objects by the sign of the returned int, as List.sort expects.
 */
package com.sydalia.javaperf.plugin.lib.collection;

public interface Comparator
{
   int compare(Object lhs, Object rhs);
}
