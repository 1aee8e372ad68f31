/*
 * Models a tree of updates: one Update at the root and an ordered list of child bundles. A
 * dependency check walks both trees. One bundle depends on another if its root, or any root among
 * its descendants, depends on any update in the other's subtree. Equality and hashing use only the
 * root update, so lists and maps treat nodes with the same root as the same even when their
 * children differ. Installing is depth-first: the root's start is recorded, every child is
 * invoked, and the root is handled last.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

public class InstalledBundle {

    private Update m_bundle;
    private InstalledBundles m_sub;

    public InstalledBundle(Update bundle) {
        m_bundle = bundle;
        m_sub = new InstalledBundles();
    }

    public Update getBundle() {
        return m_bundle;
    }

    public void addSubUpdate(Update update) {
        InstalledBundle bundle = new InstalledBundle(update);
        addBundle(bundle);
    }

    public void addBundle(InstalledBundle bundle) {
        // contains compares root updates only, so a second child with the same root update is
        // dropped even if its children differ.
        if (m_sub.contains(bundle) == false) {
            m_sub.add(bundle);
        }
    }

    public boolean depends(InstalledBundles toResolve) throws PssInternalException {
        for (InstalledBundle bundle : toResolve) {
            if (depends(bundle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * First compares this root against every update in the other's subtree, then asks each own
     * child. So if this bundle's child C depends on update X nested deep inside other, the result
     * is true.
     */
    private boolean depends(InstalledBundle other) throws PssInternalException {
        for (Update otherUpdates : other.getAllUpdates()) {
            if (m_bundle.depends(otherUpdates)) {
                return true;
            }
        }

        for (InstalledBundle sub : m_sub) {
            if (sub.depends(other)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Flattens the subtree in pre-order: the root comes first, then each child's flattened list in
     * child order.
     */
    private UpdatesList getAllUpdates() {
        UpdatesList all = new UpdatesList();
        all.add(m_bundle);

        for (InstalledBundle sub : m_sub) {
            all.addAll(sub.getAllUpdates());
        }

        return all;
    }

    @Override
    public boolean equals(Object object) {
        // Anything that is not an InstalledBundle (including null) is not equal.
        return object instanceof InstalledBundle && equals((InstalledBundle) object);
    }

    public boolean equals(InstalledBundle other) {
        return m_bundle.equals(other.m_bundle);
    }

    @Override
    public int hashCode() {
        return m_bundle.hashCode();
    }

    @Override
    public String toString() {
        return toString("");
    }

    public String toString(String prefix) {
        String result = prefix + m_bundle.getId();

        if (m_sub.size() > 0) {
            // For root A with one child B and prefix "", this gives "A\n{\n   B\n}", because the
            // child level is printed with three more spaces of indent.
            result = result + "\n" + prefix + "{\n" + m_sub.toString(prefix + "   ") + prefix + "}";
        }

        return result;
    }

    /**
     * Looks for a node equal to the given bundle (same root update) among direct children first,
     * then deeper. The old node is swapped for the given one, so the given one's children come
     * along. It goes to the end of the children list, not the old position. Returns true after the
     * first swap at any depth.
     */
    public boolean replaceAsPartOfAnotherBundle(InstalledBundle bundle) {
        if (m_sub.remove(bundle)) {
            m_sub.add(bundle);
            return true;
        }

        return m_sub.replaceAsPartOfAnotherBundle(bundle);
    }

    public void invoke(ServerUpdatesInstaller serverUpdatesInstaller, UpdatesApplyParameters parameters) throws PssInternalException {
        if (parameters.getMode().isDbUpdateStart()) {
            // The start is recorded for the root before any child is invoked.
            m_bundle.updateInstallStart(serverUpdatesInstaller.getServer());
        }

        m_sub.invoke(serverUpdatesInstaller, parameters);

        // The root is handled only after all of its children have been invoked.
        serverUpdatesInstaller.handleUpdate(m_bundle);
    }

    public void sortByDependencies() throws PssInternalException {
        m_sub.sortByDependencies();
    }

    public void verifyBundles(HashSet<UpdateId> all) throws PssInternalException {
        // The id set is shared across the whole walk, so an id already seen anywhere earlier, even
        // in a sibling subtree, raises the error.
        if (all.contains(m_bundle.getId())) {
            throw new InfraException(null, "internal error duplicate update id " + m_bundle.toString());
        }

        all.add(m_bundle.getId());

        m_sub.verifyBundles(all);
    }

}
