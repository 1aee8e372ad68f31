package com.sydalia.shared.util.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** iterates a list forward, or backward from its end */
public class EnhancedListIterator<MyType> implements Iterator<MyType>
{
	private ListIterator<MyType> m_iterator;
	private boolean m_forward;

	/**
	 * @param list the list to iterate
	 * @param forward true to iterate from the first element, false from the last one backward
	 */
	public EnhancedListIterator(List<MyType> list, boolean forward)
	{
		m_forward = forward;
		m_iterator = forward ? list.listIterator() : list.listIterator(list.size());
	}

	@Override
	public boolean hasNext()
	{
		return m_forward ? m_iterator.hasNext() : m_iterator.hasPrevious();
	}

	@Override
	public MyType next()
	{
		return m_forward ? m_iterator.next() : m_iterator.previous();
	}

	@Override
	public void remove()
	{
		m_iterator.remove();
	}
}
