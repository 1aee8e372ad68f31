/*
 * Holds LruDataNode objects keyed by hash, with a chain from m_oldest to m_youngest in the order
 * they were added. add moves an existing hash to the young end. It first evicts from the old end
 * until the map is below capacity, then appends. clean drops nodes from the old end while they are
 * older than maxAge. The public mutators and contains synchronize on the queue; toString does not.
 */
package com.sydalia.infra.sts.core.collector.lru;

import java.util.HashMap;

/**
 * This class is a queue that works on Least-Recently-Used representation
 * algorithm
 */
public class LruDataQueue
{
    private HashMap<Long, LruDataNode> m_data;
    private int m_maxSize;

    private LruDataNode m_oldest;
    private LruDataNode m_youngest;

    public LruDataQueue(int allowedMemorySizeMB)
    {
        m_data = new HashMap<Long, LruDataNode>();
        // Assumes 32 bytes per node and caps the result at Integer.MAX_VALUE. For example, 1 MB
        // gives 1048576 / 32 = 32768 nodes. With 0 MB the eviction loop empties the map, so the
        // queue still keeps the one node just added.
        m_maxSize = (int) Math.min(Integer.MAX_VALUE, ((long) allowedMemorySizeMB * 1024 * 1024) / 32);
    }

    public synchronized boolean contains(long hash)
    {
        return m_data.containsKey(hash);
    }

    public synchronized void add(LruDataNode data)
    {
        if (m_data.isEmpty())
        {
            m_oldest = data;
            m_youngest = data;
        }

        // in case the object already exists
        remove(data.getHash());

        while (!m_data.isEmpty() && m_data.size() >= m_maxSize)
        {
            removeOldest();
        }

        // When the queue was empty, m_youngest is already the new node. setYounger then ignores
        // the self-link, so no cycle forms.
        if (m_youngest != null)
        {
            m_youngest.setYounger(data);
        }
        m_youngest = data;

        if (m_oldest == null)
        {
            m_oldest = data;
        }
        m_data.put(data.getHash(), data);
    }

    private void removeOldest()
    {
        if (m_oldest == null)
        {
            return;
        }
        remove(m_oldest.getHash());
    }

    private void remove(long hash)
    {
        LruDataNode data = m_data.get(hash);
        if (data == null)
        {
            return;
        }
        // The end pointers must move to the neighbours before disconnect clears this node's links;
        // after that call the neighbours are no longer reachable.
        if (m_youngest != null && data.equals(m_youngest))
        {
            m_youngest = data.getOlder();
        }
        if (m_oldest != null && data.equals(m_oldest))
        {
            m_oldest = data.getYounger();
        }
        data.disconnect();
        m_data.remove(hash);
    }

    public synchronized void clean(long maxAge)
    {
        // Stops at the first oldest node that is young enough. For example, with maxAge 5000, a
        // node stamped 6000 ms ago is removed. Re-added nodes keep their original stamp.
        while (m_oldest != null && System.currentTimeMillis() - m_oldest.getTimestamp() > maxAge)
        {
            remove(m_oldest.getHash());
        }
    }

    public String toString()
    {
        String queue = "LruDataQueue { ";

        for (LruDataNode data : m_data.values())
        {
            queue += data + ",";
        }

        // Drops the trailing comma. When the map is empty there is no comma, and only the closing
        // brace is added.
        int index = queue.lastIndexOf(",");
        if (index > -1)
        {
            queue = queue.substring(0, queue.lastIndexOf(",")) + "}";
        }
        else
        {
            queue += "}";
        }

        return queue;
    }
}
