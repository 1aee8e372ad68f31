/*
 * Static helpers behind a time-frame performance advisor's screens. They search the invocation
 * tree held in GlobalData and turn an advisor and its display object into lists of
 * AdvisorDisplay20 results. They also write XML fragments into a StringBuffer the caller supplies:
 * summary headers, category and hotspot items, chart series, call-graph references and call
 * summaries. Chart and call-summary methods run one prepared query per item through a
 * DatabaseManager connection named "Analysis Agent", close it in a finally block, and can copy
 * each point into a ChartInfo list. Measurement helpers map a measurement name to the value, units
 * and reflective getters to use. A static Method cache and a debug flag are the only state shared
 * between calls.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.advisor.rules.AbstractRule;
import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.lib.aggregator.GlobalData;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.io.Path;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SmartuneTimeFrameUtilities
{
    /**
     * Construction only prepares DatabaseManager; the static query methods below never initialize
     * it themselves, so it must be initialized before they ask for a connection. A failure is
     * printed and swallowed, and the object is still created.
     */
    public SmartuneTimeFrameUtilities() {
        try {
            // Need to init the database manager before we can allocate  
            // a connection
            DatabaseManager.initialize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static final Trace trace = Trace.getInstance(SmartuneTimeFrameUtilities.class);

    // Measurement names
    public static final String RESPONSE_TIME = "Response Time";
    public static final String RESPONSE_WORK_TIME = "Response Work Time";
    public static final String CPU_TIME = "CPU Time";
    public static final String CPU_WORK_TIME = "CPU Work Time";
    /**
     * CALL_SUMMARY is handled like RESPONSE_TIME by getMeasurementValues, getMeasurementUnits and
     * getMeasurementArguments: it selects response time, in "ms".
     */
    public static final String CALL_SUMMARY = "Call Summary";
    // Database connection pool name
    public static final String ANALYSIS_AGENT_POOL = "Analysis Agent";

    /**
     * Cache of resolved reflective methods, shared by all callers, keyed by class name plus method
     * name plus each argument's class string. Only successful lookups are stored, so a name that
     * is not found is searched again on every call.
     */
    static HashMap methodMap = new HashMap(); 

    /**
     * Returns false after printing a console message when the database reports it is not up;
     * otherwise returns true. No data is changed here.
     */
    public static boolean setUp(TimeFrameDatabase _db) throws Exception {

        System.out.println("==============================================================");
        System.out.println("TimeFrameDatabaseTest setUp");
    
        if( !_db.isDatabaseUp() ) {
            System.out.println("DATABASE IS DOWN OR UNPREPARED (NO v75 DEMO DATA)... START THE PRECISE FOR J2EE FocalPoint MYSQL AND LOAD DEMO DATA" );
            return (false);
        }
        return (true);
    }

    /**
     * Returns the slice ids recorded for one host, JVM id and archive folder, in ascending JESL_ID
     * order. When lastSlice is set, only the highest id is returned. A null database returns null
     * before any connection is taken.
     */
    public static Long[] loadDatabaseSliceIds(TimeFrameDatabase _db, boolean lastSlice, String host, String jvmid, String folder) {

        if (_db == null) 
            return ( null );
        
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet results = null;

        ArrayList ids = new ArrayList();

        // Starts as a one-element array so the method has something to return when the query fails
        // before the result is built.
        Long[] slices = new Long[1];
        
        try {

            connection = DatabaseManager.getConnection("Analysis Agent");
            String testSQL = "select JESL_ID from PS_JESL_SLICE"
                                            + " where JESL_HOST_NAME=?"
                                            + " and JESL_JVM_ID=?"
                                            + " and JESL_ARCHIVE_FOLDER=?"
                                            + " order by JESL_ID";
            stmt = connection.prepareStatement(testSQL);
            stmt.setString(1, host);
            stmt.setString(2, jvmid);
            stmt.setString(3, folder);
            results = stmt.executeQuery();
            // Rows arrive ordered by id, so the list's last element is the largest id.
            while (results.next()) {
                trace.log(TraceLevel.DEBUG, "JVMData SLICE ID="+results.getLong(1));
                ids.add(new Long(results.getLong(1)));
            }
            
            // return all ids, or just last id
            if (lastSlice && ids.size()>0 )
            {
                // Example: ids 10, 11, 12 with lastSlice true give {12}.
                slices = new Long[1];
                slices[0] = (Long)ids.get(ids.size()-1);
            }
            else
            {
                // When no row matches, toArray fills the existing one-element array instead of
                // making a new one, so the result is a single element holding null rather than an
                // empty array.
                slices = (Long[])ids.toArray(slices);
            }
            
            return ( slices );
        }
        catch (Exception e ) { 

            // Database errors are logged and printed, not rethrown; the caller receives whatever
            // slices held at that point.
            trace.log(TraceLevel.WARNING,"Smartune Database access error : " + e.toString() );
            e.printStackTrace();
        }
        finally
        {
            // Closing runs in reverse order of opening, and also after a return from inside the
            // try block.
            DatabaseManager.close(results);
            DatabaseManager.close(stmt);
            DatabaseManager.close(connection);
        }
        return ( slices );
    }

    /**
     * Collects a copy, with contributors, of every node in the tree whose id equals invocationid.
     * The matches are appended to the list the caller passed in, and that same list is returned. A
     * null list returns null, while a missing GlobalData or tree throws.
     */
    public static Collection getInvocation(GlobalData _db, int invocationid, ArrayList returnedInvocations) throws Exception
    {
        if ( returnedInvocations == null )
            return ( null );

            if (_db == null) 
            throw new Exception("Internal error GlobalData is null");
        if (_db.smartunePerformanceTree == null)
            throw new Exception("Internal error smartunePerformanceTree is null");

            // Traverse invocation tree to find the invocationid
        Collection invocations = _db.smartunePerformanceTree.getChildren().values();
        // Only the top node's children and their descendants are visited; the top node itself is
        // never matched.
        Iterator invocationIter = invocations.iterator();
        while (invocationIter.hasNext()) {
            Invocation i = (Invocation) invocationIter.next();
            // Ids are compared as decimal text: invocationid 42 matches a node whose getId() is
            // "42".
            findInvocation( new Integer(invocationid).toString(), i, returnedInvocations);
        }
        return (  returnedInvocations );
    }

    /**
     * Works like getInvocation but matches on the node's context id, so several nodes sharing one
     * context can all be returned.
     */
    public static Collection getInvocationContext(GlobalData _db, int contextid, ArrayList returnedInvocations) throws Exception
    {
        if ( returnedInvocations == null )
            return ( null );

        if (_db == null) 
            throw new Exception("Internal error GlobalData is null");
        if (_db.smartunePerformanceTree == null)
            throw new Exception("Internal error smartunePerformanceTree is null");

        // Traverse invocation tree to find the contextid
        Collection invocations = _db.smartunePerformanceTree.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        
        while (invocationIter.hasNext()) {
            Invocation i = (Invocation) invocationIter.next();
            findInvocationContext( new Integer(contextid).toString(), i, returnedInvocations);
        }
        return (  returnedInvocations );
    }

    /**
     * Collects copies of service-request nodes whose type equals serviceRequestType. With a null
     * type, every service-request node is collected.
     */
    public static Collection getServiceRequests(GlobalData _db, String serviceRequestType, ArrayList returnedInvocations) throws Exception
    {
        if ( returnedInvocations == null )
            return ( null );

        if (_db == null)
            throw new Exception("Internal error GlobalData is null");
        if (_db.smartunePerformanceTree == null)
            throw new Exception("Internal error smartunePerformanceTree is null");

        // traverse invocation tree to find all service requests of this type
        Collection invocations = _db.smartunePerformanceTree.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        while  (invocationIter.hasNext()) {
            Object o = invocationIter.next();
            Invocation i = (Invocation) o;
            findServiceRequests(serviceRequestType, i, returnedInvocations);
        }
        return ( returnedInvocations);
    }

    /**
     * Returns the same result as getRoots.
     */
    public static Collection getAllThreads(GlobalData _db, ArrayList returnedInvocations) throws Exception
    {
        return (getRoots( _db, returnedInvocations) );
    }

    /**
     * Collects copies of every node marked as a root, including roots nested below other nodes,
     * appending them to the caller's list.
     */
    public static Collection getRoots(GlobalData _db, ArrayList returnedInvocations) throws Exception
    {
        if ( returnedInvocations == null )
            return ( null );

        if (_db == null) 
            throw new Exception("Internal error GlobalData is null");
        if (_db.smartunePerformanceTree == null)
            throw new Exception("Internal error smartunePerformanceTree is null");

        // traverse invocation tree and find all roots
        Collection invocations = _db.smartunePerformanceTree.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        while  (invocationIter.hasNext()) {
            Invocation i = (Invocation) invocationIter.next();
            findRoots( i, returnedInvocations);
        }
        return ( returnedInvocations);
    }
    
    /**
     * Depth-first walk: the current node is tested before its children. Every match is added, so
     * duplicate ids produce several entries.
     */
    private static void findInvocation(String invocationid,  Invocation i, Collection c) {

        if (invocationid != null && invocationid.equals(i.getId())) {
            c.add(i.copyWithContributors());
        }

        Collection invocations = i.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        while (invocationIter.hasNext()) {
            i = (Invocation) invocationIter.next();
            findInvocation(invocationid, i, c);
        }
        
    }

    /**
     * Same depth-first walk as findInvocation, testing getContextId instead of getId.
     */
    private static void findInvocationContext(String contextid,  Invocation i, Collection c) {

        if (contextid != null && contextid.equals(i.getContextId())) {
            c.add(i.copyWithContributors());
        }
        
        Collection invocations = i.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        while (invocationIter.hasNext()) {
            i = (Invocation) invocationIter.next();
            findInvocationContext(contextid, i, c);
        }
        
    }

    /**
     * A node must report isServiceRequest in both branches; the type only narrows the match when
     * it is non-null.
     */
    private static void findServiceRequests( String type, Invocation i, Collection c) {
        
        if (type != null && type.equals(i.getType()) && i.isServiceRequest() ) {
            c.add(i.copyWithContributors());
        } else if ( type == null && i.isServiceRequest() ) {
            c.add(i.copyWithContributors());
        }
        
        Collection invocations = i.getChildren().values();
        
        Iterator invocationIter = invocations.iterator();
        
        while (invocationIter.hasNext()) {
            i = (Invocation) invocationIter.next();
            findServiceRequests( type, i, c);
        }
        
    }

    /**
     * A root found inside another root's subtree is still added, so nested roots appear alongside
     * their ancestors.
     */
    private static void findRoots(Invocation i, Collection c) {

        if(i.isRoot()) {
            c.add(i.copyWithContributors() );
        }
        
        Collection invocations = i.getChildren().values();
        Iterator invocationIter = invocations.iterator();
        while (invocationIter.hasNext()) {
            i = (Invocation) invocationIter.next();
            findRoots( i, c);
        }
        
    }
    
    
    /**
     * Process-wide flag, read and written only through the two accessors below.
     */
    private static boolean newInvocationDebugEnabled = false;
    
    public static boolean isNewInvocationDebugEnabled() {
        return ( newInvocationDebugEnabled );
    }
    
    /**
     * Returns the new value so callers can set and test it in one expression.
     */
    public static boolean setNewInvocationDebugEnabled(boolean state) {
        newInvocationDebugEnabled = state;
        return ( state );
    }

    /**
     * Prints the invocation's toString on standard output, or "null" for a null argument.
     */
    public static void systemOutPrintln(Invocation i) {
    
        if( i == null ) {
            System.out.println("null");
        } else {
            System.out.println( i.toString() );
        }
        
        return;
    }

    // Create methods for different needed classes, assume return value is a method
    public static Method getTimeFrameAdvisorMethod(String name) throws Exception {
        // Passes an empty argument array, so only a TimeFrameAdvisor method with zero parameters
        // can match.
        return ( getClazzMethod ( "com.sydalia.javaperf.advisor.TimeFrameAdvisor", name, new Object[0]));
    }

    public static Method getTimeFrameAdvisorMethod(String name, Object[] args) throws Exception {
        // The classes of args must equal the target method's parameter types exactly (see
        // getClazzMethod).
        return ( getClazzMethod ( "com.sydalia.javaperf.advisor.TimeFrameAdvisor", name, args) ) ;
    }

    public static Method getInvocationMethod(String name) throws Exception {
        // Resolves getters on PerformanceTreeNode; getMeasurementArguments uses these to pick
        // total, ranked and work values.
        return ( getClazzMethod ( "com.sydalia.javaperf.lib.aggregator.PerformanceTreeNode", name, new Object[0]) );
    }
    
    public static Method getClazzMethod(String classname, String name) throws Exception {
        // Same zero-parameter rule as the one-argument getTimeFrameAdvisorMethod.
        return ( getClazzMethod ( classname, name, new Object[0]) );
    }

    /**
     * Finds a method declared directly on the named class by name and argument classes, checking
     * methodMap first. A match is stored in methodMap; when nothing matches, null is returned.
     */
    public static Method getClazzMethod(String classname, String name, Object[] args) throws Exception {
        
        // Quick lookup with possible concurrency issues
        StringBuffer key = new StringBuffer().append(classname).append(name);
        // Example key: class name, then method name, then "class java.lang.Integer" for a single
        // Integer argument. The same name with different argument classes therefore caches
        // separately.
        if ( args != null)
        {
            for (int i=0; i < args.length; i++) {
                key = key.append( args[i].getClass().toString() );
            }
        }
        Method tgt = (Method) methodMap.get( key.toString() );
        if ( tgt != null ) {
            return (tgt);
        }
        
        // getDeclaredMethods covers only methods declared on this class, not inherited ones, and
        // returns them in no particular order.
        Class cls = Class.forName(classname);
        Method[] methods = cls.getDeclaredMethods();

        // Examine all methods for conforming method.
        for (int i=0; i < methods.length; i++) {
            if ( name.equals( methods[i].getName() ) ) {
                // Without args, the first method with this name matches
                if ( args == null )  {
                    // With null args, the first declared method of that name is taken, whatever
                    // its parameters. The overloads above never pass null.
                    methodMap.put( key.toString() , methods[i] );
                    return ( methods[i] );
                }
                // With args, the parameter types must equal the argument classes exactly
                Class[] params = methods[i].getParameterTypes();
                // A zero-length args array matches only a method with no parameters.
                if ( params.length == args.length ) {
                    boolean match = true;
                    for (int j=0; j < params.length && match ; j++) {
                        // Types are compared through Class.toString, so a primitive parameter,
                        // shown as "int", never equals a boxed argument's "class
                        // java.lang.Integer".
                        boolean match_result = params[j].toString().equals(args[j].getClass().toString());
                        if ( !match_result )
                            match = false;
                    }
                    if ( match ) { 
                        if ( match )  {
                            methodMap.put( key.toString() , methods[i] );
                            return ( methods[i] );
                        }
                    }
                }
            }
        }
        // Reached when no declared method fits; the result is not cached, so a later call repeats
        // the search.
        return ( null );
    }
    
    /**
     * Counts levels from i up through its callers until one is in the advisor's problem root set.
     * Being the root itself gives 1. If the caller chain ends first, the count reached is returned
     * negated.
     */
    static int getInvocationToRootLogicalDepth(Advisor advisor, Invocation i) {
        
        // assume 1 invocation at root
        int depth=1;

        Invocation level = i;
        while( level != null) {
            
            if ( advisor.getProblemIdRootInvocations().contains(level)) {
                return ( depth );
            }
            
            // Move up one level to the caller
            level = (Invocation) level.getCaller();
            // Example: i's caller's caller is a root, so the result is 3. If i has one caller and
            // neither is a root, depth reaches 3 when the chain ends and -3 is returned.
            depth++;
        }

        // Reverse the logic (indicates failure) 
        return ( depth*-1 );
    }

    // Build the summary title xml for the advisor's type and measurement
    public static StringBuffer getPageTitleSummaryXml(TimeFrameAdvisor advisor) throws Exception {
        // Same summary element with no extra attributes.
        return ( getPageTitleSummaryXml(  advisor, null) );
    }
    
    // Build the summary title xml for the advisor's type and measurement
    public static StringBuffer getPageTitleSummaryXml(TimeFrameAdvisor advisor, StringBuffer extraXmlAttributes) throws Exception {
    
        // Builds a self-closing summary element. Its title key depends on the advisor type: a null
        // or "invocation" type uses the invocation keys, and any other type goes through
        // getPageTitleXslTag.
        StringBuffer xml = new StringBuffer();
        String titletag= null;
        String method = "all";
    
        // Example: type "HTTP" gives title "contribid_summary_title_http" with method "all". A
        // null type with an invocation id gives the invocation title, with method set to the
        // invocation name.
        if (advisor.getType() == null || "invocation".equals( advisor.getType() ) ) {

                if (advisor.getInvocationId() != null ) {

                    titletag = "contribid_summary_title_invocation";
                    // Need the invocation display name
                    method = advisor.getInvocationName();

                } else {
                    titletag = "contribid_summary_title_unknown";
                }
                
            } else {

                titletag = getPageTitleXslTag(advisor);

            }

        xml.append( "<!-- Data associated with the SmartTune Contributors by Category screen  -->\n");
        xml.append( "  <summary").append("\n");
        // Extra attributes go first, straight after the element name, so each must end with its
        // own newline, as the call-graph style attribute does.
        if ( extraXmlAttributes != null) {
            xml.append(extraXmlAttributes);
        }
        // StringBuffer writes a null type or invocation id as the text "null".
        xml.append( "    type=       \"").append( advisor.getType() ).append("\"\n");
        xml.append( "    invocation= \"").append( advisor.getInvocationId() ).append("\"\n");
        xml.append( "    title=      \"").append( titletag ).append("\"\n");
        xml.append( "    method=\t    \"").append( XMLEncoder.encode( method ) ).append("\"\n");
        xml.append( "    measurement=\"").append( XMLEncoder.encode( advisor.getMeasurementName() ) ).append("\"\n");
        // getMeasurementUnits throws for an unknown measurement name, so an unsupported name stops
        // the whole header.
        xml.append( "    rankunits=  \"").append( XMLEncoder.encode( getMeasurementUnits( advisor.getMeasurementName()) ) ).append("\"/>\n");
        
        return ( xml );
    }

    /**
     * Maps the advisor type to a title key. A null or unrecognized type gives the unknown-title
     * key; matching is case-sensitive.
     */
    public static String getPageTitleXslTag(TimeFrameAdvisor advisor) throws Exception {
    
        if ( advisor.getType() == null ) {
            return ( "contribid_summary_title_unknown" );
        } else if ( "HTTP".equals( advisor.getType() ) ) {
            // HTTP problem
            return ( "contribid_summary_title_http" );
        } else if ( "EJB".equals( advisor.getType() ) ) {
            // EJB problem
            return ( "contribid_summary_title_ejb" );
        } else if ( "PORTLET".equals( advisor.getType() ) ) {
            // Portlet problem
            return ( "contribid_summary_title_portal" );
        } else if ( "all_threads".equals( advisor.getType() ) ) {
            // All threads
            return ( "contribid_summary_title_all_threads" );
        } else if ( "all_srs".equals( advisor.getType() ) ) {
            // All service requests
            return ( "contribid_summary_title_all_srs" );
        } else {
            return ( "contribid_summary_title_unknown" );
        }
    }
    
    
    // Return the AdvisorDisplay20 items ranked for this advisor & display, and fill the xml 
    // with the items summed per category, for a search without a selected category.
    public static ArrayList getSmartuneSearchSumCategoriesTimeFrameAdvisorDisplayItems(TimeFrameAdvisor advisor, 
                                                                                       TimeFrameAdvisorDisplay advisor_display,
                                                                                       StringBuffer xml) throws Exception {
        
        // Ranks items through getSmartuneSearchTimeFrameAdvisorDisplayItems and groups them by
        // category name. It then writes one item-sum element per category into xml, which must be
        // non-null. The per-item list is returned unchanged.
        if ( advisor == null || advisor_display == null ) {
            trace.log(TraceLevel.WARNING,"getSmartuneSearchSumCategoriesTimeFrameAdvisorDisplayItems advisor == null || advisor_display == null");
            return ( null );
        }


        // Two fraction digits without grouping: 1234.567 formats as "1234.57".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        // Passing null xml stops the inner call from writing its own header, so only the summed
        // form appears here.
        ArrayList return_items = getSmartuneSearchTimeFrameAdvisorDisplayItems( advisor, advisor_display, null );
        
        AdvisorDisplay20 category = null, categoryitem;
        HashMap categories = new HashMap();

        // Scan the new summary items here
        for (int categorynum=0;categorynum < return_items.size();categorynum++) {

            // While we are looping, add up the totals of the categories
            categoryitem = (AdvisorDisplay20)return_items.get(categorynum);
            
            // One summary record per distinct category name; its vendor and work-time flag come
            // from the first item seen in that category.
            category = (AdvisorDisplay20) categories.get( categoryitem.item_categoryname );
            if ( category == null) {
                category = new AdvisorDisplay20();
                category.item_categoryname = categoryitem.item_categoryname;
                category.is_worktime_rule = categoryitem.is_worktime_rule;
                category.item_vendorname = categoryitem.item_vendorname;
                categories.put( categoryitem.item_categoryname, category );
                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG,
                        "SumCategories CREATE cat=" + category.item_categoryname + " " +
                        "is_worktime_rule=" + category.is_worktime_rule + " " +
                        "vendorname="+category.item_vendorname);
                }
            }

            // Only items with a positive count add to the sum. Example: items of category X with
            // pct 10 and 5 give rank 15 and two nested items, while a category whose items all
            // have count 0 ends with no items.
            if ( categoryitem.item_count > 0 ) {
                category.item_pct += categoryitem.item_pct;
                category.items.add( categoryitem );
                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    trace.log(TraceLevel.DEBUG,
                        "SumCategories ADDING cat=" + category.item_categoryname + " " +
                        "sum=" + category.item_pct + " "+
                        "method=" + categoryitem.item_name);
                }
            }
            
        }

        // Start building the category-sum xml
        xml.append( getPageTitleSummaryXml(  advisor) );
        // The category element opens after the summary header and closes after every item-sum, so
        // elements are written strictly in that order.
        xml.append( " <category").append("\n");
        xml.append( "   title_lookup = \"contribid_prob_search_found_these\" >\n" );   

        xml.append("  <!-- Found advisor_display.searchitems.size()=").append(advisor_display.searchitems.size()).append(" -->\n");
        // The order comes from AdvisorDisplay20's natural ordering.
        ArrayList summedcategories = new ArrayList( categories.values() );
        Collections.sort( summedcategories );

        // Loop through and display all the categories with items
        for (int categorynum=0;categorynum < summedcategories.size();categorynum++)
        {
        
            category = (AdvisorDisplay20)summedcategories.get(categorynum);

            if (category==null)
            {
                trace.log(TraceLevel.DEBUG,"  Category: NULL");
            }
            else
            {
                xml.append(  "  <item-sum").append("\n");
                xml.append(  "    categoryname = \"").append( XMLEncoder.encode( category.item_categoryname )).append("\"\n");
                xml.append(  "    is_worktime_rule = \"").append( category.is_worktime_rule ).append("\"\n");
                xml.append(  "    vendor = \"").append( category.item_vendorname ).append("\"\n");
                xml.append(  "    view   = \"").append( "" ).append("\"\n");
                xml.append(  "    item_count = \"").append( category.items.size() ).append("\"\n");

                // A category with no counted items gets a placeholder item whose rank is 0.0 and
                // whose lookup is the no-problems key.
                if (category.items.size()==0)
                {
                    xml.append(  "    title_lookup =  \"contribid_no_probs_found\"\n");
                    xml.append(  "    rank =          \"0.0\">\n");
                    xml.append(  "    <item").append("\n");
                    xml.append(  "      categoryname = \"").append ( XMLEncoder.encode( category.item_categoryname )).append("\"\n");
                    xml.append(  "      title_lookup =  \"contribid_no_probs_found\"\n");
                    xml.append(  "      rank =          \"0.0\">\n");
                    xml.append(  "    </item>\n");
                }
                else
                {

                // The category rank is the summed item_pct from the grouping loop above.
                xml.append(  "    rank =         \"").append( nf.format( category.item_pct) ).append("\">\n");

                for (int itemnum=0;itemnum < category.items.size() ;itemnum++)
                {
                        categoryitem = (AdvisorDisplay20)category.items.get(itemnum);

                    xml.append( "    <item").append( "\n");
                    xml.append( "      categoryname = \"").append ( XMLEncoder.encode( categoryitem.item_categoryname )).append("\"\n");
                    xml.append( "      rank =          \"").append( nf.format( categoryitem.item_pct ) ).append("\"\n");
                    xml.append( "      total =         \"").append( categoryitem.item_total ).append("\"\n");
                    xml.append( "      count =         \"").append( categoryitem.item_count ).append("\"\n");
                    xml.append( "      ddowncount =    \"").append( categoryitem.item_drilldowncount ).append("\"\n");
                    xml.append( "      title =         \"").append( XMLEncoder.encode( categoryitem.item_name ) ).append("\"\n");
                    xml.append( "      title_lookup =  \"").append( XMLEncoder.encode( categoryitem.item_titlelookup ) ).append("\">\n");

                    xml.append("    </item>").append( "\n");
                }

                }
                xml.append("  </item-sum>\n");
            }

        }

        xml.append(" </category>").append("\n");
        // Returns the ungrouped per-category items, not the summed records.
        return ( return_items );
    }

    
    // Return the AdvisorDisplay20 items ranked for this advisor & display, and/or fill the xml 
    // inner category items for the category processed.
    public static ArrayList getSmartuneSearchTimeFrameAdvisorDisplayItems(TimeFrameAdvisor advisor, 
    	TimeFrameAdvisorDisplay advisor_display) throws Exception {

    	// Same result with no XML written.
    	return ( getSmartuneSearchTimeFrameAdvisorDisplayItems( advisor, advisor_display, null) );
    }

    // Return the AdvisorDisplay20 items ranked for this advisor & display, and/or fill the xml 
    // inner category items for the category processed.
    public static ArrayList getSmartuneSearchTimeFrameAdvisorDisplayItems(TimeFrameAdvisor advisor, 
    	TimeFrameAdvisorDisplay advisor_display, StringBuffer xml) throws Exception {

        // Turns each search category of the display into an AdvisorDisplay20 result carrying
        // drilldown count, title key, description and advice. When xml is non-null, it also writes
        // one item element per category inside a category element.
        if ( advisor == null || advisor_display == null ) {
            trace.log(TraceLevel.WARNING,"getSmartuneSearchTimeFrameAdvisorDisplayItems advisor == null || advisor_display == null" ); 
            return ( null );
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        ArrayList return_items = new ArrayList();

        // Guarded so the four advisor getters are called only when debug tracing is on.
        if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG,"getSmartuneSearchTimeFrameAdvisorDisplayItems advisor.getMeanTime()=" + advisor.getMeanTime() );
            trace.log(TraceLevel.DEBUG,"getSmartuneSearchTimeFrameAdvisorDisplayItems advisor.getTotalTime()=" + advisor.getTotalTime() );
            trace.log(TraceLevel.DEBUG,"getSmartuneSearchTimeFrameAdvisorDisplayItems advisor.getTotalWorkTime()=" + advisor.getTotalWorkTime() );
            trace.log(TraceLevel.DEBUG,"getSmartuneSearchTimeFrameAdvisorDisplayItems advisor.getCounts()=" + advisor.getCounts() );
        }

        // The header and the opening category tag are written only when xml is given; the closing
        // tag below follows the same condition.
        if ( xml != null ) {
            // Start the "1st issues page", return the header info here
            xml.append(  getPageTitleSummaryXml(  advisor) );
            xml.append( "  <category").append("\n");
            xml.append( "    title_lookup = \"contribid_prob_search_found_these\" >\n" );

            xml.append("  <!-- Found advisor_display.searchitems.size()=").append(advisor_display.searchitems.size()).append(" -->\n");
        }

        AdvisorDisplay20 category = null, categoryitem = null;
        
        // Null entries are logged and skipped; they produce no result and no XML.
        for (int categorynum=0;categorynum < advisor_display.searchitems.size() ;categorynum++)
        {
        
            category = (AdvisorDisplay20)advisor_display.searchitems.get(categorynum);
            // Both names refer to the same object, so the title and drilldown values set below are
            // written back into the display's own search item.
            categoryitem = category;
                if (categoryitem==null)
                {
                    trace.log(TraceLevel.DEBUG,"  Category: NULL");
            }
            else
            {
                if ( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
                    trace.log(TraceLevel.DEBUG, "Categories searchitems FOUND cat=" + category.item_categoryname + " " +
                    "is_worktime_rule=" + category.is_worktime_rule + " " +
                    "category.item_count="+category.item_count + " " +
                    "category.item_name="+category.item_name);
                }

                // The item tag stays open here; one of the two branches below adds the remaining
                // attributes and closes it.
                if ( xml != null) {
                    xml.append( "  <item").append("\n");
                    xml.append( "    categoryname = \"").append( category.item_categoryname   ).append("\"\n");
                    xml.append( "    is_worktime_rule = \"").append( category.is_worktime_rule  ).append("\"\n");
                }

                // A category without matched items is reported as having no problems
                if ( category.item_count == 0 ) {

                    if ( xml != null) {

                    xml.append( "    title_lookup =  \"contribid_no_probs_found\"\n");
                        xml.append( "    rank =          \"0.0\">\n");
                    xml.append( "  </item>\n");

                    }
                    // The placeholder for an empty category carries only names, the work-time flag
                    // and the no-problems key; the count, name and total fields are left at their
                    // initial values.
                    AdvisorDisplay20 result = new AdvisorDisplay20();
                    result.item_categoryname = category.item_categoryname;
                    result.item_vendorname = category.item_vendorname;
                    result.is_worktime_rule = category.is_worktime_rule;
                    result.item_drilldowncount = 0;
                    result.item_pct = 0;
                    result.item_titlelookup = "contribid_no_probs_found";
                    
                    return_items.add( result);

                } else {

                    // Add the top-level items as below
                    category.item_titlelookup = null;
                    // Cleared before recomputation so values from an earlier call on the same
                    // display do not carry over.
                    category.item_drilldowncount = 0;

                    // Create a label for "Found N Problems" or "1 Problem"
                    if (categoryitem.items == null)
                    {

                        // With no items list, a count of -1 with the singular key stands unless an
                        // invocation is present to count.
                        category.item_titlelookup = "contribid_num_prob_found";
                        category.item_drilldowncount = -1;

                        if (categoryitem.item!=null)
                        {
                            ArrayList contribs;
                            contribs = new ArrayList( categoryitem.item.getContributors() );

                            if (contribs!=null)
                            {

                                // The drilldown count is the number of contributors of the
                                // category's invocation: three contributors give
                                // "contribid_num_probs_found" with 3, one gives the singular key
                                // with 1.
                                category.item_drilldowncount = contribs.size();
                                category.item_titlelookup = "contribid_num_probs_found";
                                if (category.item_drilldowncount == 1)
                                    category.item_titlelookup = "contribid_num_prob_found";

                            }
                            else
                            {
                                category.item_titlelookup = "contribid_num_prob_found";
                            }
                        }
                    }
                    else
                    {
                        // With an items list, its size is the drilldown count; for example, two
                        // items give the plural key with 2.
                        if (categoryitem.items.size()==1)
                        {
                            category.item_titlelookup = "contribid_num_prob_found";
                            category.item_drilldowncount = 1;
                        }
                            else
                            {
                                category.item_titlelookup = "contribid_num_probs_found";
                                category.item_drilldowncount = categoryitem.items.size();
                            }
                    }

                        String probdescr = "Description is unknown";
                        String probadvice = "Advice is unknown";

                        // Advice is looked up by category name; when none is found, the
                        // placeholder description and advice texts are kept.
                        Advice advice = advisor.getCommonCauseAdvice(category.item_categoryname);

                        if (advice!=null) {
                            probdescr = advice.getDescription();
                            probadvice = advice.getAdvice();
                        }

                    AdvisorDisplay20 result = new AdvisorDisplay20();
                    result.item_categoryname = category.item_categoryname;
                    result.item_vendorname = category.item_vendorname;
                    result.is_worktime_rule = category.is_worktime_rule;
                    result.item_drilldowncount = category.item_drilldowncount;
                    result.item_pct = categoryitem.item_pct;
                    result.item_name = categoryitem.item_name;
                    result.item_total = categoryitem.item_total;
                    result.item_count = categoryitem.item_count;
                    // The title key copied here is the one just computed, because categoryitem and
                    // category are the same object.
                    result.item_titlelookup = categoryitem.item_titlelookup;
                    result.item_description = probdescr;
                    result.item_advice = probadvice;
                    
                    return_items.add( result); 

                    if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                        trace.log(TraceLevel.DEBUG,
                            "Categories ADDING cat=" + category.item_categoryname + " " +
                            "is_worktime_rule=" + category.is_worktime_rule + " " +
                            "sum=" + categoryitem.item_pct + " "+
                            "method=" + categoryitem.item_name);
                    } 

                            
                    if ( xml != null) {

                    // Only this attribute is formatted to two decimals; total and count are
                    // written as they are.
                    xml.append( "    rank =          \"").append( nf.format( categoryitem.item_pct) ).append("\"\n");
                        xml.append( "    total =         \"").append( categoryitem.item_total ).append("\"\n");
                        xml.append( "    count =         \"").append( categoryitem.item_count ).append("\"\n");
                        xml.append( "    ddowncount =    \"").append( category.item_drilldowncount ).append("\"\n");
                        xml.append( "    title =         \"").append( XMLEncoder.encode( categoryitem.item_name ) ).append("\"\n");
                        xml.append( "    title_lookup =  \"").append( XMLEncoder.encode( category.item_titlelookup ) ).append("\">\n");
                    xml.append( "  </item>").append( "\n");

                }


                
            }

        }
        }
            // Closes the category element opened above, under the same xml condition.
            if ( xml != null) {
        xml.append("  </category>").append("\n");
            }

        return ( return_items);
    }

    
    /**
     *
     * Return data on the Application Summary tabs for this advisor
     */
    public static void getSmartuneApplicationSummaryItems(TimeFrameAdvisor advisor,
                                                          TimeFrameAdvisorDisplay advisor_display,
                                                          StringBuffer xml,
                                                          String selectedCategoryName,
                                                          String selectedCategoryRuleIdx) throws Exception {
        // Calls the full version with no slice-to-time map and no chart data list.
        getSmartuneApplicationSummaryItems(advisor,advisor_display,xml,selectedCategoryName,
                                           selectedCategoryRuleIdx, null, null);
    }

    /**
     * Writes the summary and chart series for the first application category whose rule index
     * equals selectedCategoryRuleIdx, then stops. Any exception, including a rule index that is
     * not a number, is logged and not rethrown, and XML written before the failure remains in the
     * buffer.
     */
    public static void getSmartuneApplicationSummaryItems(TimeFrameAdvisor advisor,
                                                          TimeFrameAdvisorDisplay advisor_display,
                                                          StringBuffer xml,
                                                          String selectedCategoryName,
                                                          String selectedCategoryRuleIdx,
                                                          HashMap idMap,
                                                          ArrayList callData) throws Exception {
        try {
            if (advisor == null || advisor_display == null) {
                trace.log(TraceLevel.WARNING,
                          "getSmartuneApplicationSummaryItems advisor == null || advisor_display == null");
                return;
            }

            // Setup the number format for doubles
            NumberFormat nf = NumberFormat.getInstance();
            // Six fraction digits keep small chart values visible: 0.0000123 formats as
            // "0.000012".
            nf.setMaximumFractionDigits(6);
            nf.setGroupingUsed(false);

            AdvisorDisplay20 category = null;

            // Integer.parseInt throws for a null or non-numeric index; the catch below then logs
            // it, and no XML is written.
            int category_rule_idx = Integer.parseInt(selectedCategoryRuleIdx);

            for (int categorynum = 0; categorynum < advisor_display.applicationCategory.size();
                 categorynum++) {
                category = (AdvisorDisplay20) advisor_display.applicationCategory.get(categorynum);


                if (category == null) {
                    trace.log(TraceLevel.DEBUG, "  Category: NULL");
                } else {
                    // Is the selected category being displayed now.
                    if (category.item_rule_idx == category_rule_idx) {
                        // Get the advice for this rule from the advice display
                        Advice advice = category.matchedRule.getCommonCauseAdvice();

                        // Start building the category xml for the xsl
                        xml.append("<!-- Data associated with the ").append("Application Summary").append(" Item screen -->\n");
                        // The summary uses the matched rule's common-cause advice; a null advice
                        // throws inside the try and is only logged.
                        xml.append("  <summary").append("\n");
                        xml.append("    vendor =      \"").append(category.item_vendorname).append("\"\n");
                        xml.append("    severity=     \"").append(category.type).append("\"\n");
                        xml.append("    title=        \"").append(XMLEncoder.encode(category.item_categoryname)).append("\"\n");
                        xml.append("    descr=\t      \"").append(XMLEncoder.encode(advice.getDescription())).append("\"\n");
                        xml.append("    advice=\t      \"").append(XMLEncoder.encode(advice.getAdvice())).append("\"/>\n");

                        // Process the localized messages
                        processLocalizedMsg(category.searchitems, xml);

                        // The chart map holds two kinds of keys: line names mapped to lists of
                        // Double values, and "UNIT:"-prefixed names mapped to unit strings.
                        trace.log(TraceLevel.DEBUG,
                                  "getSmartuneApplicationSummaryItems ChartMAp size = " + category.chartMap.size() );

                        // Print out the chart names
                        Iterator chartIt = category.chartMap.keySet().iterator();

                        while (chartIt.hasNext()) {
                            String chartLineName = (String) chartIt.next();
                            trace.log(TraceLevel.DEBUG,
                                      "getSmartuneApplicationSummaryItems Chart Item:" + chartLineName);
                        }

                        // Get the array of slice id's for this database
                        Long[] sliceIdArray =
                            ((TimeFrameDatabase) advisor.getDatabase()).getSliceIdArray();

                        // Now go through the map and dispay the chart data
                        // We want to ingnore the UNIT: entries
                        chartIt = category.chartMap.keySet().iterator();
                        // The keys are walked a second time so chart data can be written once the
                        // slice ids are known.
                        while (chartIt.hasNext()) {
                            String chartLineName = (String) chartIt.next();
                            // Unit entries are skipped here and read later through their line
                            // name.
                            if (chartLineName != null && chartLineName.indexOf("UNIT:") < 0) {
                                List chartLineList = (List) category.chartMap.get(chartLineName);
                                String chartLineUnits =
                                    (String) category.chartMap.get("UNIT:"+chartLineName);

                                // A line with no unit entry gets an empty unit string, leaving a
                                // trailing space in its name.
                                if ( chartLineUnits == null ) {
                                    chartLineUnits="";
                                }

                                // Example: line "Heap" with unit "MB" gives name "Heap MB"; the
                                // rank is always "0" for these charts.
                                xml.append("<chart_summary ").append("name=").append("\"").append(XMLEncoder.encode(chartLineName)).append(" ").append(XMLEncoder.encode(chartLineUnits)).append("\" ").append("rank=").append("\"").append("0").append("\">\n");
                                int row = 0;
                                boolean err = false;

                                Iterator chartLineIt = chartLineList.iterator();
                                while (chartLineIt.hasNext() && !err) {

                                    // Values are paired with slice ids by position; a line with
                                    // more values than slices stops at the last slice and logs a
                                    // warning.
                                    if (row >= sliceIdArray.length) {
                                        trace.log(TraceLevel.DEBUG,
                                                  "WARNING: Unexpected number of chart_items for " +
                                                  chartLineName +
                                                  " exceeds sliceIdArray.length=" +
                                                  sliceIdArray.length);
                                        err = true;
                                    } else {
                                        Double value = (Double) chartLineIt.next();
                                        // Example: values 1.5 and 2.0 with slices 7 and 8 give
                                        // items with sliceID 7, value "1.5" and sliceID 8, value
                                        // "2".
                                        xml.append("  <chart_item ").append("sliceID=").append("\"").append(sliceIdArray[row]).append("\" ").append("value=").append("\"").append(nf.format(value.doubleValue())).append("\" ").append("></chart_item>\n");

                                        if( callData != null ) {

                                          // When callData is given, idMap must map each slice id
                                          // (a Long) to its end time. A missing entry throws, and
                                          // the outer catch logs it.
                                          Long endtime = (Long) idMap.get( sliceIdArray[row] );
                                          callData.add( new ChartInfo( chartLineName, endtime.longValue(), value.doubleValue(), 0) );

                                        }

                                        row++;
                                    }
                                }

                                xml.append("</chart_summary>\n");
                            }
                        }

                        // Only the first category with the selected rule index is written.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Errors end the method quietly; the caller only sees a partly filled buffer.
            trace.log(TraceLevel.ERROR,
                      "getSmartuneApplicationSummary unexpected",
                      e);
        }
        return;
    }


    // Return the AdvisoryDisplay20 items for this advisor & display, and/or fill the XML
    // inner category items for the category processed.
    public static ArrayList getSmartuneApplicationSummary(TimeFrameAdvisor advisor,
                                                          TimeFrameAdvisorDisplay advisor_display,
                                                          StringBuffer xml) throws Exception {

        // Writes one "Application Summary" item-sum element holding an item for each application
        // category, and returns matching AdvisorDisplay20 copies. The xml buffer is written before
        // it is checked, so a null buffer throws inside the try; the error is logged and the
        // still-empty list is returned.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        ArrayList return_items = new ArrayList();
        
        try {
            if (advisor == null || advisor_display == null) {
                trace.log(TraceLevel.WARNING,"getSmartuneApplicationSummary advisor == null || advisor_display == null");
                return ( null);
            }

            // item_count is the number of entries in the list, null entries included.
            xml.append("  <item-sum").append("\n");
            xml.append("    categoryname = \"").append(XMLEncoder.encode("Application Summary")).append("\"\n");
            xml.append("    vendor = \"").append("").append("\"\n");
            xml.append("    view   = \"").append("Application Summary").append("\"\n");
            xml.append("    item_count = \"").append(advisor_display.applicationCategory.size()).append("\">\n");
            
            AdvisorDisplay20 category = null, categoryitem = null;
         
            for (int categorynum = 0; categorynum < advisor_display.applicationCategory.size(); categorynum++) {

                // Both names point at the display's own category record, which the count > 0
                // branch updates in place.
                categoryitem = category = (AdvisorDisplay20) advisor_display.applicationCategory.get(categorynum);
               
                if (categoryitem == null) {

                    trace.log(TraceLevel.DEBUG,"  Category: NULL");
                    
                } else {

                    if ( xml != null) {
                        xml.append("  <item").append("\n");
                        xml.append("    categoryname = \"").append(category.item_categoryname).append("\"\n");
                    }

                    if ( category.item_count == 0) {
                        if ( xml != null) {
                            xml.append("    vendor =    \"").append(category.item_vendorname).append("\"\n");
                            xml.append("    factory =    \"").append(category.item_factoryname).append("\"\n");
                            xml.append("    severity =  \"").append(category.type).append("\"\n");
                            // In this branch the rank is written without the two-decimal format.
                            xml.append("    rank =      \"").append( category.item_pct).append("\">\n");
                            // add localized messages here
                            processLocalizedMsg(category.searchitems, xml);
                            xml.append("  </item>\n");
                        }
                        AdvisorDisplay20 result = new AdvisorDisplay20();
                        result.item_categoryname = category.item_categoryname;
                        result.item_rule_idx =  categoryitem.item_rule_idx;
                        result.item_vendorname = category.item_vendorname;
                        result.item_factoryname = category.item_factoryname;
                        result.item_drilldowncount = 0;
                        result.item_pct = category.item_pct;
                        // For application items, the title key and the severity both come from the
                        // category's type.
                        result.item_titlelookup = category.type;
                        result.type = category.type;
                        result.searchitems = category.searchitems;
                        result.item_advice = category.item_advice;
                        result.item_description = category.item_description;
                        return_items.add( result);

                    } else { 
                        
                        // The title and drilldown count are reset on the shared record, so every
                        // counted item reports a drilldown count of 0.
                        category.item_titlelookup = null;
                        category.item_drilldowncount = 0;

                        AdvisorDisplay20 result = new AdvisorDisplay20();
                        result.item_categoryname = category.item_categoryname;
                        result.item_vendorname = category.item_vendorname;
                        result.item_factoryname = category.item_factoryname;
                        result.item_drilldowncount = category.item_drilldowncount;
                        result.item_pct = categoryitem.item_pct;
                        result.item_name = categoryitem.item_name;
                        result.item_rule_idx = categoryitem.item_rule_idx;
                        result.item_total = categoryitem.item_total;
                        result.item_count = categoryitem.item_count;
                        result.searchitems = category.searchitems;
                        result.item_advice= category.item_advice;
                        result.item_description = category.item_description;
                        result.item_titlelookup = category.type;
                        result.type = category.type;
                        return_items.add( result); 

                        if ( xml != null) {

                            xml.append("    vendor =  \"").append( category.item_vendorname ).append("\"\n");
                            xml.append("    factory =  \"").append( category.item_factoryname ).append("\"\n");                            
                            // The rank is formatted to two decimals here, unlike the zero-count
                            // branch above.
                            xml.append("    rank =          \"").append( nf.format( categoryitem.item_pct) ).append("\"\n");
                            xml.append("    total =         \"").append( categoryitem.item_total ).append("\"\n");
                            xml.append("    count =         \"").append( categoryitem.item_count ).append("\"\n");
                            xml.append("    ddowncount =    \"").append( category.item_drilldowncount ).append("\"\n");
                            xml.append("    title =         \"").append( XMLEncoder.encode( categoryitem.item_name) ).append("\"\n");
                            xml.append("    severity =  \t\"").append( category.type ).append("\">\n");
                            // add localized messages here
                            processLocalizedMsg(category.searchitems, xml);
                            xml.append("  </item>").append("\n");
                        }
                        
                    } // else

                } // else
                
            }  // for


            // Closes the single item-sum element that wraps all categories.
            xml.append("  </item-sum>\n");

            
        } catch (Exception e) {
            // Failures are logged, not rethrown; items added before the failure are still
            // returned.
            trace.log(TraceLevel.ERROR,"getSmartuneApplicationSummary unexpected",e);
        }

        return ( return_items);
    }

    // Process the list of Localized 
    public static void processLocalizedMsg(ArrayList list, StringBuffer xml) {
        // See if we need to add outt localized messages
        if (list == null || xml == null) {
            return;
        }
     
        // A non-null but empty list still writes an empty localized-status-item element; a null
        // list or buffer writes nothing.
        xml.append("    <localized-status-item>\n");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String s = (String)it.next();
            // Each list entry must be a String and is XML-encoded as one message fragment.
            xml.append("      <message fragment=\"").append(XMLEncoder.encode(s)).append("\"/>\n");
        }
        xml.append("    </localized-status-item>\n");
    }


    /**
     *
     * Print the search results and return the root invocations mapped by name
     */
    public static HashMap getHotspotsPerRootCaller(TimeFrameAdvisor advisor, TimeFrameAdvisorDisplay advisor_display, StringBuffer xml) throws Exception {

        // Prints every result invocation, adds up time, CPU time and count over the root results
        // only, and lets the advisor index those roots by name. The totals are only printed, and
        // the map is returned.
        ArrayList search_results = advisor.getResultsInvocationArrayList();

        Iterator iter = search_results.iterator();
        while ( iter.hasNext() ) {
            
             Invocation i = (Invocation) iter.next();
            System.out.println("Result getHotspotsPerRootCaller " + i.toString() );
        }

            // Perform root and name lookup here
        long _totalTime = 0;
        long _totalCPUTime = 0;
        long _counts = 0;
            HashMap rootNameMap = new HashMap();

        // Loop through and scan all the roots and calculate the totals
        iter = search_results.iterator();
        while ( iter.hasNext() ) {
            
            Invocation i = (Invocation) iter.next();
            // Add these up
                if( i.isRoot() ) {
                    // Only roots are summed, so time spent in nested results is not counted twice
                    // on top of its root.
                    _totalTime += i.getTotalTime();
                    _totalCPUTime += i.getTotalCPUTime();
                _counts += i.getCount();
                    // The advisor fills the map; whatever it stores under each name is printed
                    // below.
                    advisor.buildRootAndNameMap( i, rootNameMap );
            }
            }



        // Display the totals
        System.out.println("Result getHotspotsPerRootCaller _totalTime=" + _totalTime );
        System.out.println("Result getHotspotsPerRootCaller _totalCPUTime=" + _totalCPUTime );
        System.out.println("Result getHotspotsPerRootCaller _counts=" + _counts );

            iter = rootNameMap.keySet().iterator();
        while ( iter.hasNext() ) {
            
            String key = (String) iter.next();
            Invocation i = (Invocation) rootNameMap.get( key );
            System.out.println("Result getHotspotsPerRootCaller buildRootAndNameMap " + key.toString() + " "+  i.toString()  );
        }

        return ( rootNameMap );
    }

    
    /**
     *
     * This returns a list of AdvisorDisplay20 objects for this advisor & display
     */
    public static ArrayList getSmartuneSearchTimeFrameHotspotDisplayItems(TimeFrameAdvisor advisor,
                                                                          TimeFrameAdvisorDisplay advisor_display,
                                                                          String sortColumn,
                                                                          StringBuffer xml) throws Exception {
        // Builds one hotspot result for each sorted item of the display's general category that
        // carries an invocation, then reorders them by sortColumn. A missing advisor, display or
        // buffer returns null. A missing general category, or one without items, returns an empty
        // list.
        ArrayList return_items = new ArrayList();

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        if (advisor == null || advisor_display == null || xml == null) {
            trace.log(TraceLevel.WARNING,
                      "Error getSmartuneSearchTimeFrameHotspotDisplayItems ( advisor == null || advisor_display == null || returned_invocations == null || xml == null )");
            return (null);
        }

    
        AdvisorDisplay20 category = null;
    
        // Gives the general category a default name, which is also used below as the key for its
        // fallback advice.
        if (advisor_display.generalcategory !=null && advisor_display.generalcategory.item_name == null) {
            advisor_display.generalcategory.item_name = new String("Generic application hotspot category");
        }
    
        if (advisor_display.generalcategory != null && advisor_display.generalcategory.items != null)
        {
            Invocation general_item = null;
            AdvisorDisplay20 general_summary = null;

            category = advisor_display.generalcategory;

            // Sorting the display's own item list changes its order for later users of the same
            // display.
            Collections.sort(category.items);

            for (int item=0; item < category.items.size(); item++) {
                general_summary = (AdvisorDisplay20) category.items.get(item);
                general_item = general_summary.item;
            
                if (general_item != null)
                {
                    String probdescr = "Description is unknown";
                    String probadvice = "Advice is unknown";
                    Advice advice = null;
                    if(general_item != null) {
                        advice = general_item.getCommonCauseAdvice();
                        if (advice != null) {
                            probdescr = advice.getDescription();
                            probadvice = advice.getAdvice();
                        } else {
                            trace.log(TraceLevel.DEBUG,"getSmartuneSearchTimeFrameHotspotDisplayItems general_item.getCommonCauseAdvice ADVICE == NULL");
                        }
                    }

                    // When the invocation has no advice, the category's advice is used. That
                    // lookup's result is used without a null check, so it must exist.
                    if (advice == null) {
                        advice = advisor.getCommonCauseAdvice( category.item_name );
                        probdescr = advice.getDescription();
                        probadvice = advice.getAdvice();
                    }
                
                    double wtimedata = 100.0;
                    if ( general_item.getTotalTime() == 0.0 ) {
                        wtimedata = 0;
                    } else {
                        // Work percentage is the share of total time not spent in deep
                        // contributors. Example: total 200 and deep contributors 150 give (200 -
                        // 150) / 200 * 100 = 25.
                        wtimedata = ((general_item.getTotalTime() - general_summary.getDeepContributorsTime()) / general_item.getTotalTime())*100.0;
                    }
                    AdvisorDisplay20 result = new AdvisorDisplay20();
                    // The rank stored is the invocation's percentage of its root.
                    result.item_pct = general_item.getTotalPercentOfRoot();
                    result.item_name = general_item.getName();
                    result.item_workpct = wtimedata;
                    result.item_total = general_item.getTotalTime();
                    result.item_cpu_total = general_item.getTotalCPUTime();
                    result.item_count = general_item.getCount();
                    result.item_categoryname = category.item_name;
                    result.item_drilldowncount = 0;
                    result.item_description = probdescr;
                    result.item_advice = probadvice;
                    return_items.add( result);

                    // The drilldown count is the summary's item count, or stays 0 when it has no
                    // items list.
                    if( general_summary.items != null) {
                        result.item_drilldowncount = general_summary.items.size() ;
                    }
                }
            }

            // Sort on the selected column
            if ( return_items.size() > 1) {

                // Name order is ascending and case-sensitive; every other column below sorts
                // descending.
                if ( "name".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            return ( l.item_name.compareTo( r.item_name) );
                        }
                    });
                } else if ( "count".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            // Higher invocation counts come first; equal counts keep their order,
                            // since Collections.sort is stable.
                            long diff = l.item_count - r.item_count;
                            if ( diff > 0) { return (-1); }
                            else if ( diff < 0 ) { return (1); }
                            return 0;
                        }
                    });
                } else if ( "avgrt".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            double lavg=0, ravg=0;
                            // Protect the sort from Exceptions for DividebyZero and division results NAN or Infinity
                            if ( l.item_count > 0) {
                                // Average response time per call. Example: 300 over 3 calls (100)
                                // sorts ahead of 500 over 10 calls (50); a count of 0 counts as
                                // average 0.
                                lavg = l.item_total/l.item_count;
                            }
                            if ( r.item_count > 0) {
                                ravg = r.item_total/r.item_count;
                            }
                            double diff = lavg - ravg;
                            if ( diff > 0) { return (-1); }
                            else if ( diff < 0 ) { return (1); }
                            return 0;
                        }
                    });
                } else if ( "avgcpu".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            double lavg=0, ravg=0;
                            // Protect the sort from Exceptions for DividebyZero and division results NAN or Infinity
                            if ( l.item_count > 0) {
                                lavg = l.item_cpu_total/l.item_count;
                            }
                            if ( r.item_count > 0) {
                                ravg = r.item_cpu_total/r.item_count;
                            }
                            double diff = lavg - ravg;
                            if ( diff > 0) { return (-1); }
                            else if ( diff < 0 ) { return (1); }
                            return 0;
                        }
                    });
                } else if ( "pctcpu".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            double lpct_cpu=0, rpct_cpu=0;
                            // Protect the sort from Exceptions for DividebyZero and division results NAN or Infinity
                            if ( l.item_total > 0.0) {
                                // CPU share of total time: 40 CPU over 100 total (0.4) sorts ahead
                                // of 30 over 100. A zero total counts as 0.
                                lpct_cpu = l.item_cpu_total/l.item_total;
                            }
                            if ( r.item_total > 0.0) {
                                rpct_cpu = r.item_cpu_total/r.item_total;
                            }
                            double diff = lpct_cpu - rpct_cpu;
                            if ( diff > 0) { return (-1); }
                            else if ( diff < 0 ) { return (1); }
                            return 0;
                        }
                    });
                } else if ( "ddcount".equals( sortColumn) ) {
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            // Items with more drilldown entries come first.
                            long diff = l.item_drilldowncount - r.item_drilldowncount ;
                            if ( diff > 0) { return (-1); }
                            else if ( diff < 0 ) { return (1); }
                            return 0;
                        }
                    });
                } else {  // Assume contribution 
                    Collections.sort(return_items, new Comparator(){
                        public int compare(Object lhs, Object rhs) {
                            AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                            AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                            // Any other column, including null, sorts by item_pct, highest first.
                            double diff = l.item_pct - r.item_pct ;
                            if ( diff > 0.0) { return (-1); }
                            else if ( diff < 0.0 ) { return (1); }
                            return 0;
                        }
                    });
                }
            }


            // Compute the averages per item
            Iterator it_hotspots = return_items.iterator();

            int item = 0;
            while ( it_hotspots.hasNext() ) {

                AdvisorDisplay20 result = (AdvisorDisplay20) it_hotspots.next();

                double avg_rt=0, avg_cpu=0, pct_cpu = 0;

                // Protect the sort from Exceptions for DividebyZero and division results NAN or Infinity
                if ( result.item_count > 0) {
                    avg_rt = result.item_total/result.item_count;
                    avg_cpu = result.item_cpu_total/result.item_count;
                }
                if ( result.item_total > 0) {
                    pct_cpu = result.item_cpu_total/result.item_total * 100.0;
                    if (pct_cpu > 100.0) {
                        pct_cpu = 100.0;
                    }
                }
            
                item++;
            
            }

        }
        return (return_items);
    }

    
    /**
     *
     * Log the advisor configuration at debug level
     */
    public static void getAdvisorConfigItems(TimeFrameAdvisor advisor) {

        Iterator it = advisor.getCategories().iterator();

        // Each category-with-vendor entry is logged through its toString, only when debug tracing
        // is on.
        it = advisor.getCategoriesWithVendors().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,"getAdvisorConfigItems advisor.getCategoriesWithVendors()=" + o.toString() );
            }
        }

        // Every configured rule is logged with its enabled flag and vendor.
        it = advisor.getRules().iterator();
        while (it.hasNext()) {
            AbstractRule o = (AbstractRule) it.next();
        
            if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,"getAdvisorConfigItems advisor.getRules(enabled=" + o.getEnabled() + ", vendor=" + o.getVendor() + ")="+ o.toString() );
            }
        }

        // The same root set used by getInvocationToRootLogicalDepth is logged here.
        it = advisor.getProblemIdRootInvocations().iterator();
        while (it.hasNext()) {
            Invocation o = (Invocation) it.next();
        
            if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,"getAdvisorConfigItems advisor.getProblemIdRootInvocations()=" + o.toString() );
            }
        }


        if ( trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {

            // The configuration file name and vendor are read only when debug tracing is on.
            trace.log(TraceLevel.DEBUG,
                      "getAdvisorConfigItems advisor.getConfigurator().getConfigurationFileName()=" + 
                      advisor.getConfigurator().getConfigurationFileName() );
    
            trace.log(TraceLevel.DEBUG,
                      "getAdvisorConfigItems advisor.getVendor()=" + 
                      advisor.getVendor() );

        }
        return;
    }



    /**
     * Return an advisor collection of results 
     */
    public static Collection getAdvisorResults(TimeFrameAdvisor advisor, Method advisor_method, Object[] args) throws Exception {
    
        if ( advisor == null || advisor_method == null ) {
            return ( null );
        }

        // Runs the reflective method on the advisor and casts its result to a Collection. Errors
        // thrown by the target method reach the caller, wrapped by reflection.
        Collection invocations = (Collection) advisor_method.invoke( advisor, args );

        if (invocations == null) {
            trace.log(TraceLevel.DEBUG,">>>>>>> getAdvisorResults  NULL");
        }
        return ( invocations);
    }


    // Get the top N items list and produce chart XML
    public static StringBuffer getSearchItemTopNChartItems(Collection items, 
                                                           TimeFrameAdvisor advisor,
                                                           String folder, 
                                                           String host, 
                                                           String jvmid, 
                                                           long starttime, 
                                                           long endtime, 
                                                           StringBuffer xml, 
                                                           int recent_top_items) throws Exception {

      // Calls the full version without collecting chart points.
      return( getSearchItemTopNChartItems( items, advisor, folder, host, jvmid,
                                           starttime, endtime, xml, recent_top_items, null ) );
    }
    
    
    // Get the top N items list and produce chart XML
    public static StringBuffer getSearchItemTopNChartItems(Collection items, 
                                                           TimeFrameAdvisor advisor,
                                                           String folder, 
                                                           String host, 
                                                           String jvmid, 
                                                           long starttime, 
                                                           long endtime, 
                                                           StringBuffer xml, 
                                                           int recent_top_items,
                                                           ArrayList      callData ) throws Exception {

        // Writes one chart_summary per top item, querying per-slice data for the item's context
        // id. It stops after recent_top_items items that have an invocation. The XML value comes
        // from the advisor's measurement. When callData is given, each row also becomes a
        // ChartInfo named "class.method" without the percentage.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Invalid arguments produce an XML comment naming the checks and no query. Because the
        // comment is written into xml, that buffer itself must be non-null.
        if (items == null || advisor == null || folder == null || host == null || jvmid == null || starttime <= 0 || endtime <= 0 || xml == null || recent_top_items <= 0) {
            xml.append("<!-- getSearchItemTopNChartItems error items == "+(items != null)
                                                         +"  || advisor == "+(advisor != null)
                                                        +" || folder == "+folder
                                                        +" || host == "+host
                                                        +" || jvmid == "+jvmid
                                                        +" || starttime <= " +starttime
                                                        +" || endtime <= "+ endtime
                                                        +" || xml == "+(xml != null)
                                                                              +"recent_top_items="+recent_top_items
                                                                                                                  +" -->");
          return ( xml );
        }

        try {

            trace.log( TraceLevel.DEBUG,"getSearchItemTopNChartItems recent_top_items = " + recent_top_items );

            // Requires DatabaseManager to be initialized already, as the constructor does.
            con = DatabaseManager.getConnection("Analysis Agent");

            String sql = Database.SMARTUNE_METHOD_BY_CONTEXT;
            
            if (sql == null) {
                throw new Exception("SMARTUNE_METHOD_BY_CONTEXT == null");
            }

            // One prepared statement is reused for every item; only its parameters change between
            // queries.
            stmt = con.prepareStatement(sql);
            
            
            // Loop over the top items and query their chart data
            Iterator item_it = items.iterator();
                
            // Items without an invocation do not use up the quota. Example: a quota of 2 over a,
            // b, c, where a has no invocation, queries b and c.
            while (item_it.hasNext() && recent_top_items > 0) {

                // get the items data
                AdvisorDisplay20 ad = (AdvisorDisplay20) item_it.next();
                if (ad.item == null ) {
                    continue;
                }

                recent_top_items--;

                int index = 1;

                stmt.setString(index++, folder);
                stmt.setString(index++, host);
                stmt.setString(index++, jvmid );

                stmt.setLong(index++, starttime );
                stmt.setLong(index++, endtime );

                // Parameter order must match the query: folder, host, JVM id, start, end, then the
                // item's context id.
                stmt.setLong(index++, new Long( ad.item.getContextId() ));

                rs = stmt.executeQuery();

                String name = "unknown";
                int row = 0;
                
                while (rs.next()) {
                    index = 1;
                    
                    long           end     = rs.getLong(index++);
                    long           sliceID = rs.getLong(index++);
                    long           invID   = rs.getLong(index++);
                    long           count   = rs.getLong(index++);
                    // Each time column is multiplied by 1000 and truncated: 0.0125 becomes 12.
                    long           rt      = (long)(rs.getDouble(index++) * 1000);
                    long           workrt  = (long)(rs.getDouble(index++) * 1000);
                    long           cpu     = (long)(rs.getDouble(index++) * 1000);
                    long           workcpu = (long)(rs.getDouble(index++) * 1000);
                    String cls     = rs.getString(index++);
                    String mth     = rs.getString(index++);
                    long           ctxID   = rs.getLong(index++);
                    
                    // The chart header is written only when the first row arrives, so an item with
                    // no rows produces no chart.
                    if( row == 0 ) {

                      // new chart for each top-level item.  Create name with the percentage
                      xml.append("<chart_summary ").append("name=").append("\"").append( XMLEncoder.encode(cls)).append(".").append( XMLEncoder.encode(mth)).append("@").append(nf.format(ad.item_pct)).append("\" ").append("rank=").append("\"").append( nf.format(ad.item_pct)).append("\">\n");
                      // The chart name includes "@" and the rank, while this stored name keeps
                      // only class and method.
                      name = XMLEncoder.encode(cls) + "." + XMLEncoder.encode(mth);

                    }

                    row++;

                    // The value attribute goes through the long overload of getMeasurementValues,
                    // so it is truncated to a whole number; an unsupported measurement throws
                    // here.
                    xml.append("  <chart_item ")
                       .append("sliceID=").append("\"").append(sliceID).append("\" ")
                       .append("invID=").append("\"").append(invID).append("\" ")
                       .append("ctxID=").append("\"").append(ctxID).append("\" ")
                       .append("count=").append("\"").append(count).append("\" ")
                       .append("rt=").append("\"").append(rt).append("\" ")
                       .append("workrt=").append("\"").append(workrt).append("\" ")
                       .append("cpu=").append("\"").append(cpu).append("\" ")
                       .append("workcpu=").append("\"").append(workcpu).append("\" ")
                       .append("value=").append("\"").append(getMeasurementValues(advisor.getMeasurementName(), rt, workrt, cpu, workcpu, count)).append("\" ")
                       .append("></chart_item>\n");
                    
                    if( callData != null ) {
                      // The point's end time comes from the first column and its context from the
                      // row's context id.
                      callData.add( new ChartInfo( name, "" + ctxID,
                                                   end, getMeasurementValues(advisor.getMeasurementName(), rt, workrt, cpu, workcpu, count), count ) );
                    }
                }

                // An item whose query returns no rows writes neither an opening nor a closing
                // chart tag.
                if( row > 0 ) {
                    xml.append("</chart_summary>\n");
                }
            }
        }
        catch (Exception e) {
            // The error comment is added to xml and the exception rethrown; the finally block
            // still closes the last result set, the statement and the connection.
            e.printStackTrace();
            xml.append("<!-- error>"+e.getMessage()+"</error -->");
            throw  e;

        }
        finally
        {
            // Only the last result set is still referenced here; each earlier one was replaced
            // when the next query ran.
            DatabaseManager.close(rs);
            DatabaseManager.close(stmt);
            DatabaseManager.close(con);
        }
        return ( xml );
    }
    

    // Get the timeseries data given a list of contextIds 
    public static StringBuffer getTimeSeriesPerContextChartItems( Collection contextIds, 
                                                                  String folder, 
                                                                  String host, 
                                                                  String jvmid, 
                                                                  long starttime, 
                                                                  long endtime, 
                                                                  StringBuffer xml,
                                                                  ArrayList      callData ) throws Exception {

        // Reads the same per-slice query for each context id, without any argument checks. xml and
        // callData are both optional, so one call can fill either or both; contextIds must be
        // non-null.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
      
            trace.log( TraceLevel.DEBUG,"getTimeSeriesPerContextChartItems contexts = " + contextIds );

            con = DatabaseManager.getConnection("Analysis Agent");
            String sql = Database.SMARTUNE_METHOD_BY_CONTEXT;

            if( sql == null ) { 
                throw new Exception( "SMARTUNE_METHOD_BY_CONTEXT == null" ); 
            }
            stmt = con.prepareStatement(sql);
                
            // Loop over the contexts and query their chart data
            Iterator item_it = contextIds.iterator();
            // Null ids are skipped; every other id is queried with the same folder, host, JVM and
            // time range.
            while( item_it.hasNext() ) {

                // get the items data
                Long id = (Long) item_it.next();
                if (id == null ) {
                    continue;
                }

                int index = 1;
                stmt.setString(index++, folder);
                stmt.setString(index++, host);
                stmt.setString(index++, jvmid );
                stmt.setLong(index++, starttime );
                stmt.setLong(index++, endtime );
                stmt.setLong(index++, id.longValue() );
                rs = stmt.executeQuery();

                int row = 0;
                while(rs.next()) {
                  int col = 1;
                  long           end     = rs.getLong(col++);
                  long           sliceID = rs.getLong(col++);
                  long           invID   = rs.getLong(col++);
                  long           count   = rs.getLong(col++);
                  long           rt      = (long)(rs.getDouble(col++) * 1000);
                  long           workrt  = (long)(rs.getDouble(col++) * 1000);
                  long           cpu     = (long)(rs.getDouble(col++) * 1000);
                  long           workcpu = (long)(rs.getDouble(col++) * 1000);
                  String         cls     = rs.getString(col++);
                  String         mth     = rs.getString(col++);
                  long           ctxID   = rs.getLong(col++);
                    
                  // Unlike the top-N charts, this chart name has no rank or percentage.
                  if( row == 0 && xml != null) {
                    xml.append("<chart_summary ").append("name=").append("\"").append(XMLEncoder.encode(cls)).append(".").append(XMLEncoder.encode(mth)).append("\">\n");
                  }

                  row++;
                  if( xml != null) {
                    xml.append( "  <chart_item " )
                       .append( "sliceID=" ).append( "\"").append( sliceID ).append( "\" ")
                       .append( "invID=" ).append( "\"").append( invID ).append( "\" ")
                       .append( "ctxID=" ).append( "\"").append( ctxID ).append( "\" ")
                       .append( "count=" ).append( "\"").append( count ).append( "\" ")
                       .append( "rt=" ).append( "\"").append( rt ).append( "\" ")
                       .append( "workrt=" ).append( "\"").append( workrt ).append( "\" ")
                       .append( "cpu=" ).append( "\"").append( cpu ).append( "\" ")
                       .append( "workcpu=" ).append( "\"").append( workcpu ).append( "\" ")
                       .append( "></chart_item>\n");
                  }

                  if( callData != null ) {
                    // Each row becomes four points named RT, WRT, CPU and WCPU; only the RT point
                    // carries the call count, and the others get 0.
                    callData.add( new ChartInfo( "RT",  "" + ctxID, end, rt, count ) );
                    callData.add( new ChartInfo( "WRT", "" + ctxID, end, workrt, 0 ) );
                    callData.add( new ChartInfo( "CPU", "" + ctxID, end, cpu, 0 ) );
                    callData.add( new ChartInfo( "WCPU","" + ctxID, end, workcpu, 0 ) );
                  } 
                }
                if( xml != null && row > 0) {
                    xml.append("</chart_summary>\n");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if( xml != null) {
                xml.append("<!-- error>"+e.getMessage()+"</error -->");
            } else {
                // With no buffer to hold it, the error comment goes to standard output before the
                // exception is rethrown.
                System.out.println("<!-- error>"+e.getMessage()+"</error -->");
            }
            throw  e;
        }
        finally
        {
            DatabaseManager.close(rs);
            DatabaseManager.close(stmt);
            DatabaseManager.close(con);
        }
        return ( xml );
    }


    /**
     *
     * Return data for a jsp page to output an "IMG SRC" and "MAP NAME" area tags for the current graph data 
     */
    public static StringBuffer getCallGraphImageAndMap(TimeFrameAdvisor advisor,
                                                       String folder,
                                                       String host,
                                                       String jvmid,
                                                       long starttime,
                                                       long endtime,
                                                       String zoomfile,
                                                       int x,
                                                       int y,
                                                       StringBuffer xml) throws Exception {

        // Writes the image map and an img tag for one position of the graph. Invalid arguments
        // produce an XML comment and no output; that comment needs xml non-null.
        if ( advisor == null              
             || folder == null       || host == null      || jvmid == null 
             || starttime <= 0       || endtime <= 0      || xml == null ) {
            
            xml.append("<!-- getCallGraphImageAndMap error advisor == "+(advisor != null)
                       +" || folder == "+folder
                       +" || host == "+host
                       +" || jvmid == "+jvmid
                       +" || starttime <= " +starttime
                       +" || endtime <= "+ endtime
                       +" || xml == "+(xml != null)
                       +" -->");
            return ( xml );
             }


        try {

            String graph_file = null;

            // Example: base name "g1" with x = 3 and y = 4 gives "g1.3.4.png"; its map file is
            // "g1.3.4.png.imap".
            graph_file = advisor.getGraphBaseFileName() + "." + x + "."  + y + ".png";

            trace.log( TraceLevel.DEBUG, "getCallGraphImageAndMap graph_file="+graph_file );
    
            if( graph_file == null ) { 
                throw new Exception( "unexpected getGraphBaseFileName == null" ); 
            }

            // Output either the MAP or a default map reference on failure
            Path mapFile = new Path( graph_file + ".imap");
            // The map text is written raw as markup here, before the img tag, so the image's
            // "#imap" reference can find it.
            StringBuffer mapStringBuffer = getMapFile( mapFile );
            xml.append(  mapStringBuffer.toString() );
            
            // The image is requested through a "chart" URL with the file name as the getpng
            // parameter.
            xml.append("<img id=\"smartuneGraphImage\" border=\"0\" src=\"chart?getpng=")
                .append(graph_file)
                .append("\" usemap=\"#imap\"/>");

            // The image file is only checked, and the whole XML only logged, when debug tracing is
            // on; nothing is written for a missing file.
            if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) ) {

                // check the image file
                mapFile = new Path( graph_file );
                if(  mapFile.exists() ) {
                    trace.log( TraceLevel.DEBUG, "getCallGraphImageAndMap file exists :" + graph_file );
                } else {
                    trace.log( TraceLevel.DEBUG, "getCallGraphImageAndMap file does NOT exist :" + graph_file );
                }
            
                trace.log( TraceLevel.DEBUG, "getCallGraphImageAndMap xml output: "  + xml.toString() );
                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            xml.append("<!-- error>"+e.getMessage()+"</error -->");
            throw  e;
        }
        return ( xml );
    }

    // Advisor wrapper to get the entire call graph info
    public static StringBuffer getCallGraphResults(TimeFrameAdvisor advisor,
                                                   String folder,
                                                   String host,
                                                   String jvmid,
                                                   long starttime,
                                                   long endtime,
                                                   String zoomfile,
                                                   int x,
                                                   int y,
                                                   StringBuffer xml) throws Exception {

        // Calls the full version without filling a settings map.
        return ( getCallGraphResults( advisor, folder, host, jvmid,
                                      starttime, endtime, zoomfile,
                                      x, y, xml, null ) );
    }

    // Advisor wrapper to get the entire call graph info
    public static StringBuffer getCallGraphResults(TimeFrameAdvisor advisor,
                                                   String folder,
                                                   String host,
                                                   String jvmid,
                                                   long starttime,
                                                   long endtime,
                                                   String zoomfile,
                                                   int x,
                                                   int y,
                                                   StringBuffer xml,
                                                   HashMap map ) throws Exception {

        // Unlike the other chart methods, xml is optional here. With xml null, argument errors are
        // printed to standard output and null is returned.
        if (advisor == null || folder == null || host == null || jvmid == null || starttime <= 0 || endtime <= 0 ) {
            if( xml != null) {
                xml.append("<!-- getCallGraphResults error advisor == "+(advisor != null)
                           +" || folder == "+folder
                           +" || host == "+host
                           +" || jvmid == "+jvmid
                           +" || starttime <= " +starttime
                           +" || endtime <= "+ endtime
                           +" || xml == "+(xml != null)
                           +" -->");
                return ( xml );
            }
            System.out.println("<!-- getCallGraphResults error advisor == "+(advisor != null)
                               +" || folder == "+folder
                               +" || host == "+host
                               +" || jvmid == "+jvmid
                               +" || starttime <= " +starttime
                               +" || endtime <= "+ endtime
                               +" && xml == null) -->");
                return ( null );
        }


        try {

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);

            String graph_file = null;
    
            // The graph style is passed into the summary header as an extra attribute.
            String graphStyle = advisor.getConfigurator().getGraphStyle();

            StringBuffer callGraphStyle = new StringBuffer()
                .append("    graphstyle=       \"").append( graphStyle ).append("\"\n");

            if( xml != null) {
                // The header gets the graphstyle attribute ahead of type, through the
                // extra-attributes parameter.
                xml.append(getPageTitleSummaryXml(  advisor, callGraphStyle) );
            }

            if (advisor.getGraphBaseFileName() == null) {
                throw new Exception("unexpected getGraphBaseFileName == null");
            }

            // The full graph image is the base name plus ".png", for example "g1.png".
            graph_file = advisor.getGraphBaseFileName() + ".png";

            // The focus area is the focus view plus 10 pixels each way: a view width of 400 gives
            // an area width of 410.
            int imgpadding = 10;

            if( xml != null) {
                xml.append("<graph_settings ")
                    .append("focusViewScale=\"").append(advisor.getGraphFocusViewScale())
                    .append("\" fullViewScale=\"").append(advisor.getGraphFullViewScale())
                    .append("\" panIncrement=\"").append(advisor.getConfigurator().getGraphViewPanIncrement())
                    // border box size
                    .append("\" focusViewWidth=\"").append(advisor.getConfigurator().getGraphFocusViewWidth())
                    .append("\" focusViewHeight=\"").append(advisor.getConfigurator().getGraphFocusViewHeight())
                    .append("\" focusAreaWidth=\"").append(advisor.getConfigurator().getGraphFocusViewWidth()+imgpadding)
                    .append("\" focusAreaHeight=\"").append(advisor.getConfigurator().getGraphFocusViewHeight()+imgpadding)
                    // original full image size
                    .append("\" fullViewWidth=\"").append(advisor.getGraphFullViewImageWidth())
                    .append("\" fullViewHeight=\"").append(advisor.getGraphFullViewImageHeight())
                    // config parms for full image area size
                    .append("\" fullViewAreaWidth=\"").append(advisor.getConfigurator().getGraphFullViewWidth())
                    .append("\" fullViewAreaHeight=\"").append(advisor.getConfigurator().getGraphFullViewHeight())
                    // colors percents
                    .append("\" redPercent=\"").append( nf.format( advisor.getConfigurator().getHighPercentContribution() ) )
                    .append("\" yellowPercent=\"").append( nf.format( advisor.getConfigurator().getMediumPercentContribution() ) )
                    .append("\" greenPercent=\"").append( nf.format( advisor.getConfigurator().getLowPercentContribution() ) )
                    .append("\" grayPercent=\"").append( nf.format( advisor.getConfigurator().getLowPercentLimitGraphToDepth() ) )
                    .append("\"/>\n");
        }


            // put the graph settings attributes into a hashmap
            if( map != null)
        {
                // These map entries carry the same values as the graph_settings attributes, for
                // callers that want values instead of XML.
                map.put( "GraphFocusViewScale", new Double( advisor.getGraphFocusViewScale() ) );
                map.put( "GraphFullViewScale", new Double( advisor.getGraphFullViewScale() ) );
                map.put( "GraphPanIncrement", new Integer( advisor.getConfigurator().getGraphViewPanIncrement() ) );
                map.put( "GraphFocusViewWidth", new Integer( advisor.getConfigurator().getGraphFocusViewWidth() ) );
                map.put( "GraphFocusViewHeight", new Integer( advisor.getConfigurator().getGraphFocusViewHeight() ) );
                map.put( "GraphFocusViewWidthPadded", new Integer( advisor.getConfigurator().getGraphFocusViewWidth()+imgpadding) );
                map.put( "GraphFocusViewHeightPadded", new Integer( advisor.getConfigurator().getGraphFocusViewHeight()+imgpadding) );
                map.put( "GraphFullViewImageWidth", new Integer( advisor.getGraphFullViewImageWidth() ) );
                map.put( "GraphFullViewImageHeight", new Integer( advisor.getGraphFullViewImageHeight() ) );
                map.put( "GraphFullViewWidth", new Integer( advisor.getConfigurator().getGraphFullViewWidth() ) );
                map.put( "GraphFullViewHeight", new Integer( advisor.getConfigurator().getGraphFullViewHeight() ) );
                map.put( "HighPercentContribution", nf.format( advisor.getConfigurator().getHighPercentContribution() ) );
                map.put( "MediumPercentContribution", nf.format( advisor.getConfigurator().getMediumPercentContribution() ) );
                map.put( "LowPercentContribution", nf.format( advisor.getConfigurator().getLowPercentContribution() ) );
                map.put( "LowPercentLimitGraphToDepth", nf.format( advisor.getConfigurator().getLowPercentLimitGraphToDepth() ) );
                // The map always gets the original-image path, while the XML attribute below
                // appears only when saving originals is configured.
                map.put( "fullImagePath", graph_file );
                map.put( "defaultScript",  advisor.getDefaultNodeSelectionScript() );
                map.put( "originalImage", advisor.getGraphBaseFileName() + ".original.png" );
        }

        // copy the full path & default node with the default selection script (for no node search, or bad node search)
            if( xml != null ) {
            // The call_graph element stays open until the optional attribute below is added.
            xml.append("<call_graph file=\"").append( graph_file ).append("\" defaultscript=\"").append(advisor.getDefaultNodeSelectionScript()).append("\"");
            }

            // optional save the original image
            if (advisor.getConfigurator().getGraphSaveOriginalImages()) {
            if( xml != null ) {
            // The original image name is the base name plus ".original.png".
            xml.append(" originalimage=\"").append(advisor.getGraphBaseFileName()).append(".original.png\"");
        }
            }
        if ( xml != null ) {
            // Closes the call_graph element whether or not the original image attribute was added.
            xml.append(" />");
        }

            if (zoomfile != null) {

            if ( xml != null) {
            // maxX and maxY give the full graph size, so the click position can be read against
            // it.
            xml.append("<zoomview file=\"").append(zoomfile).append("\" clickX=\"").append(x).append("\" clickY=\"").append(y).append("\" maxX=\"").append(advisor.getGraphWidth()).append("\" maxY=\"").append(advisor.getGraphHeight()).append("\"/>");
            }

            // Output either the MAP or a default map reference on failure
            Path mapFile = new Path( zoomfile + ".imap" );
            // The zoom map file is the zoom file name plus ".imap"; when it is missing, an empty
            // map named "imap" is used.
            StringBuffer mapStringBuffer = getMapFile( mapFile );
           
            if ( xml != null) {
                    // Here the map text is XML-encoded inside call_graph_map, unlike
                    // getCallGraphImageAndMap, which writes it raw.
                    xml.append( "<call_graph_map>" )
                    .append(XMLEncoder.encode( mapStringBuffer.toString() ))
                    .append( "</call_graph_map>" );
            }
            if( map != null ) {
                map.put ( "zoomviewFilePath", zoomfile);
                map.put( "zoomviewClickX", new Integer(x));
                map.put( "zoomviewClickY", new Integer(y));
                map.put( "zoomviewMaxX", new Integer(advisor.getGraphWidth()));
                map.put( "zoomviewMaxY", new Integer(advisor.getGraphHeight()));
                // The map entry stores the StringBuffer itself, not its string form.
                map.put ( "zoomviewFileImap", mapStringBuffer);
            }
            } 
        }
        catch (Exception e) {
            e.printStackTrace();
            if( xml != null) {
                xml.append("<!-- error>"+e.getMessage()+"</error -->");
            } else {
                System.out.println("<!-- error>"+e.getMessage()+"</error -->");
            }
            throw  e;
        }
        return ( xml );
    }
    


    /**
     *
     * Get the graph map file contents if it exists
     */
    private static StringBuffer getMapFile( Path mapFile ) throws Exception {

        // Returns the lines of an existing map file, each followed by a newline, or an empty map
        // named "imap" when the file is missing.
        StringBuffer mapStringBuffer = new StringBuffer();
        
        if( mapFile.exists() ) {
        
             BufferedReader map = new BufferedReader( mapFile.createReader() );                   
            // Lines are read while the reader reports ready, so a reader that is not ready stops
            // the loop before the end of the file.
            while( map.ready() ) {
                mapStringBuffer.append( map.readLine() ).append( "\n" );
            }
            map.close();
        } else {
            mapStringBuffer.append( "<map name=\"imap\"></map>" );
        }

        return ( mapStringBuffer );
    }
    
    /**
     *
     * Return the call summary data on the call summary tab using items
     */
    public static StringBuffer getCallSummaryResults(Collection items, 
                                                     TimeFrameAdvisor advisor, 
                                                     String folder, 
                                                     String host, 
                                                     String jvmid, 
                                                     long starttime, 
                                                     long endtime, 
                                                     StringBuffer xml, 
                                                     int recent_top_items) throws Exception {

        // Calls the full version without collecting summary points.
        return ( getCallSummaryResults( items, advisor, folder, host, jvmid, starttime, endtime, xml, recent_top_items, null ) );
    }

    /**
     *
     * Return the call summary data on the call summary tab using items
     */
    public static StringBuffer getCallSummaryResults(Collection items, 
                                                     TimeFrameAdvisor advisor, 
                                                     String folder, 
                                                     String host, 
                                                     String jvmid, 
                                                     long starttime, 
                                                     long endtime, 
                                                     StringBuffer xml, 
                                                     int recent_top_items,
                                                     ArrayList callSummaryInfoData ) throws Exception {

        // Sums work time by type for each given invocation's context, both over all slices and per
        // slice end time. It writes series_call_summary and slice_call_summary elements with each
        // type's share of work time. Invalid arguments produce only an XML comment.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A failed check writes the comment into xml, so the buffer must be non-null even on this
        // path.
        if (items == null || advisor == null || folder == null || host == null ||
            jvmid == null || starttime <= 0 || endtime <= 0 || xml == null ||
            recent_top_items <= 0) {
          xml.append("<!-- getCallSummaryResults error items == "+(items != null)
                                                         +"  || advisor == "+(advisor != null)
                                                        +" || folder == "+folder
                                                        +" || host == "+host
                                                        +" || jvmid == "+jvmid
                                                        +" || starttime <= " +starttime
                                                        +" || endtime <= "+ endtime
                                                        +" || xml == "+(xml != null)
                                                                              +"recent_top_items="+recent_top_items
                                                                                                                  +" -->");
            return ( xml );
        }
        
        try {

            if( xml != null ) {
                // Always true here, since a null xml was rejected above.
                xml.append(getPageTitleSummaryXml(  advisor) );
            }

            // Work times per time slice and type, and per type over all slices
            Hashtable slice_call_summaries = new Hashtable(500);
            // Totals per type over every slice, and a table of per-type totals for each slice end
            // time. Both reject null keys, so a row with a null type throws.
            Hashtable series_call_summaries = new Hashtable(10);

            // The query text comes from a named resource of the "Analysis Agent" pool; its
            // parameters are bound in the same order as the chart queries.
            String sql = DatabaseManager.getResource("Analysis Agent", "dm3116");

            con = DatabaseManager.getConnection("Analysis Agent");

            stmt = con.prepareStatement(sql);

            // Loop over the items and query their call summaries
            Iterator item_it = items.iterator();
                
            // Items are Invocation objects here, not AdvisorDisplay20 records; null entries are
            // skipped.
            while(item_it.hasNext()) {

                // get the items data
                Invocation inv = (Invocation) item_it.next();
                if ( inv == null ) {
                    continue;
                }

                int index = 1;

                stmt.setString(index++, folder);
                stmt.setString(index++, host);
                stmt.setString(index++, jvmid );

                stmt.setLong(index++, starttime );
                stmt.setLong(index++, endtime );

                stmt.setLong(index++, new Long( inv.getContextId() ));

                rs = stmt.executeQuery();

                while(rs.next()) {
                    Hashtable slicemap = null;
                    index = 1;

                    
                    // Each row gives a type, a work time and a slice end time, in that column
                    // order.
                    String type = rs.getString(index++);
                    double worktime = rs.getDouble(index++);
                    long endTime = rs.getLong(index++);

                    // Build a hash table of the type , worktime results for the summary
                    Double d = (Double) series_call_summaries.get( type );
                    // Rows of the same type add up across invocations and slices.
                    if( d == null ) {
                        series_call_summaries.put( type , new Double( worktime ) );
                    } else {
                        series_call_summaries.put( type , new Double( worktime + d.doubleValue() ) );
                    }

                    // Build the map for the time slices and for each time slices, the types and times
                    // For each time and for each type, get a value and store it
                    slicemap = (Hashtable) slice_call_summaries.get( new Long( endTime) );
                    // Rows with the same end time share one per-slice table, even when they come
                    // from different invocations.
                    if( slicemap == null ) {
                        // Get a Hashtable for each time slice
                        slicemap = new Hashtable();
                        slice_call_summaries.put( new Long( endTime) , slicemap );
                    }
                
                    // Get the per time slice and per type data
                    d = (Double) slicemap.get( type );
                    if( d == null ) {
                        slicemap.put( type , new Double( worktime ) );
                    } else {
                        slicemap.put( type , new Double( worktime + d.doubleValue() ) );
                    }
                }
            }

            // Loop through the aggregate types and summarize.
            double series_call_summaries_time;
            double totalworktime = 0.0;
            double series_call_summaries_pct;

            // Loop through the aggregate types and summarize.
            Enumeration series_call_summarieskeys = series_call_summaries.keys();

            // Total the worktime for the  series category % calculations
            while( series_call_summarieskeys.hasMoreElements())
            {
                String  series_call_summaries_typekey = (String) series_call_summarieskeys.nextElement();
                // Grand total of all types, used as the denominator for the series percentages.
                totalworktime += ((Double) series_call_summaries.get( series_call_summaries_typekey )).doubleValue();
            }

            series_call_summarieskeys = series_call_summaries.keys();

            // Also, calculate the percent of worktime here for each type for all call summary categories
            while( series_call_summarieskeys.hasMoreElements())
            {
                String  series_call_summaries_typekey = (String) series_call_summarieskeys.nextElement();
                series_call_summaries_time = ((Double) series_call_summaries.get( series_call_summaries_typekey )).doubleValue();

                if( ! Double.isNaN( series_call_summaries_time ) && ! Double.isNaN( totalworktime )) {
                    // Prevent a Double value is infinity error if divide by zero
                    if( totalworktime < 0.001 ) {
                     // A total below 0.001 gives 0 percent for every type instead of dividing by a
                     // near-zero number.
                     series_call_summaries_pct = 0.0;
                    } else {
                        // Example: A = 4.0 and B = 6.0 give a total of 10, so A is 40 and B is 60.
                        series_call_summaries_pct = (series_call_summaries_time/totalworktime) * 100.0;
                    }
                } else {
                    series_call_summaries_pct = 0.0;
                }
                if( xml != null ) {
                    // The series time is written unformatted, while slice times below use two
                    // decimals. Hashtable order is unspecified, so element order can vary.
                    xml.append( "<series_call_summary type=").append("\"").append( series_call_summaries_typekey ).append("\"")
                        .append(" time_secs=").append("\"").append( series_call_summaries_time ).append("\"")
                        .append(" worktime_pct=").append("\"").append( nf.format( series_call_summaries_pct ) ).append("\"")
                        .append("/>\n");
                }
            }

            // Loop through the aggregate types by time slices
            Enumeration slice_call_summarieskeys = slice_call_summaries.keys();

            // Loop through the aggregate types and summarize.
            while( slice_call_summarieskeys.hasMoreElements())
            {
                // Each slice is totaled on its own. Example: slice 100 with A = 2 and B = 6 gives
                // 25 and 75; slice 200 with only A = 2 gives 100.
                Long slicekey = (Long) slice_call_summarieskeys.nextElement();
                Hashtable slicemap = (Hashtable) slice_call_summaries.get( slicekey );

                series_call_summarieskeys = slicemap.keys();

                // Total the worktime per slice for the slice category % calculations
                totalworktime = 0;
                while( series_call_summarieskeys.hasMoreElements())
                {
                    String series_call_summaries_typekey = (String) series_call_summarieskeys.nextElement();
                    series_call_summaries_time = ((Double) slicemap.get( series_call_summaries_typekey )).doubleValue();
                    totalworktime += series_call_summaries_time;
                }

                series_call_summarieskeys = slicemap.keys();

                // Loop through and output all slices and categories with the time summaries and worktime percentages
                while( series_call_summarieskeys.hasMoreElements())
                {
                    String series_call_summaries_typekey = (String) series_call_summarieskeys.nextElement();
                    series_call_summaries_time = ((Double) slicemap.get( series_call_summaries_typekey )).doubleValue();

                    // calculate the percent of worktime for each type and time slice 
                    series_call_summaries_pct = 0;
                    // A slice whose total is 0 or less reports 0 percent for each of its types.
                    if( totalworktime > 0 ) {
                    series_call_summaries_pct  = (series_call_summaries_time/totalworktime) * 100.0;
                }

                    if( xml != null ) {
                       xml.append("<slice_call_summary ")
                           .append( "series_timestamp=").append("\"").append( slicekey ).append("\"")
                           .append(" type=").append("\"").append( series_call_summaries_typekey ).append("\"")
                        .append(" time_secs=").append("\"").append( nf.format( series_call_summaries_time ) ).append("\"")
                        .append(" worktime_pct=").append("\"").append( nf.format( series_call_summaries_pct ) ).append("\"")
                        .append( "/>\n" );
                }
                    // If needed, save the data into new info array here
                    if( callSummaryInfoData != null ) {
                        // The point's count field receives the time times 1000, truncated: 2.0
                        // becomes 2000.
                        callSummaryInfoData.add( new ChartInfo( series_call_summaries_typekey, slicekey.longValue(), series_call_summaries_pct, (long) (series_call_summaries_time * 1000) ) );
                    }
                }
            }
        }
        catch (Exception e) {
            // The error comment is appended and the exception rethrown; the finally block still
            // releases the database resources.
            e.printStackTrace();
            xml.append("<!-- error>"+e.getMessage()+"</error -->");
            throw  e;
        }
        finally
        {
            DatabaseManager.close(rs);
            DatabaseManager.close(stmt);
            DatabaseManager.close(con);
        }
        return ( xml );
    }

     // A chart data point
     public static class ChartInfo {

         /**
          * Fields a constructor does not set keep these initial values; only the full constructor
          * sets _start.
          */
         public String _name = null;
         public String _context = null;
         public long _start = 0;
         public long _end = 0;
         public long _count = 0;
         public double _value = 0;
         public String _valueStr = null;

         /**
          * Full form with a start and end time, a context, a value and a count.
          */
         public ChartInfo( String name, String context, long start, long end, double value, long count ) {
             _name = name;
             _context = context;
             _end = end;
             _start = start;
             _value = value;
             _count = count;
         }

         /**
          * Leaves _start at 0; used for per-context time-series points.
          */
         public ChartInfo( String name, String context, long end, double value, long count ) {
             _name = name;
             _context = context;
             _end = end;
             _value = value;
             _count = count;
         }

         /**
          * Leaves context and start unset; used for application and call-summary points.
          */
         public ChartInfo( String name, long end, double value, long count ) {
             _name = name;
             _end = end;
             _value = value;
             _count = count;
         }

         /**
          * Name and numeric value only; the times and count stay 0.
          */
         public ChartInfo( String name, double value) {
             _name = name;
             _value = value;
         }
         
         /**
          * Stores a text value in _valueStr and leaves _value at 0.
          */
         public ChartInfo( String name, String value) {
             _name = name;
             _valueStr = value;
         }
     }

     // Get the top N item path list and produce chart XML
    public static StringBuffer getSearchProblemPathTopNChartItems(Collection items, 
                                                           TimeFrameAdvisor advisor,
                                                           String folder, 
                                                           String host, 
                                                           String jvmid, 
                                                           long starttime, 
                                                           long endtime, 
                                                           StringBuffer xml, 
                                                           int recent_top_items) throws Exception {

        // Calls the full version without collecting chart points.
        return ( getSearchProblemPathTopNChartItems( items, advisor, folder, host, jvmid,
                                                     starttime, endtime, xml, recent_top_items, null ) ); 
    }

    
    // Get the top N item path list and produce chart XML
    public static StringBuffer getSearchProblemPathTopNChartItems(Collection items, 
                                                           TimeFrameAdvisor advisor,
                                                           String folder, 
                                                           String host, 
                                                           String jvmid, 
                                                           long starttime, 
                                                           long endtime, 
                                                           StringBuffer xml, 
                                                           int recent_top_items,
                                                                  ArrayList callData ) throws Exception {

        // Like getSearchItemTopNChartItems, but the chart item values are per-call averages,
        // written with two decimals. The chart name here has no percentage, while the stored
        // ChartInfo name includes "@" and the rank.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        if (items == null || advisor == null || folder == null || host == null || jvmid == null || starttime <= 0 || endtime <= 0 || xml == null || recent_top_items <= 0) {
            xml.append("<!-- getSearchProblemPathTopNChartItems error items == "+(items != null)
                                                         +"  || advisor == "+(advisor != null)
                                                        +" || folder == "+folder
                                                        +" || host == "+host
                                                        +" || jvmid == "+jvmid
                                                        +" || starttime <= " +starttime
                                                        +" || endtime <= "+ endtime
                                                        +" || xml == "+(xml != null)
                                                                              +"recent_top_items="+recent_top_items
                                                                                                                  +" -->");
          return ( xml );
        }

        try {

            trace.log( TraceLevel.DEBUG,"getSearchProblemPathTopNChartItems recent_top_items = " + recent_top_items );

            con = DatabaseManager.getConnection("Analysis Agent");
            String sql = Database.SMARTUNE_METHOD_BY_CONTEXT;

            if (sql == null) {
                throw new Exception("SMARTUNE_METHOD_BY_CONTEXT == null");
            }

            stmt = con.prepareStatement(sql);
            
        
            // Loop over the top items and query their chart data
            Iterator item_it = items.iterator();
        
            // Only items that carry an invocation use up recent_top_items.
            while(item_it.hasNext() && recent_top_items > 0)
            {

                // get the items data
                AdvisorDisplay20 ad = (AdvisorDisplay20) item_it.next();
                if (ad.item == null )
                {
                    continue;
                }

                recent_top_items--;

                int index = 1;

                stmt.setString(index++, folder);
                stmt.setString(index++, host);
                stmt.setString(index++, jvmid );

                stmt.setLong(index++, starttime );
                stmt.setLong(index++, endtime );

                stmt.setLong(index++, new Long( ad.item.getContextId() ));

                rs = stmt.executeQuery();

                String name = "unknown";
                int row = 0;
            
                while(rs.next()) {
                    index = 1;
                
                    long           end     = rs.getLong(index++);
                    long           sliceID = rs.getLong(index++);
                    long           invID   = rs.getLong(index++);
                    long           count   = rs.getLong(index++);
                    long           rt      = (long)(rs.getDouble(index++) * 1000);
                    long           workrt  = (long)(rs.getDouble(index++) * 1000);
                    long           cpu     = (long)(rs.getDouble(index++) * 1000);
                    long           workcpu = (long)(rs.getDouble(index++) * 1000);
                    String cls     = rs.getString(index++);
                    String mth     = rs.getString(index++);
                    long           ctxID   = rs.getLong(index++);


                    // Have to divide by count to get any meaningful trend
                    double avgrt      = rt;
                    double avgworkrt  = workrt;
                    double avgcpu     = cpu;
                    double avgworkcpu = workcpu;

                    // Totals are divided by the call count: rt 12000 over 4 calls gives 3000. With
                    // a count of 0, the totals are kept.
                    if ( count > 0 ) {
                        avgrt      = (double)rt      / count;
                        avgworkrt  = (double)workrt  / count;
                        avgcpu     = (double)cpu     / count;
                        avgworkcpu = (double)workcpu / count;
                    } 
                    if( row == 0 ) {
                        // new chart for each top-level item.  Create name with the percentage
                        xml.append( "<chart_summary " ).append( "name=" ).append( "\"" ).append( XMLEncoder.encode( cls ) ).append( "." ).append( XMLEncoder.encode( mth ) ).append( "\" " ).append( "rank=" ).append( "\"" ).append( nf.format( ad.item_pct ) ).append( "\">\n" );
                        name = XMLEncoder.encode( cls ) + "." + XMLEncoder.encode( mth ) + "@" + nf.format( ad.item_pct );
                    }
                
                    row++;
                    // The value attribute uses the double overload, so the averaged measurement
                    // keeps its fraction.
                    xml.append( "  <chart_item " )
                        .append( "sliceID=" ).append( "\"" ).append( sliceID ).append( "\" " )
                        .append( "invID=" ).append( "\"" ).append( invID ).append( "\" " )
                        .append( "ctxID=" ).append( "\"" ).append( ctxID ).append( "\" " )
                        .append( "count=" ).append( "\"" ).append( count ).append( "\" " )
                        .append( "rt=" ).append( "\"" ).append( nf.format( avgrt ) ).append( "\" " )
                        .append( "workrt=" ).append( "\"" ).append( nf.format( avgworkrt ) ).append( "\" " )
                        .append( "cpu=" ).append( "\"" ).append( nf.format( avgcpu ) ).append( "\" " )
                        .append( "workcpu=" ).append( "\"" ).append( nf.format( avgworkcpu ) ).append( "\" " )
                        .append( "value=" ).append( "\"" ).append( getMeasurementValues( advisor.getMeasurementName(), avgrt, avgworkrt, avgcpu, avgworkcpu, count) ).append( "\" " )
                        .append( "></chart_item>\n" );
                    
                    if( callData != null ) {
                        // Collected points use the long overload with the totals, not the averages
                        // written to XML.
                        callData.add( new ChartInfo( name, end, 
                                                     getMeasurementValues(advisor.getMeasurementName(), rt, workrt, cpu, workcpu, count), count ) );
                    }
                }
            
                if( row > 0 ) {
                    xml.append("</chart_summary>\n");
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            xml.append( "<!-- error>" + e.getMessage() + "</error -->" );
            throw  e;
        }
        finally
        {
            DatabaseManager.close( rs );
            DatabaseManager.close( stmt );
            DatabaseManager.close( con );
        }
        return ( xml );
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static long getMeasurementValues(String measurement, long rt, long wrt, long cpu, long wcpu, long count) throws Exception {
        // Delegates to the double version and truncates the result.
        return ( (long) getMeasurementValues( measurement, (double) rt, (double) wrt, (double) cpu, (double) wcpu, count) );
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static double getMeasurementValues(String measurement, double rt, double wrt, double cpu, double wcpu, long count) throws Exception {

        // Chooses the input named by the measurement; the several spellings per group are
        // synonyms. Example: "WRT", "rt_work_pct" and "Response Work Time" all return wrt.
        if ( CPU_TIME.equals( measurement ) || "CPU".equals( measurement ) || "cpu_pct".equals(measurement) ) {
            return ( cpu);
        } else if ( CPU_WORK_TIME.equals( measurement ) || "WCPU".equals( measurement )  || "cpu_work_pct".equals(measurement) ) {
            return ( wcpu);
        } else if ( RESPONSE_WORK_TIME.equals( measurement ) || "WRT".equals( measurement ) || "rt_work_pct".equals(measurement) ) {
            return ( wrt);
        } else if ( RESPONSE_TIME.equals( measurement ) || "Response Times".equals( measurement )  || "RT".equals( measurement ) || "rt_pct".equals(measurement) || CALL_SUMMARY.equals(measurement) ) {
            return ( rt);
        } else if ( "Count".equals( measurement ) || "Invocation Count".equals( measurement ) ) {
            return ( count );
        } else {
            // Any other name, null included, throws.
            throw new Exception("getMeasurementValues unsupported measurement=" + measurement );
        }
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static boolean isMeasurementWorkTime( Advisor advisor ) throws Exception {
        if ( advisor.getClass().isInstance( new TimeFrameAdvisor() )) {
            return ( isMeasurementWorkTime( (TimeFrameAdvisor) advisor ) );
        } else {
            return ( false );
        }
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static boolean isMeasurementWorkTime( TimeFrameAdvisor advisor ) throws Exception {
        // Checks the advisor's current measurement name, so a null name throws.
        return ( isMeasurementWorkTime( advisor.getMeasurementName() ) );
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static boolean isMeasurementWorkTime( String measurement ) throws Exception {

        // A null name throws rather than counting as not work time.
        if( measurement == null ) {
            throw new Exception("measurement == null in isMeasurementWorkTime()" );
        }
        
        if ( CPU_WORK_TIME.equals( measurement ) || "WCPU".equals( measurement ) || "cpu_work_pct".equals(measurement)  ) {
            return( true );
        } else if ( RESPONSE_WORK_TIME.equals( measurement ) || "WRT".equals( measurement ) || "rt_work_pct".equals(measurement) ) {
            return ( true);
        } else {
            return ( false );
        }
    }

    // Get measurement from the arguments intended for pseudo polymorphism and use in graphing and charting
    public static String getMeasurementUnits(String measurement) throws Exception {

        // CPU time and response time are in "ms", the two work measures in "%", and counts in
        // "invocations"; any other name throws.
        if ( CPU_TIME.equals( measurement ) || "CPU".equals( measurement )  || "cpu_pct".equals(measurement) ) {
            return( "ms" );
        } else if ( CPU_WORK_TIME.equals( measurement ) || "WCPU".equals( measurement ) || "cpu_work_pct".equals(measurement) ) {
            return ( "%" );
        } else if ( RESPONSE_WORK_TIME.equals( measurement ) || "WRT".equals( measurement ) || "rt_work_pct".equals(measurement) ) {
            return ( "%" );
        } else if ( RESPONSE_TIME.equals( measurement ) || "Response Times".equals( measurement )  || "RT".equals( measurement ) || CALL_SUMMARY.equals(measurement) || "rt_pct".equals(measurement) ) {
            return ( "ms" );
        } else if ( "Count".equals( measurement ) || "Invocation Count".equals( measurement )  ) {
            return ( "invocations" );
        } else {
            throw new Exception("getMeasurementUnits unsupported measurement=" + measurement );
        }
    }

    // Get a method for the arguments intended for pseudo polymorphism and use in graphing and charting
    public static Object[] getMeasurementArguments(TimeFrameAdvisor advisor, String measurement, String invocationId) throws Exception {

        // 3 or 4 values, depending on if an invocation is included
        Object[] args = null;
        // A fourth slot is added only when an invocation id is given; it holds that id as an
        // Integer.
        if( invocationId != null ) {
            args = new Object[4];
        } else {
            args = new Object[3];
        }
        
        if ( CPU_TIME.equals( measurement ) || "CPU".equals( measurement ) || "cpu_pct".equals(measurement)  ) {
            // The three slots hold PerformanceTreeNode getters; for CPU time they are total CPU,
            // total CPU again and work CPU.
            args[0] = getInvocationMethod("getTotalCPUTime") ;
            args[1] = getInvocationMethod("getTotalCPUTime");
            args[2] = getInvocationMethod("getWorkCPUTime");
        } else if ( CPU_WORK_TIME.equals( measurement ) || "WCPU".equals( measurement ) || "cpu_work_pct".equals(measurement) || "total_work_cpu".equals(measurement)  ) {
            // For work measures, the second getter becomes the work getter, so the ranking uses
            // work time.
            args[0] = getInvocationMethod("getTotalCPUTime");
            args[1] = getInvocationMethod("getWorkCPUTime");
            args[2] = getInvocationMethod("getWorkCPUTime");
        } else if ( RESPONSE_WORK_TIME.equals( measurement ) || "WRT".equals( measurement ) || "rt_work_pct".equals(measurement)  || "total_work_rt".equals(measurement) ) {
            args[0] = getInvocationMethod("getTotalTime");
            args[1] = getInvocationMethod("getWorkTime");
            args[2] = getInvocationMethod("getWorkTime");
        } else if ( RESPONSE_TIME.equals( measurement ) || "Response Times".equals( measurement )  || "RT".equals( measurement ) || "rt_pct".equals(measurement) || CALL_SUMMARY.equals(measurement) ) {
            args[0] = getInvocationMethod("getTotalTime");
            args[1] = getInvocationMethod("getTotalTime");
            args[2] = getInvocationMethod("getWorkTime");
        } else {
            trace.log( TraceLevel.DEBUG,"getMeasurementArguments detected an unsupported measurement=" + measurement + ".  Defaulting to " + RESPONSE_TIME );
            // An unknown name falls back to response time. The inner call stores RESPONSE_TIME as
            // the advisor's measurement, and the unsupported name is never stored.
            return ( getMeasurementArguments(advisor, RESPONSE_TIME, invocationId) );
        }

        if( invocationId != null ) {
            // The id must be decimal text; otherwise Integer's constructor throws
            // NumberFormatException.
            args[3] = new Integer( invocationId );
        }

        // Building the arguments also changes the advisor's measurement name, which later header
        // and chart output read.
        advisor.setMeasurementName( measurement );
        
        return (args);
    }
}
