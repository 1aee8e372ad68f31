/*
 * A fixed-capacity stack of reusable items: add pushes into the next free slot, and get pops the
 * most recent item and clears its slot. Both throw when the pool is full or empty, and hasMore
 * tells whether get can succeed.
 */
package com.sydalia.end2end.shared;

public class ObjectPool<T> {
	Object[] array;
	int nextAvailableItemIndex;
	public ObjectPool(int size) {
		array = new Object[size];
		nextAvailableItemIndex = 0;
	}
	
	
	public void add(T item) {
		if(nextAvailableItemIndex >= array.length) {
			throw new RuntimeException("pool is full");
		}
		
		if(array[nextAvailableItemIndex] != null) {
			throw new RuntimeException("internal error - item is not empty");
		}
		
		array[nextAvailableItemIndex++] = item;
		
	}
	
	@SuppressWarnings("unchecked")
	public T get() {
		// On an empty pool the index is restored before throwing, so the pool stays usable.
		nextAvailableItemIndex--;
		if(nextAvailableItemIndex < 0) {
			nextAvailableItemIndex++;
			throw new RuntimeException("pool is empty");
		}
		
		if(array[nextAvailableItemIndex] == null) {
			throw new RuntimeException("internal error - item is empty");
		}
		
		T item = (T)array[nextAvailableItemIndex];
		array[nextAvailableItemIndex] = null;
		return item;		
	}
	
	public boolean hasMore() {
		return nextAvailableItemIndex > 0;
	}
}
