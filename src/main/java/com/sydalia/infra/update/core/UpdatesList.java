/*
 * Linked list of updates whose toString uses the EnhancedList nice string.
 */
package com.sydalia.infra.update.core;

import com.sydalia.shared.util.collection.EnhancedList;

import java.util.LinkedList;

public class UpdatesList extends LinkedList<Update>
{
	public String toString()
	{
		return new EnhancedList<Update>( this ).toNiceString() ;
	}
}
