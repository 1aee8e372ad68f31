/*
 * Builds the HTML of a management console page as strings, through static methods only and a
 * private constructor. getFilterErrorStatus is the top-level path: it fills an inline page
 * template with an error block and instance data. When the add-on marker is present, it also
 * appends rows from getStaticInstancesDataAsHtmlTable and getAdditionalData. Every table row is
 * produced by the String form of addToHtmlTableRow, whose typed overloads turn a value into a
 * string first. Text taken from requests, system properties and class loaders goes through
 * escapeHtml before it is placed in a row.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ManagementResponseHelper {

	private ManagementResponseHelper() {	
	}

    /**
     * Returns three groups of rows, each under a full-width heading row: request attributes in
     * enumeration order, system properties sorted by name, and class loader details; names and
     * values are escaped first.
     */
    public static String getAdditionalData(HttpServletRequest req) 
    {
    	StringBuffer sb = new StringBuffer(4096);
    	
    	sb.append("<tr><td colSpan=2> ----- Request attributes ------------------------------------------------------------------------------- </td></tr>" + Constants.NEW_LINE_STR);

    	for (Enumeration enumer = req.getAttributeNames(); enumer.hasMoreElements();) 
    	{
    		final String attrName = enumer.nextElement().toString();

	    	final String attrVal  = req.getAttribute(attrName).toString();
				
   			addToHtmlTableRow(sb, escapeHtml(attrName), escapeHtml(attrVal));     						
    	}

    	sb.append("<tr><td colSpan=2> ----- General system properties ------------------------------------------------------------------------ </td></tr>" + Constants.NEW_LINE_STR);

    	Properties props = System.getProperties();
    	// property names are listed in sorted order
    	List keyList = Utils.list(props.propertyNames());
    	Collections.sort(keyList);
    	for (Enumeration e =  Collections.enumeration(keyList); e.hasMoreElements() ;) 
    	{
    		final String propName = e.nextElement().toString();
    		final String propValue= props.get(propName).toString();
    			
    		addToHtmlTableRow(sb, escapeHtml(propName), escapeHtml(propValue));
    	}
    	
    	
    	sb.append("<tr><td colSpan=2> ----- ClassLoaders ------------------------------------------------------------------------------------- </td></tr>");
    	
    	// Climbs getParent from the loader of J2eeInstrFilter until it returns null at the top of
    	// the chain, numbering from 0; a loader with two ancestors yields entries 0, 1 and 2.
    	ClassLoader cl = J2eeInstrFilter.class.getClassLoader();
    	
    	int i = 0;
    	
    	while (cl != null)
    	{
    		sb.append("<tr><td colSpan=2> ---- ClassLoader no. "+i+" ---- </td></tr>");
    		sb.append(Constants.NEW_LINE_STR);      		 
    		
    		appendClassloaderInfo(sb, cl);
    		
    		cl = cl.getParent();
    		i++;
    	}
    	
    	
    	// The context and system loaders get their own sections because they need not be part of
    	// the chain walked above.
    	sb.append("<tr><td colSpan=2> ---- Current Thread Context Class Loader ---- </td></tr>");
    	sb.append(Constants.NEW_LINE_STR);      		 
   		cl = Thread.currentThread().getContextClassLoader();
   		
   		appendClassloaderInfo(sb, cl);   		
   		
   		
   		sb.append("<tr><td colSpan=2> ---- System Class Loader ---- </td></tr>");
    	sb.append(Constants.NEW_LINE_STR);      		 
   		
    	cl = ClassLoader.getSystemClassLoader();
    	
    	appendClassloaderInfo(sb, cl);   		
   		
    	
    	return sb.toString();
    }
    
    /**
     * Writes two rows per loader: its escaped toString and its classpath.
     */
    private static void appendClassloaderInfo(StringBuffer sb, ClassLoader cl)
    {
		addToHtmlTableRow(sb,"To String", escapeHtml(cl.toString()));
		// Not escaped here because getClassloaderClasspath already escapes each URL path.
		addToHtmlTableRow(sb,"Classpath", ManagementResponseHelper.getClassloaderClasspath(cl)
							    );    	
		
		
    }
    /**
     * Only a URLClassLoader is listed, as the file part of each URL followed by <br/>; an empty
     * URL array gives an empty string, and any other loader type gives a fixed message.
     */
    public static String getClassloaderClasspath(ClassLoader classLoader) {
        if (classLoader instanceof URLClassLoader) {
            URL[] urls = ((URLClassLoader) classLoader).getURLs();
			StringBuffer sb = new StringBuffer();

            for (int i = 0; i < urls.length; i++) {
				// getFile keeps path and query but drops protocol and host, so file:/lib/a.jar
				// shows as /lib/a.jar.
				sb.append(escapeHtml(urls[i].getFile()));
				sb.append("<br/>");
            }
            return sb.toString();
        }
        else {
        	return ("ClassLoader not an instance of URLClassLoader");
        }
    }
	
    
    
    /**
     * Replaces the five HTML-sensitive characters with entities and copies all others, so a<b&"c"
     * becomes a&lt;b&amp;&quot;c&quot;; null passes through unchanged, and the 16 extra characters
     * of capacity leave room for a few entities.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public static String getStaticInstancesDataAsHtmlTable() 
	{
		final StringBuffer sb= new StringBuffer(1024);
	
		addToHtmlTableRow(sb, "Instrumentation Jar path", 			InstanceContext.jarPath);
		addToHtmlTableRow(sb, "J2EE Servlet API Version", 	        InstanceContext.servletApiVer);
		addToHtmlTableRow(sb, "Server Type", 						Utils.serverTypeIntToString(InstanceContext.serverType));
		addToHtmlTableRow(sb, "Instrumentation Filters in JVM", 	InstanceContext.totalFilterCount);
		addToHtmlTableRow(sb, "Initialized Instrumentation Filters in JVM", 	InstanceContext.totalinitializedFilterCount);
		
	
		return sb.toString();
	
	}
    /**
     * A null exception is shown as NA; otherwise the text from Utils.exceptionToString is used,
     * unescaped.
     */
    public static void addToHtmlTableRow(StringBuffer sb, String key, Exception value)
	{
		addToHtmlTableRow(sb, key,(value!=null)? Utils.exceptionToString(value):"NA");		
	}
	
	
	public static void addToHtmlTableRow(StringBuffer sb, String key, int value)
	{
		addToHtmlTableRow(sb, key,String.valueOf(value));		
	}
	
	public static void addToHtmlTableRow(StringBuffer sb, String key, boolean value)
	{
		addToHtmlTableRow(sb, key,String.valueOf(value));		
	}
	
	/**
	 * Appends one two-column row with the key in bold followed by a colon, then the value; neither
	 * argument is escaped here, so any escaping is up to the caller.
	 */
	public static void addToHtmlTableRow(StringBuffer sb, String key, String value)
	{
		sb.append("<tr>"); sb.append(Constants.NEW_LINE_STR);
		{
			sb.append("<td><b> "); sb.append(key); sb.append(": </b></td>");sb.append(Constants.NEW_LINE_STR);
				
			sb.append("<td> ");sb.append(value); sb.append("</td>"); sb.append(Constants.NEW_LINE_STR);
		}
		sb.append("</tr>"); sb.append(Constants.NEW_LINE_STR);
		
	}
	
	public static String fillStaticInstanceDataInString(String str)
	{  
    	str = Utils.strReplace(str,"<!-- !Server Info! -->",      		InstanceContext.serverInfo);
    	str = Utils.strReplace(str,"<!-- !Process PID! -->",      		InstanceContext.pid);
    	str = Utils.strReplace(str,"<!-- !Machine Name! -->",      	    Utils.getComputerName());
    	
    	str = Utils.strReplace(str,"<!-- !Filter Version! -->",      	"9.6.3.98 (05/13/2015)");
    	str = Utils.strReplace(str,"<!-- !Work Dir! -->",      	        InstanceContext.workingDir);
    	
    	return str;
	}
	
    /**
     * Builds the fallback page used when the filter is not initialized: ErrorDB's HTML replaces
     * the Error Str marker first, then fillStaticInstanceDataInString fills the instance markers;
     * req is read only when the add-on section is built.
     */
    public static String getFilterErrorStatus(HttpServletRequest req)
    {
    	final String errorStr = "Filter not initialized !<br/>" + 
    							  Constants.NEW_LINE_STR + 
    							  ErrorDB.toHtmlString();
    	
    	
    	String str = Utils.strReplace("<html><head><title> Precise for Web Dynamic Instrumentation Management Console </title><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache \"><META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\"></head><body><h1> Precise Dynamic Instrumentation Management Console </h1><p><p>Response for '!Calling url!':</p><p style=\"color : red \">(Using fallback management response)<br/><!-- !Error Str! --> </p><p><!-- !Filter Managment State! --></p><p><!-- !Filter Settings! --></p><form> <input type=\"button\" VALUE=\"Start\" onClick= parent.location='?action=start'> <input type=\"button\" VALUE=\"Stop\" onClick= parent.location='?action=stop'> <input type=\"button\" VALUE=\"Status\" onClick= parent.location='?action=status'></form>\t<table>\t<tr>\t\t<td><h2> Filter Status: </h2></td>\t\t<td><h2> <!-- !Filter Status! --> </h2></td>\t</tr>\t<tr>\t\t<td><b> Filter Last Status Change Time:  </b></td>\t\t<td> <!-- !Status Time! --> </td>\t</tr>\t<tr>\t\t<td><b> Process PID:  </b></td>\t\t<td> <!-- !Process PID! --> </td>\t</tr>\t<tr>\t\t<td><b> Filter Version:  </b></td>\t\t<td> <!-- !Filter Version! --> </td>\t</tr>\t<tr>\t\t<td><b> Machine Name:  </b></td>\t\t<td> <!-- !Machine Name! --> </td>\t</tr>\t<tr>\t\t<td><b> Server Info: </b></td>\t\t<td> <!-- !Server Info! --> </td>\t</tr>\t<tr>\t\t<td><b> Instance Name: </b></td>\t\t<td> <!-- !Instance Name! --> </td>\t</tr>\t<tr>\t\t<td><b> I3 Root: </b></td>\t\t<td> <!-- !I3 Root! --> </td>\t</tr>\t<tr>\t\t<td><b> Working Directory: </b></td>\t\t<td> <!-- !Work Dir! --> </td>\t</tr>\t<!-- !AddOns! -->\t</table></p><br/></body></html>",
    			"<!-- !Error Str! -->", errorStr);
    	
    	str = fillStaticInstanceDataInString(str);
		
    	// The request and system data are gathered only when the marker survived the earlier
    	// replacements, so there is a place to put them.
    	if (str.indexOf("<!-- !AddOns! -->") != -1)
	    {
        	StringBuffer sb = new StringBuffer(8192);
	    	
	    	sb.append(getStaticInstancesDataAsHtmlTable());

	    	// A failure while reading attributes or properties is logged and replaced by a short
	    	// message, so the page is still returned; none of getAdditionalData's rows appear
	    	// then, because it builds its own buffer and returns it only on success.
	    	try {

		    	sb.append(getAdditionalData(req));
			
	    	} catch (Exception e) {
	    		FilterLogger.printOut("Error while retrieving request / java system properties.", e);
	    		
	    		sb.append("Error while retrieving request / java system properties.");
	    	}
	    	
	    	str = Utils.strReplace(str,"<!-- !AddOns! -->",  		sb.toString());	    	

	    }    	
    	
    	
    	return str;
    }
}
