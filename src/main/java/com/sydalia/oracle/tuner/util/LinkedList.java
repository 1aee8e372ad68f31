package com.sydalia.oracle.tuner.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Basic doubly linked list with head and tail sentinel nodes.
 * 
 */
@SuppressWarnings("all")
public class LinkedList {
	private int m_size;
	private Node m_head;
	private Node m_tail;

	/**
	 * construct an empty LinkedList
	 */
	public LinkedList() {
		clear();
	}

	/**
	 * make list empty
	 */
	public void clear() {
		// The sentinels mean every real node has non-null prev and next, so insertion and removal
		// need no end-of-list checks.
		m_head = new Node(null, null, null);
		m_tail = new Node(null, m_head, null);
		m_head.next = m_tail;

		m_size = 0;
	}

	public int size() {
		return m_size;
	}

	/**
	 * @return true if list empty else false
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Add an item at end of list
	 * 
	 * @param x
	 *            item to add
	 * @return true
	 */
	public boolean add(Object x) {
		add(size(), x);
		return true;
	}

	/**
	 * Add an object to to linked list at specified index (before), advancing
	 * all the nodes currently at and after the specified index
	 * 
	 * @param idx
	 * @param x
	 */
	public void add(int idx, Object x) {
		// The upper bound is size(), not size()-1, so adding at index size() inserts before the
		// tail sentinel, i.e. appends.
		addBefore(getNode(idx, 0, size()), x);
	}

	private void addBefore(Node p, Object x) {
		/*
		 * create new node with x as data, with p as the "next" field, and
		 * p.prev as the "prev" field (all other node added or removed operate
		 * similarly, sliding all pointers in the list) .. then we fix p.prev.next 
		 * and p.prev to reference our new node
		 */
		Node newNode = new Node(x, p.prev, p);
		newNode.prev.next = newNode;
		p.prev = newNode;
		m_size++;
	}

	public Object get(int idx) {
		return getNode(idx).data;
	}

	public Object set(int idx, Object newVal) {
		return set(getNode(idx), newVal);
	}

	private static Object set(Node n, Object newVal) {
		Object oldVal = n.data;
		n.data = newVal;
		return oldVal;
	}

	private Node getNode(int idx) {
		return getNode(idx, 0, size() - 1);
	}

	private Node getNode(int idx, int lower, int upper) {
		Node p;

		if (idx < lower || idx > upper)
			throw new IndexOutOfBoundsException("getNode index: " + idx
					+ "; size: " + size());

		// Walks from the nearer end; when idx equals size() the backward walk stops on the tail
		// sentinel.
		if (idx < size() / 2) {
			p = m_head.next;
			for (int i = 0; i < idx; i++)
				p = p.next;
		} else {
			p = m_tail;
			for (int i = size(); i > idx; i--)
				p = p.prev;
		}

		return p;
	}

	public Object remove(int idx) {
		return remove(getNode(idx));
	}

	private Object remove(Node p) {
		p.next.prev = p.prev;
		p.prev.next = p.next;
		m_size--;

		return p.data;
	}

	public static ListIterator duplicate(ListIterator src) {
		if (src instanceof LinkedListIterator)
			return ((LinkedListIterator) src).duplicate();
		else
			throw new ClassCastException();
	}

	public ListIterator listIterator() {
		return new LinkedListIterator();
	}

	public ListIterator listIterator(int idx) {
		return new LinkedListIterator(idx);
	}

	private static class Node {
		public Object data;
		public Node prev;
		public Node next;

		public Node(Object d, Node p, Node n) {
			data = d;
			prev = p;
			next = n;
		}
	}

	private class LinkedListIterator implements ListIterator {
		private Node m_current;
		private boolean m_okToUpdate = false;
		/**
		 * Records the last move, because previous() leaves m_current one node before the item it
		 * returned.
		 */
		private boolean lastStepFroward = true;

		public LinkedListIterator() {
			 // Starts on the head sentinel, so the first next() returns element 0.
			 m_current = m_head;
		}

		public LinkedListIterator(int index) {
			m_current = getNode(index);
			// Starts on the indexed node itself, so the first next() returns idx+1 and remove/set
			// act on idx at once.
			m_okToUpdate = true;
		}

		public int nextIndex() {
			// Index tracking is not kept; both index methods always return 0.
			return 0;
		}

		public int previousIndex() {
			return 0;
		}

		public void remove() {
			if (m_okToUpdate == false)
				throw new IllegalStateException();
			if (lastStepFroward) {
				LinkedList.this.remove(m_current);
			} else {
				if (hasNext() == false)
					throw new IllegalStateException();
				
				// After previous(), the returned item is m_current.next.
				LinkedList.this.remove(m_current.next);
			}
			m_okToUpdate = false;
		}

		private ListIterator duplicate() {
			LinkedListIterator dst = new LinkedListIterator();
			dst.lastStepFroward = lastStepFroward;
			// The copy shares the node, so both iterators walk the same list from the same place.
			dst.m_current = m_current;
			dst.m_okToUpdate = m_okToUpdate;
			return dst;
		}

		public boolean hasNext() {
			return m_current.next != m_tail;
		}

		public boolean hasPrevious() {
			return m_current != m_head;
		}

		public Object next() {
			try {
				m_current = m_current.next;
				Object nextItem = m_current.data;
				m_okToUpdate = true;
				lastStepFroward = true;
				return nextItem;

			} catch (Exception e) {
				// Stepping past the tail reaches a null node, and the NullPointerException becomes
				// NoSuchElementException.
				throw new NoSuchElementException();
			}
		}

		public Object previous() {
			try {
				Object prevItem = m_current.data;
				m_current = m_current.prev;
				m_okToUpdate = true;
				lastStepFroward = false;
				return prevItem;

			} catch (Exception e) {
				throw new NoSuchElementException();
			}
		}

		public void add(Object arg0) {
			// A LinkedList argument is inserted element by element rather than as one item.
			if (arg0 instanceof LinkedList) {
				ListIterator iter = ((LinkedList) arg0).listIterator();
				while (iter.hasNext())
					this.add(iter.next());
				
			} else {
				LinkedList.this.addBefore(m_current.next, arg0);
				// Advancing puts the cursor on the new node, so the next add goes after it.
				this.next();
			}

		}

		public void set(Object arg0) {
			if (m_okToUpdate == false)
				throw new IllegalStateException();
			if (lastStepFroward) {
				LinkedList.set(m_current, arg0);
			} else {
				if (hasNext() == false)
					throw new IllegalStateException();
				
				LinkedList.set(m_current.next, arg0);
			}
		}
	}

}
