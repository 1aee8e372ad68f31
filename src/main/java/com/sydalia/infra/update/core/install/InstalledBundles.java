/*
 * One level of the bundle tree, kept as a LinkedList of InstalledBundle, with operations that
 * recurse through lower levels. join folds top-level bundles into deeper nodes of other bundles
 * that have the same root update. It scans front-to-back and back-to-front until neither direction
 * changes anything. sortByDependencies reorders each level so a bundle follows those it depends
 * on, and a move counter stops endless rotation on cycles. invoke runs bundles in list order, and
 * verifyBundles rejects an update id that appears twice anywhere in the tree.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class InstalledBundles extends LinkedList<InstalledBundle> {

    @Override
    public String toString() {
        return toString("");
    }

    public String toString(String prefix) {
        String result = "";

        for (InstalledBundle bundle : this) {
            result = result + bundle.toString(prefix) + "\n";
        }

        return result;
    }

    /**
     * Each round runs a forward pass and then a backward pass on that pass's output. A pass that
     * folds nothing returns null and the previous list is kept. When no fold ever happens, this
     * list itself is returned, not a copy.
     */
    public InstalledBundles join() {
        InstalledBundles lastResult = this;

        boolean updated;
        do {
            updated = false;

            InstalledBundles result = join(lastResult, true);
            if (result == null) {
                result = lastResult;
            } else {
                lastResult = result;
                updated = true;
            }

            result = join(result, false);
            if (result == null) {
                result = lastResult;
            } else {
                lastResult = result;
                updated = true;
            }
        } while (updated);

        UpdateLogger.finer("bundles after join:\n" + lastResult);

        return lastResult;
    }

    /**
     * Takes bundles one at a time from one end of a copy. Each is offered to the bundles already
     * placed, and if one of them holds an equal node inside it, the bundle replaces that node
     * instead of being added at top level. Example: forward over [A{B}, B{C}] gives [A{B{C}}].
     * Backward adds B{C} first and then A{B}, which does not fit in B{C}, so it folds nothing.
     * That is why join tries both directions.
     */
    private InstalledBundles join(InstalledBundles toScan, boolean forward) {
        InstalledBundles toScanCopy = new InstalledBundles();
        toScanCopy.addAll(toScan);
        boolean updated = false;
        InstalledBundles result = new InstalledBundles();

        while (toScanCopy.size() > 0) {
            InstalledBundle bundle;
            if (forward) {
                bundle = toScanCopy.pollFirst();
            } else {
                bundle = toScanCopy.pollLast();
            }
            if (!result.replaceAsPartOfAnotherBundle(bundle)) {
                result.add(bundle);
            } else {
                updated = true;
            }
        }

        // Null means this pass folded nothing, which join uses to keep its previous list.
        if (updated == false) {
            return null;
        }

        return result;
    }

    public boolean replaceAsPartOfAnotherBundle(InstalledBundle bundle) {
        for (InstalledBundle sub : this) {
            if (sub.replaceAsPartOfAnotherBundle(bundle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This level is sorted before each child level, recursively down the tree.
     */
    public void sortByDependencies() throws PssInternalException {
        sortByDependenciesCurrentLevel();

        for (InstalledBundle sub : this) {
            sub.sortByDependencies();
        }
    }

    /**
     * Empties this list and refills it from a queue. The head bundle goes to the back of the queue
     * if it depends on any bundle still waiting and is not yet judged circular; otherwise it is
     * appended here. Example: queue [A, B] with A depending on B gives [B, A], then B is placed,
     * then A, so the result is [B, A].
     */
    private void sortByDependenciesCurrentLevel() throws PssInternalException {
        InstalledBundles toResolve = new InstalledBundles();
        toResolve.addAll(this);
        clear();

        // With limit n, a bundle can be pushed back n+1 times; the next time it is pushed,
        // isBundleCircular returns true and the bundle is placed even though its dependencies are
        // still waiting.
        int maxCircular = toResolve.size();
        HashMap<InstalledBundle, Integer> movedToEndCounter = new HashMap<InstalledBundle, Integer>();

        while (toResolve.size() > 0) {
            InstalledBundle current = toResolve.pop();

            // isBundleCircular is evaluated only when a dependency exists, so the counter counts
            // actual moves only.
            if (current.depends(toResolve) && (isBundleCircular(movedToEndCounter, current, maxCircular) == false)) {
                toResolve.addLast(current);
            } else {
                add(current);
            }
        }
    }

    /**
     * The counter is keyed by root update through InstalledBundle's equals and hashCode. The first
     * move stores 1. Later moves increment the count, until a stored count above max returns true
     * and logs a warning.
     */
    public static boolean isBundleCircular(HashMap<InstalledBundle, Integer> movedToEndCounter, InstalledBundle bundle, int max)
            throws PssInternalException {
        Integer times = movedToEndCounter.get(bundle);

        if (times == null) {
            movedToEndCounter.put(bundle, 1);
            return false;
        }

        if (times > max) {
            UpdateLogger.warn("1002057", "circular dependecy detected", new Object[] { bundle.getBundle().getId() }, null, null);
            return true;
        }

        movedToEndCounter.put(bundle, times + 1);

        return false;
    }

    public void invoke(ServerUpdatesInstaller serverInstaller, UpdatesApplyParameters parameters) throws PssInternalException {
        for (InstalledBundle sub : this) {
            sub.invoke(serverInstaller, parameters);
        }
    }

    /**
     * One fresh id set covers the whole tree. Any exception, including the duplicate-id error, is
     * wrapped with a dump of every bundle.
     */
    public void verifyBundles() throws PssInternalException {
        try {
            HashSet<UpdateId> all = new HashSet<UpdateId>();

            for (InstalledBundle sub : this) {
                sub.verifyBundles(all);
            }

        } catch (Exception e) {
            throw new InfraException(e, "all bundles:\n" + toString());
        }
    }

    /**
     * Uses the caller's set, so duplicates across levels are detected.
     */
    public void verifyBundles(HashSet<UpdateId> all) throws PssInternalException {
        for (InstalledBundle sub : this) {
            sub.verifyBundles(all);
        }
    }

}
