package com.sydalia.infra.retriever.core;

import com.sydalia.infra.retriever.core.workers.Applications;
import com.sydalia.infra.retriever.core.workers.Instances;
import com.sydalia.infra.retriever.core.workers.InstancesInApplication;
import com.sydalia.infra.retriever.core.workers.WebBrowsers;
import com.sydalia.infra.retriever.core.workers.WebPlatforms;
import com.sydalia.infra.retriever.core.workers.WebUsers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Maps the mandatory "query" child of a request to a RetrieverWorker class and gives back a ready
 * instance.
 */
public class RetrieverFactory
{
	/*
	 *                      members 
	 */
	
	// indicates whether the m_table was initialized yet
	private static ClassesTable<RetrieverWorker>    m_table    = null;
	
	/*
	 *                      constants 
	 */
	
	// query always is written under this key
	public static final String QUERY			= "query";
	
	// into this table the new feature classes must register.
	public static final String APPLICATIONS         = "applications";
	/**
	 * Keys must match the "query" text in requests exactly; one key maps to one worker class.
	 */
	public static final String INSTANCES            = "instances";
	public static final String INSTANCES_IN_APPLICATION = "instances-in-application";
	public static final String WEB_BROWSERS_INSTANCE    = "web-browsers-instance";
	/**
	 * The instance and application keys share one worker class, which tells them apart by the
	 * stored query text.
	 */
	public static final String WEB_BROWSERS_APPLICATION    = "web-browsers-application";
	public static final String WEB_PLATFORMS_INSTANCE    = "web-platforms-instance";
	public static final String WEB_PLATFORMS_APPLICATION    = "web-platforms-application";
	public static final String WEB_USERS_INSTANCE    = "web-users-instance";
	public static final String WEB_USERS_APPLICATION    = "web-users-application";
	
	/*
	 *               constructor
	 */
	
	public RetrieverFactory()
	{
		// The shared table is filled only once; later constructions reuse it.
		init();
	}
	
	/*
	 *               initialize m_table
	 */
	private void init()
	{
		// already performed earlier
        if(m_table != null)
        { 
            // The table is static, so a second factory does not register the classes again.
            return;
        }
        
        // get a new inited table
        ClassesTable<RetrieverWorker> table     = new ClassesTable<RetrieverWorker>();
        
        // fill it first, so m_table is set only to a completely filled table
        fill(table);
        
        // set active table
        m_table = table;
	}
	
	/*
	 *               this is function that fill the table
	 */
	private void fill(ClassesTable<RetrieverWorker> table)
	{
		// register feature classes
		table.addClassHandler(APPLICATIONS,               Applications.class);
		table.addClassHandler(INSTANCES,                   Instances.class);
		table.addClassHandler(INSTANCES_IN_APPLICATION,    InstancesInApplication.class);
		table.addClassHandler(WEB_BROWSERS_INSTANCE, 	  WebBrowsers.class);
		// Must stay equal to the constant that WebBrowsers.isPerInstance compares against, or
		// per-application requests are handled as per-instance ones.
		table.addClassHandler(WEB_BROWSERS_APPLICATION,   WebBrowsers.class);
		table.addClassHandler(WEB_PLATFORMS_INSTANCE, 	  WebPlatforms.class);
		table.addClassHandler(WEB_PLATFORMS_APPLICATION,  WebPlatforms.class);
		table.addClassHandler(WEB_USERS_INSTANCE, 	  	  WebUsers.class);
		table.addClassHandler(WEB_USERS_APPLICATION,  	  WebUsers.class); 
	}

	/*
	 *              use this function to produce ready RetrieverWorker worker
	 */
	public RetrieverWorker produce(Element request) throws PssInternalException
	{
		// A request with no "query" child fails here, before any table lookup.
		String query			= XmlUtility.getChildTextMandatory(request, QUERY);
		// Takes the text as-is, so it must match a registered key exactly.
		RetrieverWorker worker	= m_table.getClassInstance(query,true);
		// Must be set before doWork, because isPerInstance in the web workers reads this query.
		worker.setQuery(query);
		return worker;
	}
}
