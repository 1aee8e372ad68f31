package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataService;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * Singleton that builds the ISurveyDataService implementation named by a bootstrap property.
 */
public class SurveyDataServiceFactory {
    // the service impl property
    protected static final String SERVICE_IMPL_PROPERTY = "com.sydalia.javaperf.ixp.serviceimpl";
    protected static final String DEFAULT_IMPL_NAME = "com.sydalia.javaperf.ixp.service.SurveyDataServiceImpl";
    static private Trace trace;
    
    // No public construction.
    protected SurveyDataServiceFactory() {
        // The static trace field is assigned here, so it is set only once the single instance
        // exists. getService relies on getInstance having created it.
        trace = Trace.getInstance(SurveyDataServiceFactory.class);
    }
    
    /**
     * Returns the instance of the factory
     * @return instance of factory - Never null
     */  
    public static SurveyDataServiceFactory getInstance() {
	    // Holder idiom: the class-loading rules create the instance lazily and thread-safely on
	    // first call.
	    return StaticInstanceHelper.theInstance;
    }
 
    /**
     * Get an implementation of ISurveyDataService
     * @return instance - may be null
     */
    public ISurveyDataService getService() {
    	ISurveyDataService service = null;
    	
    	try {
            // the context classloader of the current thread
            Thread.currentThread().getContextClassLoader();
            
	        // create new instance and cast it to ISurveyDataService
        	String className = BootstrapProperties.getInstance().getProperty(SERVICE_IMPL_PROPERTY, DEFAULT_IMPL_NAME);
        	trace.log(TraceLevel.VERBOSE, "Loading ISurveyDataService " + className);
        	// Class.forName uses this class's own loader. The context class loader fetched above
        	// is not used.
        	Class implClass = Class.forName( className );
        	trace.log(TraceLevel.VERBOSE, "Creating new instance of " + implClass);
       		// Every call creates a new instance; nothing is cached. The class needs an accessible
       		// no-argument constructor.
       		Object instance = implClass.newInstance();
       		trace.log(TraceLevel.VERBOSE, "Casting " + instance);
		    service = (ISurveyDataService) instance;
       		trace.log(TraceLevel.VERBOSE, "Initializing " + service);
		}catch(Throwable t) {
		    t.printStackTrace();
		    trace.log(TraceLevel.ERROR,"Error getting ISurveyDataService.",t);
		}
		return service;
    }
        
    static private class StaticInstanceHelper {
	    static SurveyDataServiceFactory theInstance;
	    static{ theInstance = new SurveyDataServiceFactory(); }
    }
}
