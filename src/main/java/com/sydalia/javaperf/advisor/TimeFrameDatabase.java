/*
 * Builds a rolled-up call tree for a time frame made of several slices by merging each slice's
 * root invocations into the inherited smartunePerformanceTree. getSlices drives this. It sorts the
 * slice ids and checks the in-memory cache for the whole frame. On a miss it fetches each slice
 * through loadSlice (memory cache, then a serialized file in the cache directory) or, failing
 * that, through getSlice, which builds the slice tree from the database and hands it to saveSlice.
 * The merged roots then get root-caller references and are cached under a key for the frame. The
 * load methods search the merged tree by name, and printTree dumps a tree to the console and can
 * also write Java source that rebuilds it.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.io.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The rollup methods and the slice file methods are synchronized on this instance, so their steps
 * on the shared tree and the cache files do not interleave with each other.
 */
public class TimeFrameDatabase extends Database implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Trace trace = Trace.getInstance(TimeFrameDatabase.class);

    /**
     * Slice ids for the time frame; getSlices sorts this very array in place because
     * getSliceIdArray returns the field itself.
     */
    public Long[] _sliceIdArray = null;
    /**
     * Key under which getSlices reports progress to AdvisorCache, once per slice, with the
     * zero-based index of the slice just merged.
     */
    public String _progressKey = null;
    public boolean is_test_db = false;

    /**
     * Rejects a null array here and then builds the whole rollup at once; an empty array passes
     * this check but makes getSlices throw NoSlicesException.
     */
    public TimeFrameDatabase(Long[] sliceIdArray, String progressKey) throws Exception {

        if (sliceIdArray == null) {
            throw new Exception("No slices were found by TimeFrameDatabase for the selected Time Frame");
        }

        _sliceIdArray = sliceIdArray;
        _progressKey = progressKey;

        // Fetch slices and build up rolled up tree for the given time frame.
        getSlices();
    }

    /**
     * Stores only the slice ids and progress key and builds no rollup, so getSlices has to be
     * called before the tree holds anything.
     */
    public TimeFrameDatabase(long startTime, long endTime, String hostName, String jvmId, String archiveFolder, Long[] sliceIdArray, String progressKey) throws Exception {

        _sliceIdArray = sliceIdArray;
        _progressKey = progressKey;
    }

    /**
     * Leaves no slices set; getSlices throws NoSlicesException until setSliceIdArray supplies
     * some.
     */
    public TimeFrameDatabase() throws Exception {
        _sliceIdArray = null;
    }

    @Override
    public void clear() {
        _sliceIdArray = null;
        clearSmartunePerformanceTree(new Invocation("root", "root", 0, 0L));
        super.clear();
    }

    public void setSliceIdArray(Long[] slices) {
        _sliceIdArray = slices;
    }

    public Long[] getSliceIdArray() {
        return _sliceIdArray;
    }

    /**
     * Each element of sliceList is itself a collection of one slice's invocations. The tree is
     * cleared first, so the result holds only these slices; on any exception the warning is logged
     * and null is returned instead of a partial tree.
     */
    public synchronized Collection rollupTimeFrameSliceList(Collection sliceList) {
        try {
            // Clear all child nodes from the rollup tree root so it can start fresh.
            clearSmartunePerformanceTree(new Invocation("root", "root", 0, 0L));

            // Iterate over slices in the rollupTimeFrame call list and call rollupTimeFrameInvocations to add the 
            // invocations into the smartunePerformanceTree.
            Collection invocations = null;

            Iterator sliceIterator = sliceList.iterator();
            while (sliceIterator.hasNext()) {
                invocations = (Collection) sliceIterator.next();

                // rollupTimeFrameInvocation sums up the invocation trees and creates the RolledUpTimeFrame tree.
                rollupTimeFrameInvocations(invocations);
            }

            return smartunePerformanceTree.getChildren().values();
        } catch (Exception e) {
            trace.log(TraceLevel.WARNING, "Exception roling up time frame slices "
                    + e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Merges only the root invocations of the collection into the shared tree; nested nodes arrive
     * under their roots. The tree is not cleared here, so repeated calls accumulate and callers
     * must clear it first. Returns the tree's children, or null on an exception.
     */
    public synchronized Collection rollupTimeFrameInvocations(Collection invocations) {
        try {

            ArrayList invocationsAL = new ArrayList(invocations);
            Invocation ii;

            for (int j = 0; j < invocationsAL.size(); j++) {

                ii = (Invocation) invocationsAL.get(j);

                if (ii.isRoot()) {
                    smartunePerformanceTree.mergeChildren(ii);
                }
            }

            return smartunePerformanceTree.getChildren().values();
        } catch (Exception e) {
            trace.log(TraceLevel.WARNING, "Exception rolling up time frame slices "
                    + e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches the whole rolled-up tree for any node with this name.
     */
    public Invocation load(String name) {
        return load(name, smartunePerformanceTree.getChildren().values(), false, false);
    }

    /**
     * Matches only service-request nodes with this name.
     */
    public Invocation loadSR(String name) {
        return load(name, smartunePerformanceTree.getChildren().values(), true, false);
    }

    /**
     * Matches only root nodes with this name.
     */
    public Invocation loadRoot(String name) {
        return load(name, smartunePerformanceTree.getChildren().values(), false, true);
    }

    /**
     * Matches only nodes that are both service requests and roots.
     */
    public Invocation loadSRRoot(String name) {
        return load(name, smartunePerformanceTree.getChildren().values(), true, true);
    }

    public Invocation load(String name, Collection invocations) {
        return load(name, invocations, false, false);
    }

    /**
     * Tries the top-level invocations in iteration order and stops at the first one whose subtree
     * yields a match; returns null when nothing matches or the collection is empty.
     */
    public Invocation load(String name, Collection invocations, boolean isSR, boolean isRoot) {
        Invocation i;
        Invocation return_val = null;

        for (Iterator invocationIter = invocations.iterator(); invocationIter.hasNext() && return_val == null;) {
            i = (Invocation) invocationIter.next();
            return_val = findInvocation(i, name, isSR, isRoot);
        }
        return return_val;
    }

    /**
     * Depth-first, pre-order search: the node itself is tested before its children, and the
     * children are tried in getChildren order until one returns a match. isSR requires
     * isServiceRequest, isRoot requires isRoot, and every mode requires the name to equal getName.
     * The match comes back as copyWithContributors, not as the node itself. Example: with isSR
     * true and isRoot false, a same-named node that is not a service request is passed over and
     * its children are searched instead.
     */
    private Invocation findInvocation(Invocation i, String name, boolean isSR, boolean isRoot) {
        Collection invocations;
        Invocation return_val = null;

        if (isSR && isRoot && i.isServiceRequest() && i.isRoot() && name.equals(i.getName())) {
            return_val = i.copyWithContributors();
            return return_val;
        } else if (isSR && !isRoot && i.isServiceRequest() && name.equals(i.getName())) {
            return_val = i.copyWithContributors();
            return return_val;
        } else if (!isSR && isRoot && i.isRoot() && name.equals(i.getName())) {
            return_val = i.copyWithContributors();
            return return_val;
        } else if (!isSR && !isRoot && name.equals(i.getName())) {
            return_val = i.copyWithContributors();
            return return_val;
        }

        // Reached only when this node did not match; the search descends through getChildren,
        // whereas setRootCaller and printBranch walk getContributors.
        invocations = i.getChildren().values();

        for (Iterator invocationIter = invocations.iterator(); invocationIter.hasNext() && return_val == null;) {
            i = (Invocation) invocationIter.next();
            return_val = findInvocation(i, name, isSR, isRoot);
        }
        return return_val;
    }

    public void putIntoSliceCache(String key, Collection invocations) {
        AdvisorCache.getSliceCache().put(key, invocations);
    }

    /**
     * loadSlice and getSlices treat a null result as a cache miss.
     */
    public Collection getFromSliceCache(String key) {
        return (Collection) AdvisorCache.getSliceCache().get(key);
    }

    /**
     * Stores a slice in the memory cache and in a file in the cache directory, each only if
     * absent: an existing cache entry is kept and an existing file is not rewritten. The file
     * holds a single Invocation[] object, which loadSlice reads back. Failures are logged and
     * swallowed, so the caller still has the slice in memory.
     */
    public synchronized void saveSlice(String key, Collection invocations) {

        Collection cachedinvocations = getFromSliceCache(key);
        if (cachedinvocations == null) {
            putIntoSliceCache(key, invocations);
        }

        ObjectOutputStream os = null;
        try {
            Path cacheitem = new Path(getCacheDirFile(key));
            if (!cacheitem.exists()) {
                os = new ObjectOutputStream(new FileOutputStream(cacheitem));

                // convert ArrayList to Array for serialiation.
                ArrayList invocationsAL = new ArrayList(invocations);
                // The collection is copied to a list so that its elements can be moved into the
                // array by index.
                Invocation[] iArray = new Invocation[invocations.size()];

                for (int i = 0; i < invocations.size(); i++) {
                    iArray[i] = (Invocation) invocationsAL.get(i);
                }

                // Written as one array object so that loadSlice can cast the single readObject
                // result back to Invocation[].
                os.writeObject(iArray);

                os.flush();
                os.close();
                // Clearing os after the close keeps the finally block from closing the stream a
                // second time.
                os = null;

                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG, "saveSlice wrote roots size="
                            + invocations.size());
                }

                // When the AdvisorCache flag is set, also emits Java source that rebuilds this
                // slice.
                if (AdvisorCache.saveInvocationsAsJavaProperty == true) {
                    saveInvocationsAsJava(invocations, key);
                }
            }
        } catch (Throwable e) {
            trace.log(TraceLevel.DEBUG, "Exception saving slice to"
                    + getCacheDirFile(key) + " " + e.getMessage(), e);
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable ee) {
                trace.log(TraceLevel.WARNING, "Exception closing slice from "
                        + getCacheDirFile(key) + " msg=" + ee.getMessage(), ee);
                ee.printStackTrace();
            }
        }

    }

    /**
     * Returns the memory-cached slice if present; otherwise reads the serialized file, touches its
     * modification time and caches the result. Returns null both when no file exists and when
     * reading fails. In the failure case the file is treated as corrupt and deleted, so getSlices
     * rebuilds the slice and writes a fresh file.
     */
    public synchronized Collection loadSlice(String key) {

        Collection invocations = getFromSliceCache(key);
        if (invocations != null) {
            return invocations;
        }

        ObjectInputStream is = null;
        try {
            Path cacheitem = new Path(getCacheDirFile(key));
            if (cacheitem.exists()) {
                System.out.println("loadSlice reading ="
                        + cacheitem.toString());
                is = new ObjectInputStream(new FileInputStream(cacheitem));

                // Load Objectes as an array.
                Invocation[] iArray = (Invocation[]) is.readObject();

                // Convert roots from Array to AraryList
                invocations = new ArrayList();
                for (int i = 0; i < iArray.length; i++) {
                    invocations.add(iArray[i]);
                }
                // Closing here and clearing is keeps the finally block from closing the stream
                // again.
                is.close();
                is = null;

                // Touch the file's modification time.
                cacheitem.setLastModified(System.currentTimeMillis());

                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG, "loadSlice read roots size="
                            + invocations.size());
                }

                // Later calls with this key are served from memory without reopening the file.
                putIntoSliceCache(key, invocations);
            }
        } catch (Throwable e) {
            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG, "Ignoring Exception reading slice from "
                        + getCacheDirFile(key) + " msg=" + e.getMessage(), e);
            }
            e.printStackTrace();

            // Exceptions presume that file is corrupted so try to delete it.
            try {
                // The stream is closed before the delete so the file is no longer held open when
                // it is removed.
                if (is != null) {
                    is.close();
                    is = null;
                }
                File cacheitem = new File(getCacheDirFile(key));
                if (cacheitem.exists()) {
                    if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                        trace.log(TraceLevel.DEBUG, "Removing slice "
                                + getCacheDirFile(key));
                    }
                    // A failed delete is thrown and caught just below, so it is only logged and
                    // null is still returned.
                    if (cacheitem.delete() == false) {
                        throw new Exception("Cannot delete slice "
                                + getCacheDirFile(key));
                    }
                }
            } catch (Throwable ee) {
                trace.log(TraceLevel.DEBUG, "Exception removing slice from "
                        + getCacheDirFile(key) + " msg=" + ee.getMessage(), ee);
                ee.printStackTrace();
            }

            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ee) {
                trace.log(TraceLevel.WARNING, "Exception closing slice from "
                        + getCacheDirFile(key) + " msg=" + ee.getMessage(), ee);
                ee.printStackTrace();
            }
        }

        return invocations;
    }

    public String getCacheDirFile(String key) {
        return AdvisorCache.getCacheDirFile(key);
    }

    public String getCacheDir() {
        return AdvisorCache.getCacheDir();
    }

    /**
     * Throws NoSlicesException for a null or empty id array. Other exceptions are logged and
     * rethrown, so the slice-array constructor fails with them.
     */
    @Override
    public Collection getSlices() throws Exception {
        Long sliceId;
        Collection invocations = null;
        Collection rolledup_invocations = null;

        try {
            // Build an array of slices that should be used to build the tree.
            Long[] sliceIdArray = getSliceIdArray();

            // If no slices have been specified then throw NoSlicesException.
            if ((sliceIdArray == null) || (sliceIdArray.length < 1)) {
                throw new NoSlicesException("No slices were found in the selected Time Frame");
            }

            // Sorting makes the first and last elements the lowest and highest ids, which the
            // frame key depends on, and fixes the order in which slices are merged.
            Arrays.sort(sliceIdArray);

            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG, "TimeFrameDatabase getSlices SliceIDArray size="
                        + sliceIdArray.length);
            }

            // Example: sorted ids 5, 7, 9 give the key "5-3-9", built from the first id, the count
            // and the last id.
            String timeframekey = sliceIdArray[0].toString() + "-" + sliceIdArray.length + "-" + sliceIdArray[sliceIdArray.length - 1].toString();
            setKey(timeframekey);

            rolledup_invocations = getFromSliceCache(timeframekey);

            if (rolledup_invocations != null) {
                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG, "TimeFrameDatabase getSlices CACHE HIT timeframekey="
                            + timeframekey + " getSlices rolledup_invocations size="
                            + rolledup_invocations.size());
                }

                // On a cache hit the tree is rebuilt with the cached roots as its children, so
                // load and the other tree readers see this frame.
                clearSmartunePerformanceTree(new Invocation("root", "root", 0, 0L));
                smartunePerformanceTree.setChildren(rolledup_invocations);

                return rolledup_invocations;
            }

            // Clear all child nodes from the rollup tree root so it can start fresh.
            clearSmartunePerformanceTree(new Invocation("root", "root", 0, 0L));

            // Iterate over slices in the getSlices call to call rollupTimeFrameInvocations to add the
            // invocations into the smartunePerformanceTree.
            for (int i = 0; i < sliceIdArray.length; i++) {
                sliceId = sliceIdArray[i];
                String key = sliceId.toString();

                // Tries the memory cache and then the disk file; null means neither had the slice,
                // or the file was unreadable and deleted, so the slice is built from the database
                // and saved for next time.
                invocations = loadSlice(key);

                if (invocations == null) {

                    invocations = getSlice(key);
                    saveSlice(key, invocations);
                }

                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG, "TimeFrameDatabase getSlices SliceID="
                            + key + " getSlices invocation size=" + invocations.size());
                }

                // Each call merges into the same tree and returns its children, so after the last
                // slice this holds the merged roots of all slices.
                rolledup_invocations = rollupTimeFrameInvocations(invocations);
                // With three slices this reports 0, 1 and 2 in turn.
                AdvisorCache.addAdvisorProgress(_progressKey, new Long(i));
            }

            // Tag all RolledUpTimeFrame nodes with the address of the invocation at the root of the 
            // tree and thread.
            setAllThreadsRootCallerInvocationReference(rolledup_invocations);

            // Caching under the frame key lets a later request for the same sorted ids take the
            // cache-hit path above.
            putIntoSliceCache(timeframekey, rolledup_invocations);

            if (AdvisorCache.saveInvocationsAsJavaProperty == true) {
                saveInvocationsAsJava(rolledup_invocations, timeframekey);
            }

            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG, "TimeFrameDatabase getSlices CACHE PUT timeframekey="
                        + timeframekey + " getSlices rolledup_invocations size="
                        + rolledup_invocations.size());
            }

            return rolledup_invocations;
        } catch (Exception e) {
            trace.log(TraceLevel.WARNING, "Exception in getSlices() "
                    + e.getMessage(), e);
            e.printStackTrace();
            throw e;
        }
    }

    // Set the RootCaller object reference in each node of every tree to the invocation at the root
    // of that tree.
    public void setAllThreadsRootCallerInvocationReference(Collection rolledup_invocations) {
        Invocation i;

        try {
            ArrayList invocations = new ArrayList(rolledup_invocations);
            Iterator iter = invocations.iterator();

            // Iterate over tree roots.
            while (iter.hasNext()) {
                i = (Invocation) iter.next();
                // Each top-level root is its own root caller; any exception in the walk is logged
                // at DEBUG and otherwise ignored.
                setRootCaller(i, i);
            }
        } catch (Exception e) {
            trace.log(TraceLevel.DEBUG, "setAllThreadsRootCallerInvocationReference error : " + e.toString(), e);
        }
    }

    // Recursively set the RootCaller object reference in each node to the nearest enclosing
    // Service Request, or to the tree root if there is none.
    public void setRootCaller(Invocation current, Invocation rootCaller) {
        Invocation i;

        // Ignore null objects.
        if (current == null) {
            return;
        }

        // Set the current RolledUpTimeFrame reference to the rootCaller.
        current.setRootReference(rootCaller);

        // Recurse into the contributors.
        Iterator iter = current.getContributors().iterator();
        while (iter.hasNext()) {
            i = (Invocation) iter.next();

            // This is a Service Request - set the rootCaller to be the current object.
            Invocation childRootCaller = rootCaller;
            if (i.isServiceRequest()) {
                childRootCaller = i;
            }

            setRootCaller(i, childRootCaller);
        }
    }

    /**
     * Parses the id as a decimal int; text that is not a valid int throws NumberFormatException to
     * the caller.
     */
    public Collection getSlice(String sliceId) throws Exception {
        return getSlice(new Integer(sliceId).intValue());

    }

    /**
     * getAllThreads supplies the slice's root invocations. The breadth-first walk with
     * TreeBuilderVisitor attaches each visited node's contributors from the database, and those
     * contributors are visited in turn, so the whole tree hangs under the returned roots.
     * clearCaches runs only after the walk.
     */
    public Collection getSlice(int sliceId) throws Exception {
        Collection invocations = null;
        invocations = getAllThreads(sliceId);

        TreeBuilderVisitor tbv = new TreeBuilderVisitor(this);
        TreeVisitor treeVisitor = new TreeVisitor(tbv);
        treeVisitor.visit(invocations);

        clearCaches();

        // Return roots of tree.
        return invocations;
    }

    public void systemOutPrintln(Invocation i) {

        SmartuneTimeFrameUtilities.systemOutPrintln(i);
    }

    /**
     * Writes to "<cacheDir>/_<key>_ser.java" after prefixing the key with an underscore and
     * replacing its dots; for example, key "42" gives "_42_ser.java" with class "_42_ser". A null
     * key throws before any file is created.
     */
    void saveInvocationsAsJava(Collection invocations, String key)
            throws Exception {

        if (key == null) {
            throw new Exception("Unexpected null key");
        }

        key = "_" + key;
        key = key.replace('.', '_');

        String f = getCacheDir() + File.separator + key + "_ser.java";

        File cacheitemjava = new File(f);
        FileWriter out_file = new FileWriter(cacheitemjava);

        printTree(invocations, out_file, key);
        out_file.close();
    }

    /**
     * Prints to the console only.
     */
    public void printTree(Collection roots) throws Exception {
        printTree(roots, null, null);
    }

    /**
     * Prints each root subtree to the console in name order. When out_file is given, it also
     * writes a class named classname + "_ser" whose constructor declares one Invocation variable
     * per node and adds the root ones to its roots list. Variable names come from makeContextKey
     * with each of . ( ) ' - + , : / \ replaced by '_'.
     */
    public void printTree(Collection roots, FileWriter out_file, String classname) throws Exception {
        Iterator root_iter;
        Invocation root;

        System.out.println("printTree");
        System.out.println("printTree BEGIN ********************************************************************");
        System.out.println("printTree roots size = " + roots.size());

        if (out_file != null) {
            out_file.write("package com.sydalia.javaperf.advisor;\n\n"
                    + "import com.sydalia.javaperf.trace.Trace;\n"
                    + "import com.sydalia.javaperf.trace.TraceLevel;\n"
                    + "import com.sydalia.javaperf.lib.aggregator.*;\n"
                    + "import java.io.*;\n"
                    + "import java.util.*;\n"
                    + "\n"
                    + "public class " + classname + "_ser {\n"
                    + "\tArrayList roots = new ArrayList();\n"
                    + "\tpublic Collection getInvocations() {\n"
                    + "\t\treturn (Collection) roots;\n"
                    + "\t}\n"
                    + "\tpublic " + classname + "_ser() {\n");
        }

        //
        // Sort the Invocations into a String sorted order to guarantee consistent output
        // eg
        // com.sydalia.tests.spm.SpmTest3.doSQL()
        // com.sydalia.tests.spm.SpmTest3.someSimpleMethod()
        // java.lang.Object.wait()
        // java.lang.StringBuilder.append(Object)
        // java.lang.Thread.run()
        //
        ArrayList rootsAL = new ArrayList(roots);
        Collections.sort(rootsAL,
                new Comparator() {
                    /**
                     * Compare method to sort invocations into full name order.
                     *
                     * @param lo		 First Invocation to compare.
                     * @param ro		 Second Invocation to compare.
                     *
                     * @return Negative if in ascending order, zero if equal, positive of in descending order.
                     */
                    @Override
                    public int compare(Object lo, Object ro) {
                        Invocation l;
                        Invocation r;

                        l = (Invocation) lo;
                        r = (Invocation) ro;
                        return l.getName().compareTo(r.getName());
                    }
                });

        root_iter = rootsAL.iterator();

        // With no roots this prints NONE, and a file still receives a class with an empty
        // constructor.
        if (!root_iter.hasNext()) {
            System.out.println("NONE");
        }

        while (root_iter.hasNext()) {
            root = (Invocation) root_iter.next();
            // The whole branch is declared first, so the root's variable exists when roots.add
            // refers to it.
            printBranch(0, root, out_file);

            // Only nodes flagged isRoot go into the generated roots list; the others are still
            // declared.
            if (root.isRoot()) {
                if (out_file != null) {
                    out_file.write("roots.add("
                            + root.makeContextKey().replace('.', '_').replace('(',
                            '_').replace(')',
                            '_').replace('\'',
                            '_').replace('-',
                            '_').replace('+',
                            '_').replace(',',
                            '_').replace(':',
                            '_').replace('/',
                            '_').replace('\\',
                            '_')
                            + ");\n\n");
                }
            }
        }
        System.out.println("printTree END   ********************************************************************");
        System.out.println("printTree");
        // Closes the constructor and the class opened in the header above.
        if (out_file != null) {
            out_file.write("\t}\n");
            out_file.write("}\n");
        }
    }

    /**
     * Prints one console line per node, prefixed "printBranch," plus " ," per depth level. With a
     * file, it also writes a declaration for the node, indented one tab per level. Contributors
     * are taken in name order: each one's whole branch is written first, then an addContributor
     * line links it to this node, so every variable is declared before it is used.
     */
    public void printBranch(int indent, Invocation i, FileWriter out_file)
            throws Exception {

        System.out.print("printBranch,");

        Iterator contribs_iter;
        Invocation contrib;

        for (int j = indent; j > 0; j--) {
            System.out.print(" ,");
        }
        systemOutPrintln(i);

        // The same replacements are applied everywhere a variable name is formed, so declarations,
        // addContributor and roots.add agree; for example, a key "a.b(c)" becomes "a_b_c_".
        String invocationContextKey = i.makeContextKey().replace('.',
                '_').replace('(',
                '_').replace(')',
                '_').replace('\'',
                '_').replace('-',
                '_').replace('+',
                '_').replace(',',
                '_').replace(':',
                '_').replace('/',
                '_').replace('\\',
                '_');

        if (out_file != null) {
            for (int j = indent; j > 0; j--) {
                out_file.write("\t");
            }
            // The generated constructor call takes id, context id, name and type as string
            // literals, then the service-request flag, count, total time, work time, total CPU
            // time and work CPU time.
            out_file.write("Invocation "
                    + invocationContextKey
                    + " = new Invocation("
                    + "\"" + i.getId()
                    + "\"," + "\"" + i.getContextId()
                    + "\"," + "\"" + i.getName()
                    + "\"," + "\"" + i.getType()
                    + "\"," + i.isServiceRequest()
                    + "," + i.getCount()
                    + "," + i.getTotalTime()
                    + "," + i.getWorkTime()
                    + "," + i.getTotalCPUTime()
                    + "," + i.getWorkCPUTime()
                    + ");\n");
        }

        Collection contribs = i.getContributors();
        ArrayList contribsAL = new ArrayList(contribs);
        Collections.sort(contribsAL,
                new Comparator() {
                    @Override
                    public int compare(Object lo, Object ro) {
                        Invocation l;
                        Invocation r;

                        l = (Invocation) lo;
                        r = (Invocation) ro;
                        return l.getName().compareTo(r.getName());
                    }
                });

        contribs_iter = contribsAL.iterator();
        while (contribs_iter.hasNext()) {
            contrib = (Invocation) contribs_iter.next();
            printBranch(indent + 1, contrib, out_file);

            if (out_file != null) {
                for (int j = indent; j > 0; j--) {
                    out_file.write("\t");
                }
                out_file.write("" + invocationContextKey
                        + ".addContributor("
                        + contrib.makeContextKey().replace('.',
                        '_').replace('(',
                        '_').replace(')',
                        '_').replace('\'',
                        '_').replace('-',
                        '_').replace('+',
                        '_').replace(',',
                        '_').replace(':',
                        '_').replace('/',
                        '_').replace('\\',
                        '_')
                        + ");\n");
            }
        }
    }
}
