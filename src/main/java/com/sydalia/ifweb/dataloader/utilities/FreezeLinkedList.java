package com.sydalia.ifweb.dataloader.utilities;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A LinkedList whose list iterators can remember a position (freezePos) and later return to it
 * (unFreezePos). The merging logic scans ahead from a frozen position for each URL record and then
 * goes back to it, so the next scan does not have to restart at the head of the list.
 */
public class FreezeLinkedList<E> extends LinkedList<E>
{
	private static final long serialVersionUID = 1L;

	public FreezeLinkedList()
	{
	}

	/**
	 * listIterator() and iterator() also come through here, so every iterator of this list is a
	 * ListItr.
	 */
	public ListIterator<E> listIterator(int index)
	{
		return new ListItr(super.listIterator(index));
	}

	/**
	 * List iterator that can freeze its position. Elements removed through this iterator after
	 * the frozen position are allowed; the frozen position then still points at the same element.
	 */
	public class ListItr implements ListIterator<E>
	{
		private ListIterator<E> iter;
		private int frozenIndex = -1;

		ListItr(ListIterator<E> iter)
		{
			this.iter = iter;
		}

		/**
		 * Remembers the current position, that is the element the next call to next() returns.
		 */
		public void freezePos()
		{
			frozenIndex = iter.nextIndex();
		}

		/**
		 * Moves back (or forward) to the position remembered by freezePos. Without a frozen
		 * position the iterator stays where it is.
		 */
		public void unFreezePos()
		{
			if (frozenIndex < 0)
			{
				return;
			}
			while (iter.nextIndex() > frozenIndex)
			{
				iter.previous();
			}
			while (iter.nextIndex() < frozenIndex && iter.hasNext())
			{
				iter.next();
			}
			frozenIndex = -1;
		}

		public boolean hasNext()
		{
			return iter.hasNext();
		}

		public E next()
		{
			return iter.next();
		}

		public boolean hasPrevious()
		{
			return iter.hasPrevious();
		}

		public E previous()
		{
			return iter.previous();
		}

		public int nextIndex()
		{
			return iter.nextIndex();
		}

		public int previousIndex()
		{
			return iter.previousIndex();
		}

		public void remove()
		{
			iter.remove();
		}

		public void set(E e)
		{
			iter.set(e);
		}

		public void add(E e)
		{
			iter.add(e);
		}
	}
}
