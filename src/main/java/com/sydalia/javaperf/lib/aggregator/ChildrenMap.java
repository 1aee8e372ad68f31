/*
 * Typed wrapper around a synchronized HashMap from ClassMethod to a child PerformanceTreeNode.
 * Each single call is synchronized on its own. Keys match through ClassMethod.equals, which
 * compares names by reference.
 */
package com.sydalia.javaperf.lib.aggregator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChildrenMap implements Serializable
{
    private static final long serialVersionUID = 4127701011570171281L;

    private Map impl;

    public ChildrenMap()
    {
        impl = Collections.synchronizedMap(new HashMap());
    }

    public PerformanceTreeNode get(ClassMethod classMethod)
    {
        return (PerformanceTreeNode)impl.get(classMethod);
    }

    /**
     * Returns the node previously stored under the key, or null if there was none.
     */
    public PerformanceTreeNode put(ClassMethod key, PerformanceTreeNode val) { return (PerformanceTreeNode)impl.put(key, val); }

    public void clear() { impl.clear(); }

    public Set keySet() { return impl.keySet(); }

    public Set entrySet() { return impl.entrySet(); }

    public Collection values() { return impl.values(); }

    public boolean isEmpty() { return impl.isEmpty(); }

    public void remove(ClassMethod cm) { impl.remove(cm); }

    /**
     * Same effect as remove(ClassMethod). This overload is chosen when the argument's static type
     * is not ClassMethod.
     */
    public void remove(Object key) { impl.remove(key); }

    public int size() { return impl.size(); }
}
