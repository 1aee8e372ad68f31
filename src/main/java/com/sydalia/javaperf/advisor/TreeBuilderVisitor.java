/*
 * Node visitor that attaches to each visited invocation the contributors the database reports for
 * it, and records root invocations in visit order.
 */
package com.sydalia.javaperf.advisor;

import java.util.ArrayList;
import java.util.Collection;

public class TreeBuilderVisitor implements NodeVisitor {

    private IDatabase _db;
    private ArrayList _roots;

    public TreeBuilderVisitor(IDatabase db) {
        _db = db;
    }

    public Collection getInvocations() {
        return getRootInvocations();
    }

    @Override
    public void visit(Invocation node) {

        if (node.isRoot()) {
            getRootInvocations().add(node);
        }

        addContributorsToParent(node);
    }

    /**
     * TreeVisitor enqueues these contributors right after this call, so the tree grows as it is
     * walked.
     */
    private void addContributorsToParent(Invocation parent) {
        parent.addContributors(_db.getContributors(parent));
    }

    private Collection getRootInvocations() {
        if (_roots == null) {
            _roots = new ArrayList();
        }
        return _roots;
    }
}
