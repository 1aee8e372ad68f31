/*
 * A read-only List over a public array and count that callers fill directly or through addUnsafe;
 * the List mutators all throw UnsupportedOperationException. Null slots count toward size() and
 * are returned by get, but isEmpty, contains, indexOf and the iterators pass over them as holes.
 * Iterators read the same backing array but fix the size when they are created.
 */
package com.sydalia.javaperf.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class UnsafeList extends AbstractList implements Serializable
{
	public UnsafeList()
	{
	}
	public UnsafeList(int capacity)
	{
		ensureCapacity(capacity);
	}
	/**
	 * The array itself is stored, and size stays 0, so none of its slots are visible until size is
	 * set.
	 */
	public UnsafeList(Object[] elements)
	{
		this.elements = elements;
	}
	public UnsafeList(Object[] elements, int size)
	{
		this.elements = elements;
		this.size = size;
	}
	public int size()
	{
		return(size);
	}
	/**
	 * True when every slot below size is null, so a list of size 3 holding only nulls counts as
	 * empty.
	 */
	public boolean isEmpty()
	{
		int index;

		for (index=0; index<size; ++index)
		{
			if (elements[index] != null)
				break;
		}

		return(index >= size);
	}
	/**
	 * A null argument gives false; indexOfNULL finds null slots instead.
	 */
	public boolean contains(Object that)
	{
		if (that == null)
			return(false);

		for (int index=0; index<size; ++index)
		{
			final Object element = elements[index];

			if (that == element || that.equals(element))
				return(true);
		}

		return(false);
	}
	public int indexOf(Object that)
	{
		if (that == null)
			return(-1);

		for (int index=0; index<size; ++index)
		{
			final Object element = elements[index];

			if (that == element || that.equals(element))
				return(index);
		}

		return(-1);
	}
	public int indexOfNULL()
	{
		for (int index=0; index<size; ++index)
			if (elements[index] == null)
				return(index);

		return(-1);
	}
	public Object get(int index)
	{
		return(elements[index]);
	}
	public Object[] toArray()
	{
		final int size = size();

		Object[] out = new Object[size];

		if (size > 0)
			System.arraycopy(elements, 0, out, 0, size);

		return(out);
	}
	/**
	 * A too-short array is replaced by a new one of the same component type; a longer one keeps
	 * its slots past size unchanged.
	 */
	public Object[] toArray(Object[] out)
	{
		final int size = size();

		if (out == null)
		{
			out = new Object[size];
		}

		else if (out.length < size)
		{
			out = (Object[])Array.newInstance(out.getClass().getComponentType(), size);
		}

		if (size > 0)
			System.arraycopy(elements, 0, out, 0, size);

		return(out);
	}
	public Iterator iterator()
	{
		return(new UnsafeIterator(0, size));
	}
	public ListIterator listIterator()
	{
		return(new UnsafeIterator(0, size));
	}
	public ListIterator listIterator(int index)
	{
		return(new UnsafeIterator(index, size));
	}
	/**
	 * Grows to exactly capacity, copying the whole old array; a request at or below the current
	 * length does nothing.
	 */
	public void ensureCapacity(int capacity)
	{
		final int length = (elements != null) ? elements.length : 0;

		if (capacity <= length)
			return;

		final Object[] nelements = new Object[capacity];

		if (length > 0)
			System.arraycopy(elements, 0, nelements, 0, length);

		elements = nelements;
	}
	/**
	 * No bounds check: the caller must make room with ensureCapacity first, since a full or null
	 * array throws.
	 */
	public void addUnsafe(Object element)
	{
		elements[size++] = element;
	}
	public void add(int index, Object element)
	{
		throw new UnsupportedOperationException();
	}
	public boolean add(Object element)
	{
		throw new UnsupportedOperationException();
	}
	public boolean addAll(Collection c)
	{
		throw new UnsupportedOperationException();
	}
	public boolean addAll(int index, Collection c)
	{
		throw new UnsupportedOperationException();
	}
	public Object set(int index, Object element)
	{
		throw new UnsupportedOperationException();
	}
	public Object remove(int index)
	{
		throw new UnsupportedOperationException();
	}
	public boolean remove(Object o)
	{
		throw new UnsupportedOperationException();
	}
	public boolean removeAll(Collection c)
	{
		throw new UnsupportedOperationException();
	}
	public boolean retainAll(Collection c)
	{
		throw new UnsupportedOperationException();
	}
	public void clear()
	{
		throw new UnsupportedOperationException();
	}
	private final class UnsafeIterator implements ListIterator
	{
		UnsafeIterator(int index, int size)
		{
			this.index = index;
			// The size is captured here, so elements added after the iterator was made are not
			// visited.
			this.size = size;
		}

		public boolean hasNext()
		{
			return(nextIndex() < size);
		}
		/**
		 * Skips null slots from index upward, returning size when none remain.
		 */
		public int nextIndex()
		{
			int nindex = index;

			for (; nindex<size; ++nindex)
				if (elements[nindex] != null)
					break;

			return(nindex);
		}
		public Object next()
		{
			final int nindex = nextIndex();

			if (nindex >= size)
				throw new NoSuchElementException();

			final Object element = elements[nindex];
			index = nindex + 1;

			return(element);
		}
		public boolean hasPrevious()
		{
			return(previousIndex() >= 0);
		}
		/**
		 * Scans back from index-1 past null slots, returning -1 when none remain.
		 */
		public int previousIndex()
		{
			int nindex = index - 1;

			// An index above size reads past the last element and can throw.
			for (; nindex>=0; --nindex)
				if (elements[nindex] != null)
					break;

			return(nindex);
		}
		public Object previous()
		{
			final int nindex = previousIndex();

			if (nindex < 0)
				throw new NoSuchElementException();

			final Object element = elements[nindex];
			index = nindex;

			return(element);
		}
		public void add(Object element)
		{
			throw new UnsupportedOperationException();
		}
		public void set(Object element)
		{
			throw new UnsupportedOperationException();
		}
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		private int index;
		private final int size;
	}
	/**
	 * Public so callers can fill slots directly; only slots below size are read.
	 */
	public Object[] elements;
	public int size;

	private static final long serialVersionUID = 1L;
}
