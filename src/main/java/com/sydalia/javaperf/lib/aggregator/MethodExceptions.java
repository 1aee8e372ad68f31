/*
 * Keeps one record per distinct exception seen for a method, in a map keyed by each
 * ExceptionObject's hash key. Both add paths build a candidate record only to compute its key: on
 * a hit the stored record is updated and the candidate dropped, on a miss the candidate is stored.
 * One path takes raw event arguments with an event time; the other takes an existing record and is
 * what PerformanceTreeNode.addStatistics uses when merging nodes. appendIndentedString renders
 * every stored record as an <exception> XML element.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MethodExceptions implements Serializable
{
  private static final Trace trace = Trace.getInstance(MethodExceptions.class);
    
  private static final long serialVersionUID = 5011231989617974016L;
	
  // Hash Map of the exceptions, keyed by the exception hash key.
  public HashMap exceptionsMap;
  
  
  public MethodExceptions ()
  {
	  initialize();
  }

  /**
   * Clears an existing map in place rather than replacing it, so whoever holds this instance keeps
   * the same map object; allocates one only on first use.
   */
  public void initialize ()
  {
	   if (exceptionsMap != null)
		   exceptionsMap.clear();
	   else
		   exceptionsMap = new HashMap();
  }
  
  
  /**
   * Example: two events whose arguments give the same hash key, at times 100 and 250, leave one
   * entry; the second call only runs updateException(250) on the record created by the first.
   */
  public void addNewException (Object arguments, long event_time) 
  	{
	  	ExceptionObject eo = new ExceptionObject (arguments, event_time);
	 
	   	Object existingExeptionObject;
		if( (existingExeptionObject = exceptionsMap.get(eo.getExceptionHashKey()) ) != null )
		{
			ExceptionObject existingExeption = (ExceptionObject)existingExeptionObject;
			existingExeption.updateException(event_time);
		}
		else
		{
			exceptionsMap.put(eo.getExceptionHashKey(), eo);
			trace.log(TraceLevel.VERBOSE,"Got new exception!"+"Adding it to the map. Nodes number is: "+exceptionsMap.size());
		}
  	}

  /**
   * Merge path: arguments is an exception record from another node's map, so the existing entry is
   * updated with that whole record instead of a single event time.
   */
  public void addNewException (Object arguments) 
	{
	  ExceptionObject eo = new ExceptionObject (arguments);
	 
	   Object existingExeptionObject;
		if( (existingExeptionObject = exceptionsMap.get(eo.getExceptionHashKey()) ) != null )
		{
			ExceptionObject existingExeption = (ExceptionObject)existingExeptionObject;
			existingExeption.updateException(arguments);
		}
		else
		{
			exceptionsMap.put(eo.getExceptionHashKey(), eo);
			trace.log(TraceLevel.VERBOSE,"Got new exception from node merge action "+"Nodes number is: "+exceptionsMap.size());
		}
	}

  
  /**
   * Entries come out in HashMap iteration order, which has no defined sequence. Class, cause,
   * method, root level and stack frames are wrapped in CDATA so their text needs no escaping.
   */
  public void appendIndentedString (StringBuffer retVal, int indent)
  {
	Set HostKeys = exceptionsMap.keySet();
	Iterator It = HostKeys.iterator();
	trace.log(TraceLevel.VERBOSE, "exceptionsMap size is:"+exceptionsMap.size());
	while (It.hasNext() )
	{
	   Object existingExeptionObject;
	   if((existingExeptionObject = exceptionsMap.get(It.next())) != null)
	   {
		   ExceptionObject existingExeption = (ExceptionObject)existingExeptionObject;  	
			retVal.append ("<exception>");
			
			retVal.append ("<hash>");
			retVal.append (existingExeption.getExceptionHashKey());
			retVal.append ("</hash>");
			
			retVal.append ("<class><![CDATA[");
			retVal.append (existingExeption.getExceptionClass());
			retVal.append ("]]></class>");
			
			// A null message still yields a message element, just an empty one, so every exception
			// element has the same children.
			if (existingExeption.getExceptionMsg() != null)
			{
				retVal.append ("<message><![CDATA[");
				retVal.append (existingExeption.getExceptionMsg());
				retVal.append ("]]></message>");
			}
			else
			{
				retVal.append ("<message></message>");
			}
			
			retVal.append ("<cause><![CDATA[");
			retVal.append (existingExeption.getExceptionCause());
			retVal.append ("]]></cause>");
			
			retVal.append ("<method><![CDATA[");
			retVal.append (existingExeption.getExceptionMethod());
			retVal.append ("]]></method>");

			retVal.append ("<root-level><![CDATA[");
			retVal.append (existingExeption.getExceptionRootLevel());
			retVal.append ("]]></root-level>");
			
			retVal.append ("<times>");
			// One time element per recorded entry of the exception-times list, in list order.
			for (int i=0; i < existingExeption.getExceptionTimes().size(); i++)
			{
				retVal.append ("<time>");
				retVal.append (existingExeption.getExceptionTimes().get(i));
				retVal.append ("</time>");
			}
			retVal.append ("</times>");

			retVal.append ("<number>");
			retVal.append (Integer.toString(existingExeption.getExceptionsNumber()));
			retVal.append ("</number>");
			
			retVal.append ("<stack>");
			// Each stack trace element becomes its own CDATA-wrapped stack_elem, from index 0 up.
			for (int i=0; i < existingExeption.getExceptionStackTrace().length; i++)
			{
				retVal.append ("<stack_elem><![CDATA[" );
				retVal.append (existingExeption.getExceptionStackTrace()[i]);
				retVal.append ("]]></stack_elem>");
			}
			retVal.append ("</stack>");
				
			retVal.append ("</exception>");
	   }
	}
		
  }
  
}
