/*
 * Collects execution statistics for one time slice and merges them with other instances. Durations
 * are recorded per calling thread through addSliceExecutionTime and
 * addComponentSliceExecutionTime, and a slice's time is the largest per-thread sum, not the sum
 * across threads. mergeCounters folds another instance into this one. Counts are simply added.
 * Times are merged thread by thread when both share a time slice and this instance is a slice
 * counter; otherwise the already computed totals are added. The public mutators synchronize on
 * this instance, and compareTo orders instances by time slice alone.
 */
package com.sydalia.insight.stc.preCorrelation.statistics;

import java.util.HashMap;
import java.util.HashSet;

class Counters implements Comparable<Counters> {

    /**
     * Slice key: equal values select the per-thread merge in mergeCounters, and it is the only
     * field compareTo looks at.
     */
    long timeSlice;
    long totalCompleteRootExecutions = 0;
    long totalCompleteRootSequences = 0;
    long totalActiveRootsExecutions = 0;
    long totalActiveRootsSequences = 0;
    long totalCompleteNodesExecutions = 0;
    long totalActiveNodesExecutions = 0;
    long totalFiles = 0;
    /**
     * Largest per-thread time; recomputed after each same-slice update and summed across instances
     * when slices differ.
     */
    long totalExecutionTime = 0;
    /**
     * Per component name, the largest time any one thread recorded for it; a cross-slice merge
     * replaces this map with a new one.
     */
    HashMap<String, Long> totalComponentExecutionTime = new HashMap<>();
    /**
     * Added like the other counts on merge, so an aggregate holds the sum over the merged slices,
     * not a maximum.
     */
    long waitingCompleteNodesSize = 0;

    /**
     * Field initializers, including those declared below this constructor, run before its body, so
     * the instance starts as a slice counter with numOfSlices 1.
     */
    public Counters(long time) {
        timeSlice = time;
        numOfSlices = 1;
    }

    /**
     * Thread id to the summed durations that thread recorded in this slice.
     */
    HashMap<Long, Long> threadTime = new HashMap<>();
    /**
     * Thread id to component name to the summed durations that thread recorded for that component.
     */
    HashMap<Long, HashMap<String, Long>> componentTime = new HashMap<>();
    /**
     * Starts at 0 and is set to 1 by slice constructors; merges add it, so an instance built with
     * isSliceCounter false counts exactly the slices merged into it.
     */
    long numOfSlices = 0;
    /**
     * When false, mergeCounters never takes the per-thread path, even for an equal time slice.
     */
    boolean isSliceCounter = true;

    public Counters(long time, boolean isSliceCounter) {
        timeSlice = time;
        this.isSliceCounter = isSliceCounter;
        if (isSliceCounter) {
            numOfSlices = 1;
        }
    }

    /**
     * putAll copies only the outer maps, so the per-thread component maps inside componentTime are
     * the same objects as in the source, and a later component update on either instance is seen
     * by both.
     */
    public Counters(Counters counter) {
        threadTime.putAll(counter.threadTime);
        componentTime.putAll(counter.componentTime);
        timeSlice = counter.timeSlice;
        numOfSlices = counter.numOfSlices;
        totalCompleteRootExecutions = counter.totalCompleteRootExecutions;
        totalCompleteRootSequences = counter.totalCompleteRootSequences;
        totalActiveRootsExecutions = counter.totalActiveRootsExecutions;
        totalActiveRootsSequences = counter.totalActiveRootsSequences;
        totalCompleteNodesExecutions = counter.totalCompleteNodesExecutions;
        totalActiveNodesExecutions = counter.totalActiveNodesExecutions;
        waitingCompleteNodesSize = counter.waitingCompleteNodesSize;
        totalFiles = counter.totalFiles;
        totalExecutionTime = counter.totalExecutionTime;
        totalComponentExecutionTime.putAll(counter.totalComponentExecutionTime);
        isSliceCounter = counter.isSliceCounter;

        numOfRecsRootIdFoundNotAddedComplete = counter.numOfRecsRootIdFoundNotAddedComplete;
        numOfRecsRootIdFoundNotAddedActive = counter.numOfRecsRootIdFoundNotAddedActive;
        numOfRecsRootIdNotFoundComplete = counter.numOfRecsRootIdNotFoundComplete;
        numOfRecsRootIdNotFoundActive = counter.numOfRecsRootIdNotFoundActive;

        numOfNodesAddedToSeqTrees = counter.numOfNodesAddedToSeqTrees;
        numOfNodesAddedToAggregetedTrees = counter.numOfNodesAddedToAggregetedTrees;
        numOfSeqNodesAddedToAggregetedTrees = counter.numOfSeqNodesAddedToAggregetedTrees;
        numOfAggregetedNodesAddedToAggregetedTrees = counter.numOfAggregetedNodesAddedToAggregetedTrees;

        numOfTimeFPMergedTreesWithMultipleTitles = counter.numOfTimeFPMergedTreesWithMultipleTitles;
    }

    /**
     * Holds only this instance's monitor; the argument is read without taking its lock. Times are
     * merged first because they compare time slices and recompute totals from the maps.
     */
    public synchronized void mergeCounters(Counters counter) {
        mergeExecutionTime(counter);
        mergeComponentsExecutionTime(counter);
        numOfSlices += counter.numOfSlices;
        totalCompleteRootExecutions += counter.totalCompleteRootExecutions;
        totalCompleteRootSequences += counter.totalCompleteRootSequences;
        totalActiveRootsExecutions += counter.totalActiveRootsExecutions;
        totalActiveRootsSequences += counter.totalActiveRootsSequences;
        totalCompleteNodesExecutions += counter.totalCompleteNodesExecutions;
        totalActiveNodesExecutions += counter.totalActiveNodesExecutions;
        waitingCompleteNodesSize += counter.waitingCompleteNodesSize;
        totalFiles += counter.totalFiles;
        numOfRecsRootIdFoundNotAddedComplete += counter.numOfRecsRootIdFoundNotAddedComplete;
        numOfRecsRootIdFoundNotAddedActive += counter.numOfRecsRootIdFoundNotAddedActive;
        numOfRecsRootIdNotFoundComplete += counter.numOfRecsRootIdNotFoundComplete;
        numOfRecsRootIdNotFoundActive += counter.numOfRecsRootIdNotFoundActive;

        numOfNodesAddedToSeqTrees += counter.numOfNodesAddedToSeqTrees;
        numOfNodesAddedToAggregetedTrees += counter.numOfNodesAddedToAggregetedTrees;
        numOfSeqNodesAddedToAggregetedTrees += counter.numOfSeqNodesAddedToAggregetedTrees;
        numOfAggregetedNodesAddedToAggregetedTrees += counter.numOfAggregetedNodesAddedToAggregetedTrees;

        numOfTimeFPMergedTreesWithMultipleTitles += counter.numOfTimeFPMergedTreesWithMultipleTitles;
    }

    /**
     * Largest time any single thread recorded for the component, or 0 when none did; threads at 30
     * and 50 give 50.
     */
    private long calcComponentExecutionTime(String compName) {
        long tot = 0;
        for (HashMap<String, Long> map : componentTime.values()) {
            Long l = map.get(compName);
            if (l != null) {
                tot = Long.max(tot, l);
            }
        }
        return tot;
    }

    /**
     * Same maximum over threadTime; 0 when no thread has recorded time.
     */
    private long calcExecutionTime() {
        long tot = 0;
        for (Long l : threadTime.values()) {
            tot = Long.max(tot, l);
        }
        return tot;
    }


    /**
     * Adds the other instance's time for each thread to this one's, then recomputes the total as
     * the maximum. Example: own {1:30, 2:50} and other {2:20, 3:60} become {1:30, 2:70, 3:60},
     * total 70.
     */
    private void mergeSameSliceTime(Counters counter) {
        HashSet<Long> proccessed = new HashSet<>();
        for (Long threadId : threadTime.keySet()) {
            Long l = counter.threadTime.get(threadId);
            if (l == null) {
                l = 0l;
            }
            proccessed.add(threadId);
            threadTime.put(threadId, threadTime.get(threadId) + l);
        }
        // Threads present only in the other instance are copied in; every own thread was handled
        // above, so l stays 0 here.
        for (Long threadId : counter.threadTime.keySet()) {
            if (proccessed.contains(threadId)) {
                continue;
            } else {
                Long l = threadTime.get(threadId);
                if (l == null) {
                    l = 0l;
                }
                proccessed.add(threadId);
                threadTime.put(threadId, counter.threadTime.get(threadId) + l);
            }
        }
        totalExecutionTime = calcExecutionTime();
    }

    /**
     * Credits the calling thread, so the result depends on which thread records the time: two
     * threads adding 40 each give a total of 40, one thread adding both gives 80.
     */
    private void calcSameSliceTime(long time) {
        long tId = Thread.currentThread().getId();
        Long l = threadTime.get(tId);
        if (l == null) {
            l = 0l;
        }
        threadTime.put(tId, time + l);
        totalExecutionTime = calcExecutionTime();
    }

    /**
     * Per-component form of calcSameSliceTime; the inner map is created on first use and put back,
     * and only this component's total is refreshed.
     */
    private void calcComponentSameSliceTime(String componentName, long time) {
        long tId = Thread.currentThread().getId();
        HashMap<String, Long> map = componentTime.get(tId);
        if (map == null) {
            map = new HashMap<>();
        }
        Long l = map.get(componentName);
        if (l == null) {
            l = 0l;
        }
        map.put(componentName, time + l);
        componentTime.put(tId, map);
        totalComponentExecutionTime.put(componentName, calcComponentExecutionTime(componentName));
    }

    /**
     * Per-component form of mergeSameSliceTime. The first pass adds the other's value (0 if
     * absent) to each own thread/component pair and records handled pairs in tIdComponents. The
     * second pass copies the remaining pairs, creating inner maps as needed. Any throwable is
     * printed and swallowed, leaving the merge partly applied.
     */
    private void mergeComponentsSameSliceTime(Counters counter) {
        try {
            HashMap<String, HashSet<Long>> tIdComponents = new HashMap<>();
            for (Long tId : componentTime.keySet()) {
                if (componentTime.get(tId) != null) {
                    for (String componentName : componentTime.get(tId).keySet()) {
                        Long l = 0l;
                        if (counter.componentTime.get(tId) != null) {
                            l = counter.componentTime.get(tId).get(componentName);
                            if (l == null) {
                                l = 0l;
                            }
                        }
                        HashSet<Long> set;
                        if (tIdComponents.get(componentName) == null) {
                            set = new HashSet<Long>();
                        } else {
                            set = tIdComponents.get(componentName);
                        }
                        set.add(tId);
                        tIdComponents.put(componentName, set);
                        HashMap<String, Long> map = componentTime.get(tId);
                        if (map != null) {
                            map.put(componentName, map.get(componentName) + l);
                            totalComponentExecutionTime.put(componentName, calcComponentExecutionTime(componentName));
                        }
                    }
                }
            }
            // Pairs recorded in tIdComponents were already summed in the first pass and are
            // skipped.
            for (Long tId : counter.componentTime.keySet()) {
                for (String componentName : counter.componentTime.get(tId).keySet()) {
                    if (tIdComponents.containsKey(componentName) && tIdComponents.get(componentName).contains(tId)) {
                        //already proccessed
                    } else {
                        Long l = 0l;
                        if (componentTime.get(tId) != null) {
                            l = componentTime.get(tId).get(componentName);
                            if (l == null) {
                                l = 0l;
                            }
                        }
                        HashMap<String, Long> map = componentTime.get(tId);
                        if (map == null) {
                            map = new HashMap<>();
                            componentTime.put(tId, map);
                        }
                        map.put(componentName, counter.componentTime.get(tId).get(componentName) + l);
                        totalComponentExecutionTime.put(componentName, calcComponentExecutionTime(componentName));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void mergeComponentsExecutionTime(Counters counter) {
        // Same slice on a slice counter merges per thread; otherwise a fresh totals map is built
        // over the union of both component sets.
        if (timeSlice == counter.timeSlice && isSliceCounter) {
            mergeComponentsSameSliceTime(counter);
        } else {
            HashMap<String, Long> newTotal = new HashMap<>();
            for (String comp : totalComponentExecutionTime.keySet()) {
                long totMerge = totalComponentExecutionTime.get(comp);
                // A total stored as 0 is replaced by recomputing the maximum from that instance's
                // componentTime; nonzero totals are added. Example: own A 40 and other A 25 give
                // 65; own A 0 with own threads at most 10 and other A 25 give 35.
                if (totMerge == 0 &&
                        (counter.totalComponentExecutionTime.get(comp) == null || counter.totalComponentExecutionTime.get(comp) == 0)) {
                    if (counter.totalComponentExecutionTime.get(comp) == null) {
                        totMerge = calcComponentExecutionTime(comp);
                    } else {
                        totMerge = calcComponentExecutionTime(comp) + counter.calcComponentExecutionTime(comp);
                    }
                } else if (totMerge != 0 &&
                        (counter.totalComponentExecutionTime.get(comp) == null || counter.totalComponentExecutionTime.get(comp) == 0)) {
                    // Only a stored 0 on the other side triggers its recomputation; a missing
                    // entry keeps the own total unchanged.
                    if (counter.totalComponentExecutionTime.get(comp) != null) {
                        totMerge = totMerge + counter.calcComponentExecutionTime(comp);
                    }
                } else if (totMerge == 0 &&
                        (counter.totalComponentExecutionTime.get(comp) != null || counter.totalComponentExecutionTime.get(comp) != 0)) {
                    // Reached only with a nonzero other total, since null and 0 were taken by the
                    // first branch.
                    totMerge = calcComponentExecutionTime(comp) + counter.totalComponentExecutionTime.get(comp);
                } else if (totMerge != 0 &&
                        (counter.totalComponentExecutionTime.get(comp) != null || counter.totalComponentExecutionTime.get(comp) != 0)) {
                    totMerge = totMerge + counter.totalComponentExecutionTime.get(comp);
                }
                newTotal.put(comp, totMerge);
            }
            // Components only the other instance has; every own component is already in newTotal,
            // so totMerge below is always null and the result is own recomputation plus the
            // other's total or recomputation.
            for (String comp : counter.totalComponentExecutionTime.keySet()) {
                if (newTotal.containsKey(comp)) {
                    continue;
                } else {
                    Long totMerge = totalComponentExecutionTime.get(comp);
                    if ((totMerge == null || totMerge == 0) &&
                            (counter.totalComponentExecutionTime.get(comp) == null || counter.totalComponentExecutionTime.get(comp) == 0)) {
                        if (counter.totalComponentExecutionTime.get(comp) == null) {
                            totMerge = calcComponentExecutionTime(comp);
                        } else {
                            totMerge = calcComponentExecutionTime(comp) + counter.calcComponentExecutionTime(comp);
                        }
                    } else if ((totMerge != null && totMerge != 0) &&
                            (counter.totalComponentExecutionTime.get(comp) == null || counter.totalComponentExecutionTime.get(comp) == 0)) {
                        if (counter.totalComponentExecutionTime.get(comp) != null) {
                            totMerge = totMerge + counter.calcComponentExecutionTime(comp);
                        }
                    } else if ((totMerge == null || totMerge == 0) &&
                            (counter.totalComponentExecutionTime.get(comp) != null || counter.totalComponentExecutionTime.get(comp) != 0)) {
                        totMerge = calcComponentExecutionTime(comp) + counter.totalComponentExecutionTime.get(comp);
                    } else if ((totMerge != null && totMerge != 0) &&
                            (counter.totalComponentExecutionTime.get(comp) != null || counter.totalComponentExecutionTime.get(comp) != 0)) {
                        totMerge = totMerge + counter.totalComponentExecutionTime.get(comp);
                    }
                    newTotal.put(comp, totMerge);
                }
            }
            // On this path threadTime and componentTime keep only this instance's entries; the
            // other slice's time survives only in the totals.
            totalComponentExecutionTime = newTotal;
        }
    }

    /**
     * Same-slice counters merge per thread; otherwise the two totals are added, with a stored 0 on
     * either side recomputed from that side's threadTime. Example: totals 70 and 45 give 115.
     */
    private void mergeExecutionTime(Counters counter) {
        if (timeSlice == counter.timeSlice && isSliceCounter) {
            mergeSameSliceTime(counter);
        } else {
            if (totalExecutionTime == 0 && counter.totalExecutionTime == 0) {
                totalExecutionTime = calcExecutionTime() + counter.calcExecutionTime();
            } else if (totalExecutionTime != 0 && counter.totalExecutionTime == 0) {
                totalExecutionTime = totalExecutionTime + counter.calcExecutionTime();
            } else if (totalExecutionTime == 0 && counter.totalExecutionTime != 0) {
                totalExecutionTime = calcExecutionTime() + counter.totalExecutionTime;
            } else if (totalExecutionTime != 0 && counter.totalExecutionTime != 0) {
                totalExecutionTime = totalExecutionTime + counter.totalExecutionTime;
            }
        }
    }

    public synchronized void addComponentSliceExecutionTime(String name, long startTime, long endTime) {
        // Duration is endTime minus startTime, credited to the calling thread and component; a
        // negative difference is added as is.
        calcComponentSameSliceTime(name, endTime - startTime);
    }

    public synchronized void addSliceExecutionTime(long startTime, long endTime) {
        // Like the component variant, but only threadTime and totalExecutionTime change.
        calcSameSliceTime(endTime - startTime);
    }

    long numOfRecsRootIdFoundNotAddedComplete = 0;
    long numOfRecsRootIdFoundNotAddedActive = 0;
    long numOfRecsRootIdNotFoundComplete = 0;
    long numOfRecsRootIdNotFoundActive = 0;

    long numOfNodesAddedToSeqTrees = 0;
    long numOfNodesAddedToAggregetedTrees = 0;
    long numOfSeqNodesAddedToAggregetedTrees = 0;
    long numOfAggregetedNodesAddedToAggregetedTrees = 0;

    /**
     * No initializer; as a long field it starts at 0 like the counts above.
     */
    long numOfTimeFPMergedTreesWithMultipleTitles;

    @Override
    public int compareTo(Counters o) {
        // Ascending by time slice; equal slices compare 0 whatever their counts, so a sorted set
        // or map keyed by these objects keeps only one instance per slice.
        if (o.timeSlice < timeSlice) {
            return 1;
        } else if (o.timeSlice > timeSlice) {
            return -1;
        } else {
            return 0;
        }
    }
}
