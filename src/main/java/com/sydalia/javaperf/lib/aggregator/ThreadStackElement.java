package com.sydalia.javaperf.lib.aggregator;

/*
 * Internal ThreadStack; used for memory reuse and memory management.
 */
public class ThreadStackElement
{
    public Event                        pushEvent           = new Event();
    /**
     * A pooled holder pairing the entry event with its tree node.
     */
    public PerformanceTreeNode          treeNode;
}
