package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.IxpStaticServices;
import com.sydalia.javaperf.ixp.PagingFilter;
import com.sydalia.javaperf.ixp.TreeNodeType;
import com.sydalia.javaperf.ixp.dataviews.classtree.ClassTreeFactory;
import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataQuery;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *  A concrete implementation of the ISurveyQueryResult
 */
public class SurveyQueryResult implements ISurveyQueryResult {
    private HashMap invocationTypeLists;
    private List instrumentationChanges;
    private List queryResults;                      //The list of data model for a particular viewing and filtering criteria
    private int startIndex;                         //The index of the first entry returned into the QueryResults
    private int totalCount;                      //The number of entries from the select queries that match the results.  This
                                                    //  is the number of entries that could be returned if there is no limit
                                                    // and the filter specifies an empty string.
    private long lastServerQueryTimeStamp;          //The timestamp of the last server query executed
    private static Trace trace = Trace.getInstance(SurveyQueryResult.class);

    /*
     *  Update the survey query result based on the queried data
     */
    public SurveyQueryResult(ISurveyDataQuery surveyQuery, List surveyDataObjectIF_List) {
        lastServerQueryTimeStamp = System.currentTimeMillis();

        queryResults = new ArrayList();
        invocationTypeLists = new HashMap();

        int numberOfResults = 0;
        //Populate the results based on the list

        if (surveyDataObjectIF_List != null && surveyQuery != null) {
            Iterator imethods = surveyDataObjectIF_List.iterator();

            trace.log(TraceLevel.VERBOSE, "Method count = " + surveyDataObjectIF_List.size() + " query=" + surveyQuery);
            while (imethods.hasNext()) {
                // Every element must be a Method, or the cast throws ClassCastException and no
                // result is built.
                Method data = (Method) imethods.next();
                SurveyDataMethod surveyData = new SurveyDataMethod(surveyQuery.getHostName(), surveyQuery.getJvmId(), data);
                if(surveyData != null){
                    // A method with no children counts as one row, and otherwise each child counts
                    // as one row. Three methods with 0, 2 and 5 children give a total of 1 + 2 + 5
                    // = 8.
                    int childrenCount = surveyData.getChildren().size();
                    if (childrenCount == 0) {
                        ++numberOfResults;
                    } else {
                        numberOfResults += childrenCount;
                    }
                
                    // This must run before the parent lookup below, because it is what sets the
                    // parent to the shared invocation type node.
                    updateInvocationTypeLists(surveyData, surveyData.getInvocationType());
                    // Several methods share one invocation type parent, so this check adds each
                    // parent only once. indexOf goes through equals, so each lookup is a linear
                    // scan.
                    if (queryResults.indexOf(surveyData.getParent()) == -1) {
                        queryResults.add(surveyData.getParent());
                    }
                }
            }
        }
        // Start indices are 1-based here, which matches the default page start index in PageState.
        this.setStartResultIndex(1);
        this.setTotalResultCount(numberOfResults);

    }

    /**
     * Used only by clone, which fills in every other field itself.
     */
    private SurveyQueryResult(){
        queryResults = new ArrayList();
        invocationTypeLists = new HashMap();
    }

    /**
     * Set the instrumentation changes.
     *
     * @param instrumentationChanges
     */
    public void setInstrumentationChanges(List instrumentationChanges) {
        this.instrumentationChanges = instrumentationChanges;
    }

     /**
     * Retrieve the instrumentation changes.
     *
     * @return the list of instrumentation changes
     */
    public List getInstrumentationChanges() {
        return instrumentationChanges;
    }

    /**
     * Get all the known instrumentation types for all invocations
     * @param host
     * @param jvmid
     * @return
     */
    public List getInstrumentationTypes(String host, String jvmid) {
        return IxpStaticServices.getInstance().getKnownInstumentationTypes(host, jvmid);
    }

     /**
     * Returns the time that the last query results were recieved from the server
     *
     * @return The time interval since the epoch
     */
     public long getLastServerQueryTimeStamp() {
        return lastServerQueryTimeStamp;
    }

    /**
     * Returns the number of results returned by the query.  In general, the results of
     * getResults minus startIndex is less than or equal to the maximum number of results
     * that can be returned.  The number of results will be zero if no results matched
     * the query criteria.
     *
     * @return The number of results returned by the query
     */
    public int getNumberOfResultsReturned() {
         // Counts the entries produced by PagingFilter.indexChildren over the current roots, and
         // the total from getTotalResultCount can differ from this.
         return PagingFilter.indexChildren(queryResults).size();
    }

    /**
     * Sets the list of results returned from the query.
     *
     * @param results An Object collection of results
     */
    public void setResults(List results) {
        this.queryResults = results;
    }

    /**
     * Returns the list of objects that match the query.
     *
     * @return The Java Collection object containing the results.
     */
    public List getResults() {
        return this.queryResults;
    }

    /**
     * The index into which is the first result entry matching the filter criteria
     *
     * @param startIndex The index into the filtered result set where the first returned result row is
     */
    public void setStartResultIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The index of the first result entry that matched the select query.
     *
     * @return The index of the first returned result
     */
    public int getStartResultIndex() {
        return this.startIndex;
    }

    /**
     * The total number of records that match the selection criteria.
     *
     * @param totalCount The  number of rows of matching criteria.
     */
    public void setTotalResultCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The total number of records that match the selection criteria.
     *
     * @return The number of rows of matching criteria.
     */
    public int getTotalResultCount() {
        return this.totalCount;
    }

    /**
     * Makes a clone of the ISurveyQueryResult object.
     *
     * @return the cloned object
     */
    public Object clone() {
        SurveyQueryResult cloneResult = new SurveyQueryResult();
        ArrayList clonedQueryResultList = new ArrayList();
        Iterator iter = queryResults.iterator();
        cloneResult.lastServerQueryTimeStamp = lastServerQueryTimeStamp;
        cloneResult.invocationTypeLists = new HashMap();
        while (iter.hasNext()) {
            ISurveyData obj = (ISurveyData) iter.next();
            ISurveyData clonedobj = (ISurveyData) obj.clone();
            clonedQueryResultList.add(clonedobj);
            // In the clone this map is keyed by each cloned root's unique id rather than by
            // invocation type, and it holds the roots themselves. updateResultsBasedOnQuery later
            // reads only its values, so on a clone those reorganisations start from the roots.
            cloneResult.invocationTypeLists.put(clonedobj.getUniqueId(), clonedobj);
        }
        cloneResult.setResults(clonedQueryResultList);
        cloneResult.setStartResultIndex(getStartResultIndex());
        cloneResult.setTotalResultCount(getTotalResultCount());
        return cloneResult;
    }

    /**
     * Recomputes the cumulative values of each root from its children.
     */
    public void recalculateRootValues(){

        List results = getResults();
        Iterator iter = results.iterator();
        ISurveyData root = null;
        while (iter.hasNext()) {
            root = (ISurveyData)iter.next();
            if(root.hasChildren()){
                Iterator iter2 = root.getChildren().iterator();
                root.resetCumulativeValues();
                while(iter2.hasNext()){
                    ISurveyData child = (ISurveyData)iter2.next();
                    root.addToCumulativeInvocationCount(child.getCumulativeInvocationCount());
                    root.addToCumulativeResponseTime(child.getCumulativeResponseTime());
                    root.addToCumulativeWorkTime(child.getCumulativeWorkTime());
                }
            }
        }
    }

    /*
     * Reorganizes the survey data according to the root node type and the
     * instrumentation type of the query.
     */
    public void updateResultsBasedOnQuery(ISurveyDataQuery surveyQuery) {
        // update survey data to achieve other representation
        if (surveyQuery != null &&
            surveyQuery.getRootNodeType() != null &&
            surveyQuery.getInstrumentationType() != null) {
            if (surveyQuery.getRootNodeType().equals(TreeNodeType.INVOCATION_TYPE) &&
                surveyQuery.getInstrumentationType().equals(InstrumentationType.CALLER)) {
                    //construct new results from our collection of surveyDataInvocationType objects
                    List newResults = new ArrayList();
                    // Rebuilding from the map values discards any replacement made earlier through
                    // setResults.
                    newResults.addAll(invocationTypeLists.values());
                    setResults(newResults);
                    int numberOfResults = 0;
                    //calculate new result count

                    Iterator iter1 = getResults().iterator();
                    while(iter1.hasNext()){
                        ISurveyData obj = (ISurveyData)iter1.next();
                        Iterator iter2 = obj.getChildren().iterator();
                        while(iter2.hasNext()){
                            ISurveyData obj2 = (ISurveyData)iter2.next();
                            if(obj2 != null && obj2.getChildren() != null){
                                // In the caller layout the rows are grandchildren of the
                                // invocation type roots, so only the third level is counted.
                                numberOfResults += obj2.getChildren().size();
                            }
                        }
                    }
                    setTotalResultCount(numberOfResults);
                    recalculateRootValues();
            }
            else if (surveyQuery.getRootNodeType().equals(TreeNodeType.INVOCATION_TYPE) &&
                surveyQuery.getInstrumentationType().equals(InstrumentationType.CALLEE)) {
                List newResults = new ArrayList();
                newResults.addAll(invocationTypeLists.values());
                setResults(newResults);
                int numberOfResults = 0;
                //calculate new result count

                Iterator iter1 = getResults().iterator();
                while(iter1.hasNext()){
                    ISurveyData obj = (ISurveyData)iter1.next();
                    Iterator iter2 = obj.getChildren().iterator();
                    while(iter2.hasNext()){
                        ISurveyData obj2 = (ISurveyData)iter2.next();
                        // The callee layout is two levels deep, so detaching the third level makes
                        // each second-level node one row.
                        obj2.setChildren(null);
                        numberOfResults++;
                    }
                }
                setTotalResultCount(numberOfResults);
                recalculateRootValues();
            }

            else if (surveyQuery.getRootNodeType().equals(TreeNodeType.METHOD) &&
                surveyQuery.getInstrumentationType().equals(InstrumentationType.CALLER)) {

                int numberOfResults = 0;

                Iterator iter1 = invocationTypeLists.values().iterator();
                // Identical leaves under different thread nodes merge into a single aggregator
                // root, keyed by the leaf's unique id. Each occurrence then adds one
                // caller-context child to it.
                HashMap allLeaves = new HashMap(); //SurveyDataCallerAggregator objects keyed by leaf unique id

                while (iter1.hasNext()) {
                    ISurveyData direction = (ISurveyData)iter1.next();
                    Iterator iter2 = direction.getChildren().iterator();

                    while (iter2.hasNext()) {
                        ISurveyData threadName = (ISurveyData)iter2.next();

                        if (threadName.hasChildren()) {
                            Iterator iter3 = threadName.getChildren().iterator();
                            while (iter3.hasNext()) {
                                ISurveyData leaf = (ISurveyData)iter3.next();
                                SurveyDataCallerAggregator leafRoot = null;
                                //Maintaining aggregated leaves
                                if (allLeaves.containsKey(leaf.getUniqueId())) {
                                    leafRoot = (SurveyDataCallerAggregator) allLeaves.get(leaf.getUniqueId());
                                }
                                else {
                                    // Every leaf must be a SurveyDataCallerData, or this cast and
                                    // the getCaller cast below throw ClassCastException.
                                    leafRoot = new SurveyDataCallerAggregator(surveyQuery.getHostName(), surveyQuery.getJvmId(), (SurveyDataCallerData)leaf);
                                    allLeaves.put(leaf.getUniqueId(), leafRoot);
                                }

                                CallerData method = ( (SurveyDataCallerData) leaf).getCaller();
                                SurveyDataCallerContext leaf2 = new SurveyDataCallerContext(threadName, method);
                                leaf2.setParent(leafRoot);
                                leafRoot.addChild(leaf2);
                                numberOfResults++;

                            }
                        }

                    }

                }

                // Roots come from HashMap values, so their order is not defined. The total counts
                // the caller contexts, not the roots.
                this.setResults(new ArrayList(allLeaves.values()));

                this.setTotalResultCount(numberOfResults);
            }

            else if (surveyQuery.getRootNodeType().equals(TreeNodeType.METHOD) &&
                surveyQuery.getInstrumentationType().equals(InstrumentationType.CALLEE)) {
                List newLeaves = new ArrayList();
                int numberOfLeaves = 0;
                Iterator iter = getResults().iterator();

                while (iter.hasNext()) {
                    ISurveyData direction = (ISurveyData)iter.next();
                    Iterator iter2 = direction.getChildren().iterator();

                    while (iter2.hasNext()) {
                        ISurveyData threadName = (ISurveyData)iter2.next();
                        // detach each second-level node and make it a root
                        threadName.setChildren(null);
                        threadName.setParent(null);
                        newLeaves.add(threadName);
                        numberOfLeaves++;

                    }

                }

                invocationTypeLists = null;
                setResults(newLeaves);
                setTotalResultCount(numberOfLeaves);

            }
            else if (surveyQuery.getRootNodeType().equals(TreeNodeType.PACKAGE)) {

                List newResults = new ArrayList();
                ClassTreeFactory classTreeFactory = new ClassTreeFactory();
                List allMethods = IxpStaticServices.getInstance().getMethods(surveyQuery.getHostName(), surveyQuery.getJvmId());

                int numberOfResults = 0;
                // Locks the list returned by IxpStaticServices during iteration, so changes made
                // under the same lock cannot interleave with the walk.
                synchronized(allMethods){
                    Iterator iter = allMethods.iterator();
                    while (iter.hasNext()) {
                        Method obj = (Method) iter.next();
                        // Only methods with a callee go into the class tree and the count.
                        if(obj.getCallee() != null){
                            // create a tree from the root node down till leaf before next node
                            classTreeFactory.createClassTree(newResults, obj);
                            numberOfResults++;
                        }
                    }
                }
                invocationTypeLists = null;
                setResults(newResults);
                setTotalResultCount(numberOfResults);
            }
        }
    }

    /**
     * This method maintains Lists backing each incoming invocationType
     */

    private void updateInvocationTypeLists(ISurveyData data, String invocationType) {
        // The map is keyed by invocation type string, so there is one aggregate node per distinct
        // type.
        SurveyDataInvocationType invocationTypeData = (SurveyDataInvocationType) invocationTypeLists.get(invocationType);
        if (invocationTypeData == null) {
            // A new node starts at zero and then receives the additions below, so each item's
            // values are added once.
            invocationTypeData = new SurveyDataInvocationType(0,
                0,
                0,
                invocationType);

            invocationTypeLists.put(invocationType, invocationTypeData);
        }

        //Add up the cumulative data
        invocationTypeData.addToCumulativeInvocationCount(data.getCumulativeInvocationCount());
        invocationTypeData.addToCumulativeResponseTime(data.getCumulativeResponseTime());
        invocationTypeData.addToCumulativeWorkTime(data.getCumulativeWorkTime());
        // Overwrites the item's parent, which the constructor relies on when it collects the
        // roots.
        data.setParent(invocationTypeData);
    }

}
