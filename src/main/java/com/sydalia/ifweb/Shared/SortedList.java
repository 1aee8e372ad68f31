/*
 * Keeps elements in ascending order by the given comparator, or by natural order when none is
 * given, as long as they are added only through add. add appends directly when the new element
 * sorts after the last one; otherwise it binary-searches for the element's place.
 */
package com.sydalia.ifweb.Shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SortedList<T extends Comparable<T>> implements Serializable, Iterable<T>{
	  private static final long serialVersionUID = 9136585578756569168L;
	  
	ArrayList<T> list;
	Comparator<T> comparator = null; // natural order

	int initialCapacity = -1;

	public SortedList() {
		list = new ArrayList<T>();
	}
	
	public SortedList(int initialCapacity) {
		this.initialCapacity = initialCapacity;
		list = new ArrayList<T>(initialCapacity);
	}

	public SortedList(Comparator<T> comparator) {
		this.comparator = comparator;
		list = new ArrayList<T>();
	}
	
	public SortedList(int initialCapacity, Comparator<T> comparator) {
		this.comparator = comparator;
		this.initialCapacity = initialCapacity;
		list = new ArrayList<T>(initialCapacity);
	}
	
	public int add(T obj) {
		int cmp;
		int index = 0;
		int size = list.size();
		if (size != 0)
		{
			if (comparator != null)
			{
				cmp = comparator.compare(list.get(size - 1), obj);
			}
			else
			{
				cmp = list.get(size - 1).compareTo(obj);
			}
			
			// Example: adding 4 to [1,3,5]: 5 compares above 4, binarySearch returns -3, so the
			// index becomes 2 and the list is [1,3,4,5]. When an equal element is found, the new
			// element goes in at that element's index, ahead of it.
			if (cmp < 0) {
				index = size;
			}
			else {
				index = Collections.binarySearch(list, obj, comparator);
			}

			if (index < 0) {
				index = -index - 1;
			}
		}
		list.add(index, obj);		
		return index;
	}
	
	public int binarySearch(T obj) {
		return Collections.binarySearch(list, obj, comparator);
	}
	
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}
	
	public int size() {
		return list.size();
	}
	
	/**
	 * Matches by equals, not by the comparator.
	 */
	public boolean remove(T obj) {
		return list.remove(obj);
	}
	
	// drops the elements before toIndex
	public void removeRange(int toIndex) {
		// Copies the kept tail into a fresh list that gets the constructor's initial capacity. For
		// example, five elements with toIndex 2 keep the last three.
		ArrayList<T> newList;
		if (initialCapacity != -1) {
			newList = new ArrayList<T>(initialCapacity);
		}
		else {
			newList = new ArrayList<T>();
		}
		for(int i = toIndex, size = list.size(); i < size; ++i) {
			newList.add(list.get(i));
		}
		list = newList;
	}
	
	public boolean isEmpty() {
		return list.size() == 0;
	}
}
