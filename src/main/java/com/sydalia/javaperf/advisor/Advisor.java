/*
 * Runs rule-based performance analysis over invocation trees from an IDatabase and keeps the
 * results for later queries. Each advise method fetches or receives a collection of invocations
 * and points every configured rule at this advisor. Depending on the method, it then builds
 * contributor trees, computes totals and runs a ProblemIdVisitor, with rule notifications before
 * and after. Two calculateTotals overloads fill shared state: one handles response and CPU work
 * time, the other handles caller-supplied reflective metrics. The useMetricValues flag makes the
 * getters report whichever overload ran last. The same object also holds display context (view,
 * type, invocation) and graph rendering state; type and invocation decide which invocations count
 * toward metric totals.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Totals, maps and the problem-id visitor are overwritten by each new analysis, so an instance
 * holds only the most recent results.
 */
public class Advisor {
    /**
     * These view names are only stored via setView and returned by getView; nothing in this class
     * compares against them.
     */
    public static final String VIEW_CONTRIBUTORS_BY_CATEGORY = "Contributors by Category";
    public static final String VIEW_APPLICATION_SUMMARY = "Application Summary";
    public static final String VIEW_FINDINGS =
        "StatisticFindings";
    public static final String VIEW_METHOD_HOTSPOTS = "Method HotSpots";

    /**
     * Used for DEBUG logging of the computed totals.
     */
    private static final Trace trace =
        Trace.getInstance(Advisor.class);

    private AdvisorConfigurator _configurator;
    private IDatabase _db;

    /**
     * Total root response time divided by _counts, set only by the response-time overload of
     * calculateTotals.
     */
    private double _meanTime;
    /**
     * Sum of getTotalTime over root invocations; the metric overload resets it to zero without
     * refilling it.
     */
    private long _totalTime;
    /**
     * Sum of all values in workTimeMap, i.e. each node's own work time counted once.
     */
    private long _totalWorkTime;
    
    /**
     * Total root CPU time divided by _counts.
     */
    private double _meanCPUTime;
    private long _totalCPUTime;
    
    /**
     * Sum of workCPUTimeMap values; only the response-time overload assigns it, so it keeps its
     * value across metric runs.
     */
    private long _totalWorkCPUTime;
    
    /**
     * Set by each calculateTotals overload, so the getters return the totals of the last
     * computation.
     */
    private boolean useMetricValues = false;
    /**
     * Metric counterparts of the response-time fields, filled only by the reflective overload of
     * calculateTotals.
     */
    private double _meanMetricTime;
    private long _totalMetricTime;
    private long _totalMetricWorkTime;
    
    /**
     * Sum of getCount over the invocations that were counted; both overloads share it as the
     * divisor for the means.
     */
    private int _counts;

    /**
     * Passed to every ProblemIdVisitor this class creates.
     */
    private String _vendor;

    // Work time map: maps the name of the invocation to the work time occurring within that invocation
    public HashMap workTimeMap = new HashMap();

    // Work CPU time map: maps the name of the invocation to the work CPU time occurring within that invocation
    public HashMap workCPUTimeMap = new HashMap();

    // general purpose metric invocation time map
    public HashMap metricInvocationTimeMap = new HashMap();

    // map from invocation name to a summary invocation aggregating all invocations with that name
    public HashMap invocationNameMap = new HashMap();
        
    /**
     * Set by adviseProblemId and adviseTimeFrameProblemId; adviseProblemIdInvocationList uses a
     * local visitor and leaves this unchanged.
     */
    private ProblemIdVisitor _problemIdVisitor;

    /**
     * Static, so the format settings applied in init affect every Advisor instance.
     */
    private static NumberFormat nf = NumberFormat.getInstance();
    
    private String _measurement = "unknown";
    private String _view = "unknown"; // view name (VIEW_xxx)
    /**
     * When equal to "all_threads", root invocations are counted in metric totals alongside service
     * requests.
     */
    private String _type = "unknown";
    /**
     * Non-null switches metric totals and assignRootTotals to single-invocation mode, where every
     * invocation in the collection is counted.
     */
    private Invocation _invocation = null;
    
    // graph data
    private Object _graph = null;
    private Object[] _graphCells = null;
    /**
     * Held as Object, but getGraphWidth and getGraphHeight cast it to BufferedImage, so only that
     * type or null may be stored.
     */
    private Object _graphOrigSizeBufferedImage = null;
    private double _graphFullViewScale = 1.0; // 1  = 100% = actual size
    /**
     * Default focus scale of 0.1 is 10% of actual size, on the same scale as the full view.
     */
    private double _graphFocusViewScale = 0.1;
    private int _graphFullViewWidth = 0;
    private int _graphFullViewHeight = 0;
    private int _graphFullViewImageWidth = 0;
    private int _graphFullViewImageHeight = 0;
    private Object _graphRuleClass = null;
    
    private String _graphBaseFileName = null;
    
    private String _graphDefaultNodeSelectionScript = "";

    /**
     * Leaves configurator, database and vendor null and does not call init.
     */
    public Advisor() throws Exception {
    }

    /**
     * Uses a new default configurator and an empty vendor.
     */
    public Advisor(IDatabase db) throws Exception {
        this(new AdvisorConfigurator(), db, "");
    }

    /**
     * The configurator is stored before init runs because init initializes it; rule lookups depend
     * on that.
     */
    public Advisor(AdvisorConfigurator configurator, IDatabase db, String vendor) throws Exception {
        super();

        _configurator = configurator;
        _db = db;
        _vendor = vendor;

        init();
    }

    /**
     * After this, nf formats 3.14159 as "3.14" and 12345.6 as "12345.6", with no grouping
     * separator.
     */
    public void init() throws Exception {
        _configurator.init();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
    }

    /**
     * Keyed by three fixed strings; each call to setDefaultNodeSelectionData overwrites all three,
     * so only the latest selection is kept.
     */
    private HashMap callGraphDefaultNodeSelectionData = new HashMap();

    public void setDefaultNodeSelectionData(String contextId, int x, int y) {
        callGraphDefaultNodeSelectionData.put("defaultselectcontext", contextId);
        // Coordinates are stored boxed as Integer, so readers must cast the map values to Integer.
        callGraphDefaultNodeSelectionData.put("defaultselectX", new Integer(x));
        callGraphDefaultNodeSelectionData.put("defaultselectY", new Integer(y));
    }
    /**
     * Returns the live map, so changes made by callers are seen here.
     */
    public HashMap getDefaultNodeSelectionData() {
        return callGraphDefaultNodeSelectionData;
    }
    public void setDefaultNodeSelectionScript(String script) {
        _graphDefaultNodeSelectionScript = script;
    }
    public String getDefaultNodeSelectionScript() {
        return _graphDefaultNodeSelectionScript;
    }

    public Object getGraphRuleClass() {
        return _graphRuleClass;
    }
    /**
     * Like the other graph setters, this returns the value just stored.
     */
    public Object setGraphRuleClass(Object graphRuleClass) {
        this._graphRuleClass = graphRuleClass;
        return graphRuleClass;
    }

    public Object getGraph() {
        return _graph;
    }
    public Object setGraph(Object graph) {
        this._graph = graph;
        return graph;
    }

    public Object[] getGraphCells() {
        return _graphCells;
    }
    public Object[] setGraphCells(Object[] graphCells) {
        this._graphCells = graphCells;
        return graphCells;
    }

    public Object getGraphBufferedImage() {
        return _graphOrigSizeBufferedImage;
    }
    public Object setGraphBufferedImage(Object graphBufferedImage) {
        this._graphOrigSizeBufferedImage = graphBufferedImage;
        return graphBufferedImage;
    }
    
    /**
     * Returns 0 when no image is stored; storing a non-BufferedImage makes this cast throw
     * ClassCastException.
     */
    public int getGraphWidth() {
        BufferedImage bi = (BufferedImage) getGraphBufferedImage();
        if (bi != null) {
            return bi.getWidth();
        }
        return 0;
    }
    public int getGraphHeight() {
        BufferedImage bi = (BufferedImage) getGraphBufferedImage();
        if (bi != null) {
            return bi.getHeight();
        }
        return 0;
    }
    
    public double getGraphFullViewScale() {
        return _graphFullViewScale;
    }
    public double setGraphFullViewScale(double scale) {
        this._graphFullViewScale = scale;
        return scale;
    }

    public double getGraphFocusViewScale() {
        return _graphFocusViewScale;
    }
    public double setGraphFocusViewScale(double scale) {
        this._graphFocusViewScale = scale;
        return scale;
    }
 
    public int getGraphFullViewWidth() {
        return _graphFullViewWidth;
    }
    public int setGraphFullViewWidth(int w) {
        this._graphFullViewWidth = w;
        return w;
    }

    public int getGraphFullViewHeight() {
        return _graphFullViewHeight;
    }
    public int setGraphFullViewHeight(int h) {
        this._graphFullViewHeight = h;
        return h;
    }

    public int getGraphFullViewImageWidth() {
        return _graphFullViewImageWidth;
    }
    public int setGraphFullViewImageWidth(int w) {
        this._graphFullViewImageWidth = w;
        return w;
    }

    public int getGraphFullViewImageHeight() {
        return _graphFullViewImageHeight;
    }
    public int setGraphFullViewImageHeight(int h) {
        this._graphFullViewImageHeight = h;
        return h;
    }

    public String getGraphBaseFileName() {
        return _graphBaseFileName;
    }
    public String setGraphBaseFileName(String graphBaseFileName) {
        this._graphBaseFileName = graphBaseFileName;
        return graphBaseFileName;
    }

    // Context
    public String getMeasurementName() {
        return _measurement;
    }
    public String setMeasurementName(String measurement) {
        this._measurement = measurement;
        return measurement;
    }

    // Context
    public String getView() {
        return _view;
    }
    public String setView(String view) {
        _view = view;
        return view;
    }

    // Context
    public String getType() {
        return _type;
    }
    public String setType(String type) {
        _type = type;
        return type;
    }

    // Context
    public String getInvocationId() {
        // Returns the literal string "null", not a null reference, when no invocation context is
        // set.
        if (_invocation == null) {
            return "null";
        }
        return _invocation.getId();
    }
    public String getInvocationName() {
        if (_invocation == null) {
            return "null";
        }
        return _invocation.getName();
    }
    public Invocation getInvocation() {
        return _invocation;
    }
    public Invocation setInvocation(Invocation i) {
        _invocation = i;
        return i;
    }

    /**
     * Returns the fetched collection itself after adviseProblemId has run over it.
     */
    public Collection adviseAllThreads(int sliceId) throws Exception {
        Collection invocations = _db.getAllThreads(sliceId);

        adviseProblemId(invocations);

        return invocations;
    }

    /**
     * The service-request variants differ only in which database query supplies the collection.
     */
    public Collection adviseServiceRequests(int sliceId) throws Exception {
        Collection invocations = _db.getServiceRequests(sliceId);

        adviseProblemId(invocations);

        return invocations;
    }
    public Collection adviseHttpServiceRequests(int sliceId) throws Exception {
        Collection invocations = _db.getHttpServiceRequests(sliceId);

        adviseProblemId(invocations);

        return invocations;
    }
    public Collection adviseEjbServiceRequests(int sliceId) throws Exception {
        Collection invocations = _db.getEjbServiceRequests(sliceId);

        adviseProblemId(invocations);

        return invocations;
    }

    /**
     * Analyzes whatever collection the database returns for one invocation id.
     */
    public Collection adviseInvocation(int invocationId) throws Exception {
        Collection invocations = _db.getInvocation(invocationId);

        adviseProblemId(invocations);

        return invocations;
    }

/**
 * Step order matters: the contributor trees are built before calculateTotals walks them, and
 * totals exist before rules visit the invocations. If a step throws, afterLastInvocation is not
 * called.
 */
public void adviseProblemId(Collection invocations) throws Exception {
        // set advisor for rules so rules have access to model
        setRuleAdvisor();

        notifyRulesBeforeFirstInvocation();

        // The builder pulls contributor data from the database; TreeVisitor drives it over every
        // invocation in the collection.
        TreeBuilderVisitor tbv = new TreeBuilderVisitor(_db);
        TreeVisitor treeVisitor = new TreeVisitor(tbv);
        
        // add contributor tree to each invocation
        treeVisitor.visit(invocations);
        
        // Runs the response-time overload, so useMetricValues becomes false.
        calculateTotals(invocations);

        // add problem id nodes to each invocation
        _problemIdVisitor =
            new ProblemIdVisitor(_db, getRules(), getVendor());
        // The visitor receives its own list of the root invocations, separate from the caller's
        // collection.
        _problemIdVisitor.setRootInvocations(new ArrayList(invocations));
        // A fresh TreeVisitor wraps the problem-id visitor; the builder visitor is not reused.
        treeVisitor = new TreeVisitor(_problemIdVisitor);
        treeVisitor.visit(invocations);

        notifyRulesAfterLastInvocation();
    }

    /**
     * No tree building happens here, and unlike adviseProblemId the totals are computed before the
     * rules are bound and notified.
     */
    public void adviseTimeFrameProblemId(Collection invocations) throws Exception {
        // the contributor trees are already populated, so only the totals need to be computed here
        calculateTotals(invocations);

        // set advisor for rules so rules have access to model
        setRuleAdvisor();

        notifyRulesBeforeFirstInvocation();

        // add problem id nodes to each invocation
        _problemIdVisitor =
            new ProblemIdVisitor(_db, getRules(), getVendor());
        _problemIdVisitor.setRootInvocations(new ArrayList(invocations));
        TreeVisitor treeVisitor = new TreeVisitor(_problemIdVisitor);
        treeVisitor.visit(invocations);

        notifyRulesAfterLastInvocation();
    }
    
    /**
     * Elements must be AdvisorDisplay20, otherwise the cast throws ClassCastException. There are
     * no rule notifications and no totals recalculation, so rules see the totals left by the
     * previous calculation.
     */
    public void adviseProblemIdInvocationList(ArrayList advisordisplay_invocations) throws Exception {

        // set advisor for rules so rules have access to model
        setRuleAdvisor();

        // add problem id nodes to each invocation
        ProblemIdVisitor worktimeProblemIdVisitor =
            new ProblemIdVisitor(_db, getRules(), getVendor());
        ArrayList invocations = new ArrayList();
        for (Iterator it = advisordisplay_invocations.iterator(); it.hasNext(); ) {
            AdvisorDisplay20 ad = (AdvisorDisplay20) it.next();
            invocations.add(ad.item);
        }
        worktimeProblemIdVisitor.setRootInvocations(invocations);

        // ListVisitor is used over the flat list here, whereas the other advise methods drive
        // their visitor with TreeVisitor.
        ListVisitor listVisitor = new ListVisitor(worktimeProblemIdVisitor);
        listVisitor.visit(invocations);
    }
     
    public Collection getCategories() {
        return _configurator.getCategories();
    }

    public Collection getCategoriesWithVendors() {
        return _configurator.getCategoriesWithVendors();
    }

    public Collection getRules() {
        return _configurator.getRules();
    }

    public Collection getGraphRules() {
        return _configurator.getGraphRules();
    }
    
    public IRule getRule(IRule rule) throws ConfigurationException {
        return _configurator.getRule(rule);
    }

    /**
     * Returns a new empty list when no problem-id analysis has run yet.
     */
    public Collection getProblemIdRootInvocations() {
        if (_problemIdVisitor != null) {
            return _problemIdVisitor.getInvocations();
        }

        return new ArrayList();
    }

    /**
     * Before any totals calculation, this returns 0, since useMetricValues starts false and the
     * fields are unset.
     */
    public double getMeanTime() {
        if (!useMetricValues) {
            return _meanTime;
        }
        else {
            return _meanMetricTime;            
        }
    }

    public long getTotalTime() {
        if (!useMetricValues) {
            return _totalTime;
        }
        else {
            return _totalMetricTime;            
        }
    }
    
    public long getTotalWorkTime() {
        if (!useMetricValues) {
            return _totalWorkTime;
        }
        else {
            return _totalMetricWorkTime;
        }
    }
    
    /**
     * The CPU getters ignore useMetricValues; after a metric run getTotalCPUTime is 0, while
     * getTotalWorkCPUTime keeps its earlier value.
     */
    public long getTotalCPUTime() {
        return _totalCPUTime;
    }

    public long getTotalWorkCPUTime() {
        return _totalWorkCPUTime;
    }
    
    /**
     * Looks up one name's aggregated work time in the map chosen by the last overload; returns 0
     * for an unknown name.
     */
    public long getMethodWorkTime(String key) {
        if (!useMetricValues) {
            return getMapTime(getWorkTimeMap(), key);
        }
        else {
            return getMapTime(getMetricInvocationTimeMap(), key);
        }
    }

    public int getCounts() {
        return _counts;
    }

    public String getVendor() {
        return _vendor;
    }

    public AdvisorConfigurator getConfigurator() {
        return _configurator;
    }

    /**
     * Exposes the database typed as Object.
     */
    public Object getDatabase() {
        return _db;
    }

    /**
     * Scans the rules in configuration order and uses the first whose category equals the name.
     * Returns null for a null name or no match. Requires getRules to return an ArrayList.
     */
    public Advice getCommonCauseAdvice(String categoryName) {
        if (categoryName == null) return null;
        ArrayList rules = (ArrayList) getRules();
        for (int i = 0; i < rules.size(); i++) {
            IRule rule = (IRule) rules.get(i);
            if (categoryName.equals(rule.getCategory())) {
                return rule.getCommonCauseAdvice();
            }
        }
        return null;
    }
    
    /**
     * These getters return the live maps that calculateTotals clears and refills.
     */
    public HashMap getWorkTimeMap() {
        return workTimeMap;
    }
    
    public HashMap getWorkCPUTimeMap() {
        return workCPUTimeMap;
    }
    
    public HashMap getMetricInvocationTimeMap() {
        return metricInvocationTimeMap;
    }
    
    public HashMap getInvocationNameMap() {
        return invocationNameMap;
    }
    
    /**
     * Response-time totals: work times first, then root sums and per-name maps, then root totals
     * pushed down the trees, then means.
     */
    protected void calculateTotals(Collection invocations) throws Exception {
        _counts = 0;
        _totalTime = 0;
        _meanTime = 0;
        _totalCPUTime = 0;
        _meanCPUTime = 0;
        // Selects the response-time fields for the getters.
        useMetricValues = false;
        
        // Only the two fixed maps are cleared; the metric and name maps keep their contents.
        getWorkTimeMap().clear();
        getWorkCPUTimeMap().clear();
        
        // These reflective getters each return a Long, so the same tree walks serve both this
        // overload and the metric one.
        Method rt = SmartuneTimeFrameUtilities.getInvocationMethod("getWorkTime");
        Method cpu = SmartuneTimeFrameUtilities.getInvocationMethod("getWorkCPUTime");
        
        // Calculate work time for each node so that it is directly available for 
        //     work time queries (i.e. non-hierarchical sum of work time)
        
        // Must compute work times first since it depends on nodes above current node
        Iterator iter = invocations.iterator();
        // Only invocations with no ancestor in the collection start a walk, because
        // setPathWorkTime recurses into contributors. With root A and its child B both present,
        // only A starts, so B is not added twice.
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            if (!hasCallerIn(i, invocations)) {
                // Clearing comes first because setPathWorkTime adds onto existing values.
                clearPathWorkTime(i);
                setPathWorkTime(i, rt);
            }
        }
        
        // Only isRoot invocations feed the totals; the hasCallerIn test above is a different
        // criterion.
        iter = invocations.iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            if (i.isRoot()) {
                _totalTime += i.getTotalTime();
                _totalCPUTime += i.getTotalCPUTime();
                _counts += i.getCount();

                // aggregate total work time in work time map
                buildWorkTimeMap(i, getWorkTimeMap(), rt);
                // aggregate total work CPU time in work CPU time map
                buildWorkTimeMap(i, getWorkCPUTimeMap(), cpu);
            }
        }
        
        // The collection overload applies the type and invocation filter; the loop below then
        // gives every root the same totals whatever the type. The null calculators clear any left
        // by a metric run.
        assignRootTotals(invocations, _totalTime, _counts, null, null);
        iter = invocations.iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            if (i.isRoot()) {
                assignRootTotals(i, _totalTime, _counts, null, null);
            }
        }

        // For example, a total of 900 over 3 counts gives 300.0; with no counts, the double
        // division yields NaN or infinity instead of throwing.
        _meanTime = _totalTime / (double) _counts;
        _meanCPUTime = _totalCPUTime / (double) _counts;
        // Each node's own work time is counted once per name entry, so this total has no
        // hierarchical double counting.
        _totalWorkTime = calculateMapTimeTotal(getWorkTimeMap());
        _totalWorkCPUTime = calculateMapTimeTotal(getWorkCPUTimeMap());
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, this, "Total Root Response Time for slice = " + _totalTime);
            trace.log(TraceLevel.DEBUG, this, "Total Root CPU Time for slice = " + _totalCPUTime);            
            trace.log(TraceLevel.DEBUG, this, "Total Root WorkTime =" + _totalWorkTime);
            trace.log(TraceLevel.DEBUG, this, "Total Root WorkCPUTime = " + _totalWorkCPUTime);
        }
    }
    
    /**
     * Metric totals: each Method is invoked reflectively on an Invocation with no arguments and
     * must return a Long.
     */
    protected void calculateTotals(Method total_calculator, Method metric_calculator, Method worktime_calculator, Collection invocations) throws Exception {
        _counts = 0;
        _totalTime = 0;
        _meanTime = 0;
        _totalCPUTime = 0;
        _meanCPUTime = 0;
        _meanMetricTime = 0;
        _totalMetricTime = 0;
        _totalMetricWorkTime = 0;
        useMetricValues = true;
        
        // The invocation context set through setInvocation decides the selection mode for both
        // this method and assignRootTotals.
        boolean analyzeSingleInvocation = getInvocation() != null;
        
        // Only the metric and name maps are cleared; workTimeMap and workCPUTimeMap keep their
        // previous contents.
        getMetricInvocationTimeMap().clear();
        getInvocationNameMap().clear();
        
        // Calculate work time for each node so that it is directly available for 
        //     work time queries (i.e. non-hierarchical sum of work time)
        
        // Must compute work times first since it depends on nodes above current node
        Iterator iter = invocations.iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            if (!hasCallerIn(i, invocations)) {
                clearPathWorkTime(i);
                setPathWorkTime(i, worktime_calculator);
            }
        }
        
        iter = invocations.iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            // With type "all_threads" and no invocation context, roots and service requests are
            // counted. With another type, only service requests are counted. With an invocation
            // context, every element is counted. An invocation matching several conditions is
            // still counted once.
            if ((("all_threads".equals(getType())) && i.isRoot() && !analyzeSingleInvocation) // all_threads view: use the root invocations
                 || (i.isServiceRequest() && !analyzeSingleInvocation) // need to use only the service requests when not processing a single invocation
                 || analyzeSingleInvocation // single invocation: process every invocation
                ) {
                // A non-Long return from total_calculator throws ClassCastException here.
                _totalMetricTime += ((Long) total_calculator.invoke(i, null)).longValue();
                _counts += i.getCount();
                
                // aggregate total work time in work time map
                buildWorkTimeMap(i, getMetricInvocationTimeMap(), worktime_calculator);
                
                // aggregate metrics by name so the summary metrics for the application summary can be obtained
                Invocation summaryInv = buildNameMap(i, getInvocationNameMap());
                // Only the summary for the counted invocation's own name is marked; summaries
                // created for its descendants by the recursion are not.
                if (summaryInv != null) {
                    summaryInv.setIsPerformanceTreeRoot(true);
                }
            }
        }
                
        // Unlike the response-time overload, there is no second per-root pass, so only selected
        // invocations and their subtrees get totals.
        assignRootTotals(invocations, _totalMetricTime, _counts, metric_calculator, worktime_calculator);

        _meanMetricTime = _totalMetricTime / (double) _counts;
        _totalMetricWorkTime = calculateMapTimeTotal(getMetricInvocationTimeMap());
        // After this check, the metric total is never below the summed metric work time.
        if (_totalMetricWorkTime > _totalMetricTime) {
            trace.log(TraceLevel.DEBUG, this, "Unexpected Internal Advisor error _totalMetricWorkTime (" +
                      _totalMetricWorkTime + ") > _totalMetricTime (" + _totalMetricTime + "); setting work time to metric time ");
            _totalMetricTime = _totalMetricWorkTime;
        }
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, this, "Total Metric Time (" + total_calculator.toString() + ") = " + _totalMetricTime);
            trace.log(TraceLevel.DEBUG, this, "Total Metric Work Time (" + worktime_calculator.toString() + ") = " + _totalMetricWorkTime);
        }
    }
    
    /**
     * Same merge as buildNameMap, but keyed by root name and name; root "R" with name "m" gives
     * the key "R:m". Each visited node is printed to standard output.
     */
    public Invocation buildRootAndNameMap(Invocation invocation, HashMap map) throws Exception {
        if (invocation == null || map == null) {
            return null;
        }
        
        String name = invocation.getRootName() + ":" + invocation.getName();
        System.out.println("buildRootAndNameMap = " + name);

        Invocation summaryInv = (Invocation) map.get(name);
        if (summaryInv == null) {
            summaryInv = invocation.copyWithoutContributors();
            map.put(name, summaryInv);
        }
        else {
            summaryInv.addStatistics(null, invocation);
        }
        summaryInv.addContributorItemOnly(invocation);
        
        Iterator iter = invocation.getContributors().iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            buildRootAndNameMap(i, map);
        }
        
        return summaryInv;
    }
    
    /**
     * Merges same-named invocations anywhere in the subtree into one summary. Two nodes named
     * "doGet" give one entry: a contributor-less copy of the first, plus the second's statistics,
     * with both attached as contributor items. Returns the summary for the top invocation only.
     */
    public Invocation buildNameMap(Invocation invocation, HashMap map) throws Exception {
        if (invocation == null || map == null) {
            return null;
        }

        Invocation summaryInv = (Invocation) map.get(invocation.getName());
        if (summaryInv == null) {
            summaryInv = invocation.copyWithoutContributors();
            map.put(invocation.getName(), summaryInv);
        }
        else {
            summaryInv.addStatistics(null, invocation);
        }
        summaryInv.addContributorItemOnly(invocation);
        
        Iterator iter = invocation.getContributors().iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            buildNameMap(i, map);
        }
        
        return summaryInv;
    }
    
    /**
     * Recursively zeroes path work time over the whole subtree so that a following setPathWorkTime
     * starts from zero.
     */
    public void clearPathWorkTime(Invocation invocation) throws Exception {
        if (invocation == null) {
            return;
        }

        // clear work time of current node
        invocation.setPathWorkTime(0);
        
        // clear work time of children
        Iterator iter = invocation.getContributors().iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            clearPathWorkTime(i);
        }
    }

    // path work time is the work time for the tree path up to the root
    public void setPathWorkTime(Invocation invocation, Method invocationMetric) throws Exception {
        // A null metric leaves path work times as they were.
        if (invocation == null || invocationMetric == null) {
            return;
        }

        // calculate current node work time
        long wtime = ((Long) invocationMetric.invoke(invocation, null)).longValue();
        // Negative metric values are clamped to 0 before being added.
        if (wtime < 0) wtime = 0;

        // Adds this node's own time to itself and to each ancestor up to a root, or until there is
        // no caller. With recursion, each node ends with its subtree sum: root 5, child 3,
        // grandchild 2 give 10, 5 and 2.
        Invocation caller = invocation;
        boolean done = false;
        do {
            caller.setPathWorkTime(caller.getPathWorkTime() + wtime);
            if (caller.isRoot()) {
                done = true;
            }
            else {
                caller = (Invocation) caller.getCaller();
            }
        }
        while (!done && caller != null);
                
        // calculate work time of children
        Iterator iter = invocation.getContributors().iterator();
        // Each node repeats the upward walk, so cost grows with node count times depth.
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            setPathWorkTime(i, invocationMetric);
        }
    }
    
    /**
     * Sums each node's metric value by name over the subtree; unlike setPathWorkTime, negative
     * values are not clamped. For example, two "query" nodes with 4 and 6 give 10.
     */
    public void buildWorkTimeMap(Invocation invocation, HashMap map, Method invocationMetric) throws Exception {
        if (invocation == null || map == null || invocationMetric == null) {
            return;
        }
        
        // aggregate work time by name in the map
        long time = ((Long) invocationMetric.invoke(invocation, null)).longValue();
        aggregateTimeByName(map, invocation.getName(), time);
        
        Iterator iter = invocation.getContributors().iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            buildWorkTimeMap(i, map, invocationMetric);
        }
    }
    
    // returns 0 if time is not found for a key
    public long getMapTime(HashMap map, String key) {
        // A null map gives 0, like a missing key.
        if (map == null) return 0;
        
        long time = 0;
        Long value = (Long) map.get(key);
        if (value != null) {
            time = value.longValue();
        }
        
        return time;
    }
    
    /** Returns the aggregated time or -1 if error */
    public long aggregateTimeByName(HashMap map, String name, long time) {
        // Returns -1 and leaves the map unchanged when the map or name is null.
        if (map == null || name == null) {
            return -1;
        }
        
        long wt = getMapTime(map, name);
        wt += time;
        map.put(name, new Long(wt));
        
        return wt;
    }
    
    /**
     * Returns 0 for an empty map; every value must be a Long.
     */
    public long calculateMapTimeTotal(HashMap map) throws Exception {
        long time = 0;
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            Long value = (Long) iter.next();
            time += value.longValue();
        }
        
        return time;
    }

    // true if a caller above the invocation, up to its root, is also in the collection
    private boolean hasCallerIn(Invocation invocation, Collection invocations) throws Exception {
        // The starting invocation is not checked against the collection itself, and contains uses
        // the collection's own lookup.
        Invocation caller = invocation;
        while (!caller.isRoot() && caller.getCaller() != null) {
            caller = (Invocation) caller.getCaller();
            if (invocations.contains(caller)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same configurator rule collection that getRules returns.
     */
    protected void setRuleAdvisor() {
        setRuleAdvisor(getConfigurator().getRules());
    }

    protected void setRuleAdvisor(Collection rules) {
        // set advisor for rules so rules have access to model
        Iterator rulesIt = rules.iterator();
        while (rulesIt.hasNext()) {
            IRule rule = (IRule) rulesIt.next();
            rule.setAdvisor(this);
        }
    }
    
    /**
     * Same selection rule as the metric overload. Each selected invocation's whole subtree gets
     * the totals, so an unselected invocation is updated only when it lies beneath a selected one.
     */
    protected void assignRootTotals(Collection invocations, long time, long count, Method metric_calculator, Method worktime_calculator) {
        boolean analyzeSingleInvocation = getInvocation() != null;
        Iterator iter = invocations.iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            if ((("all_threads".equals(getType())) && i.isRoot() && !analyzeSingleInvocation) // all_threads view: use the root invocations
                 || (i.isServiceRequest() && !analyzeSingleInvocation) // need to use only the service requests when not processing a single invocation
                 || analyzeSingleInvocation // single invocation: process every invocation
                ) {
                i.setRootTotalTime(time);
                i.setRootCounts(count);
                i.setMetricCalculator(metric_calculator);
                i.setMetricWorktimeCalculator(worktime_calculator);
                
                assignRootTotals(i, time, count, metric_calculator, worktime_calculator);
            }
        }
    }
    
    /**
     * Overwrites the totals and calculators on every node in the subtree, including any set by an
     * earlier run.
     */
    protected void assignRootTotals(Invocation invocation, long time, long count, Method metric_calculator, Method worktime_calculator) {
        if (invocation == null) {
            return;
        }
        
        invocation.setRootTotalTime(time);
        invocation.setRootCounts(count);
        invocation.setMetricCalculator(metric_calculator);
        invocation.setMetricWorktimeCalculator(worktime_calculator);
        
        Iterator iter = invocation.getContributors().iterator();
        while (iter.hasNext()) {
            Invocation i = (Invocation) iter.next();
            assignRootTotals(i, time, count, metric_calculator, worktime_calculator);
        }
    }
    
    /**
     * Rules are called in configurator order; an exception from one rule skips the rest.
     */
    protected void notifyRulesBeforeFirstInvocation() throws Exception {
        notifyRulesBeforeFirstInvocation(getConfigurator().getRules());
    }

    protected void notifyRulesBeforeFirstInvocation(Collection rules) throws Exception {
        Iterator rulesIt = rules.iterator();
        while (rulesIt.hasNext()) {
            IRule rule = (IRule) rulesIt.next();
            rule.beforeFirstInvocation();
        }
    }
    
    /**
     * Same ordering and failure behavior as the before-first notification.
     */
    protected void notifyRulesAfterLastInvocation() throws Exception {
        notifyRulesAfterLastInvocation(getConfigurator().getRules());
    }

    protected void notifyRulesAfterLastInvocation(Collection rules) throws Exception {
        Iterator rulesIt = rules.iterator();
        while (rulesIt.hasNext()) {
            IRule rule = (IRule) rulesIt.next();
            rule.afterLastInvocation();
        }
    }
}
