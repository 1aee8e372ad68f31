package com.sydalia.shared.util.locking;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A group of named mutexes; the keys must be Comparable so lock and release can walk them in a
 * fixed order.
 */
public class SynchronizedActions<T extends Comparable<T>>
{
  private volatile HashMap<T, SynchronizedAction> m_locks = new HashMap<T, SynchronizedAction>();

  /**
   * Returns a new group holding the shared SynchronizedAction for each key, creating missing ones.
   * Equal keys always map to the same mutex, duplicate keys collapse to one, and entries are never
   * removed.
   */
  public synchronized SynchronizedActions<? extends T> getOrCreate(Collection<? extends T> keys) throws PssInternalException
  {
    SynchronizedActions<T> result = new SynchronizedActions<T>();
    for (T key : keys)
    {
      // look up an existing lock
      SynchronizedAction sync = m_locks.get(key);
      if (sync == null)
      {
        sync = new SynchronizedAction();
        m_locks.put(key, sync);
      }
      // add returned lock to results
      result.m_locks.put(key, sync);
    }
    return result;
  }

  /**
   * this is the way to create kind of sorted set.
   * when we lock the same ids in diff order in diff threads we can caus dead lock. this is a way to make this scenario impossible by internal sorting of
   * keys at the time of locking.
   * we don't want to create another list containing the actual actions. we are trying to prevent overhead. 
   * @return the sorted keys in local list.
   * @throws PssInternalException
   */
  private synchronized LinkedList<T> getSortedKeys() throws PssInternalException
  {
    LinkedList<T> sortedKeys = new LinkedList<T>();
    sortedKeys.addAll(m_locks.keySet());
    // Sorting by natural order gives every group the same acquisition order, so two groups sharing
    // keys cannot each hold one key while waiting for the other.
    Collections.sort(sortedKeys);
    return sortedKeys;
  }

  /**
   * Blocks until every key is held. If it blocks partway, the keys already taken stay held.
   */
  public void lock() throws PssInternalException
  {
    // lock all entries in sorted order
    Iterator<T> iterator = getSortedKeys().iterator();
    while (iterator.hasNext())
    {
      T key = iterator.next();
      SynchronizedAction action = m_locks.get(key);
      action.lock();
    }
  }

  public void release() throws PssInternalException
  {
    LinkedList<T> sortedKeys = getSortedKeys();
    // Starts from the end so keys are released in reverse order of acquisition.
    ListIterator<T> iterator = sortedKeys.listIterator(sortedKeys.size());
    // release in reverse order of locking
    while (iterator.hasPrevious())
    {
      T key = iterator.previous();
      SynchronizedAction action = m_locks.get(key);
      action.release();
    }
  }

}
