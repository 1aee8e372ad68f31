/*
 * Singleton factory that creates aggregator data sources by reflection from a class name and keeps
 * one cached instance per name. getAllDataSources registers the LeakSeeker source with the given
 * sink. It does so only when the "leakseeker.runtime.enabled" system property is set, and at most
 * once while the class is loaded, whichever sink is passed.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AggregatorDataSourceFactory {

    private static final Trace trace = Trace.getInstance(AggregatorDataSourceFactory.class);
    private static AggregatorDataSourceFactory factory = new AggregatorDataSourceFactory();

    /**
     * Static, so once set every later getAllDataSources call skips registration, even with a
     * different dispatcher.
     */
    private static boolean leakSeekerDataSourceAdded = false;

    public static AggregatorDataSourceFactory getInstance() {
        return factory;
    }

    /**
     * Maps class name to the created instance. Only successful creations are stored, so a name
     * that failed is loaded and instantiated again on the next call.
     */
    private Map dataSourceInstanceCache = Collections.synchronizedMap(new HashMap());


    public void getAllDataSources(AggregatorDataSink dispatcher){

        // Register the data source for the LeakSeeker only if the Java process was launched with the proper system property.
        if ( !leakSeekerDataSourceAdded && System.getProperty("leakseeker.runtime.enabled") != null ) {
            leakSeekerDataSourceAdded = true;
            trace.log(TraceLevel.INFO, "LeakSeeker: data source added");
        // The flag is already set by this point, so a LeakSeeker class that fails to load is not
        // retried. getDataSource then returns null, and that null is what gets registered.
        dispatcher.registerDataSource(getDataSource("com.sydalia.javaperf.leakseeker.LeakSeekerDataSource") );
    }
    }


    public AggregatorDataSource getDataSource(String classname) {

        Class clazz = null;
        Object obj = null;
        AggregatorDataSource retVal = null;

        //
        // check the instance cache
        //
        if((obj = dataSourceInstanceCache.get(classname)) == null) {

            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the
                // general catch below logs the error and null is returned.
                clazz = Class.forName(classname);
                obj = clazz.newInstance();

                if(obj instanceof AggregatorDataSource) {
                    retVal = (AggregatorDataSource)obj;
                    dataSourceInstanceCache.put(classname, retVal);
                }
                else {
                    trace.log(TraceLevel.ERROR, "Class \"" + classname + "\" is not an AggregatorDataSource");
                }
            }
            catch (ClassNotFoundException cnfe) {
                trace.log(TraceLevel.ERROR, "Class: \"" + classname + "\" not found: " + cnfe.toString(), cnfe);
            }
            catch (Exception e) {
                trace.log(TraceLevel.ERROR, "Error obtaining instance of class: \"" + classname + "\"" ,e);
            }
        }
        else {
            // A cache hit returns the same instance each time, so all callers share one source per
            // class name.
            retVal = (AggregatorDataSource)obj;
        }

        // Null when the class is missing, is not an AggregatorDataSource, or cannot be
        // instantiated.
        return (retVal);
    }
}
