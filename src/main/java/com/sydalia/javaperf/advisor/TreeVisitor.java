/*
 * Walks invocation trees breadth-first and hands each node to a NodeVisitor. visit sorts the roots
 * by ascending metric value and runs a separate pass from each root, using one queue that is reset
 * per root. A node's contributors are read only after the node is visited, so contributors the
 * visitor attaches are walked too.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TreeVisitor {

    private static Trace trace = Trace.getInstance(TreeVisitor.class);

    private ArrayList _queue;
    private NodeVisitor _visitor;
    /**
     * Counts every enqueue across all visit calls; it is set only in the constructor, so a reused
     * visitor keeps adding.
     */
    private int _nodeCount;

    public TreeVisitor(NodeVisitor visitor) {
        this._visitor = visitor;
        this._nodeCount = 0;

        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
            String s = "new TreeVisitor = " + visitor.toString();
            trace.log(TraceLevel.DIAGNOSTIC, s);
        }
    }

    public void visit(Collection unsortedroots) {

        ArrayList roots = new ArrayList(unsortedroots);
        // Ascending by getMetricValue: roots with metrics 3, 10 and 7 are walked in the order 3,
        // 7, 10.
        Collections.sort(roots,
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Invocation lhs0 = (Invocation) lhs;
                        Invocation rhs0 = (Invocation) rhs;
                        long diff = lhs0.getMetricValue() - rhs0.getMetricValue();
                        if (diff > 0) {
                            return 1;
                        }
                        if (diff < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });

        Iterator iter = roots.iterator();
        while (iter.hasNext()) {
            Invocation root = (Invocation) iter.next();

            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
                String s = "TreeVisitor Root node = " + root.getShortName() + "_" + root.getContextId();
                trace.log(TraceLevel.DIAGNOSTIC, s);
            }

            breadthFirstVisit(root);
        }
    }

    public int getVisitedNodeCount() {
        return this._nodeCount;
    }

    protected void breadthFirstVisit(Invocation root) {

        resetQueue();
        enqueue(root);

        while (queueNotEmpty()) {
            Invocation nextNode = dequeueFromTop();
            // visit must come before enqueueContributors because the visitor may add the
            // contributors that are then enqueued.
            _visitor.visit(nextNode);
            enqueueContributors(nextNode);
        }
    }

    protected void enqueueContributors(Invocation i) {

        ArrayList contribs = new ArrayList(i.getContributors());
        // Siblings are sorted by getId so their order within each level does not depend on the
        // contributor collection's order.
        Collections.sort(contribs,
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Invocation lhs0 = (Invocation) lhs;
                        Invocation rhs0 = (Invocation) rhs;
                        return lhs0.getId().compareTo(rhs0.getId());
                    }
                });

        Iterator contributorIter = contribs.iterator();
        while (contributorIter.hasNext()) {
            Invocation contributor = (Invocation) contributorIter.next();
            enqueue(contributor);
        }
    }

    protected void enqueue(Invocation i) {
        getQueue().add(i);
        _nodeCount++;
    }

    /**
     * Taking from the front while enqueue appends at the end gives first-in, first-out,
     * level-by-level order.
     */
    protected Invocation dequeueFromTop() {
        Invocation i = (Invocation) getQueue().get(0);
        getQueue().remove(0);
        return i;
    }

    protected void resetQueue() {
        // getQueue recreates the queue lazily on next use.
        _queue = null;
    }

    protected boolean queueNotEmpty() {
        return !getQueue().isEmpty();
    }

    protected ArrayList getQueue() {
        if (_queue == null) {
            _queue = new ArrayList();
        }

        return _queue;
    }
}
