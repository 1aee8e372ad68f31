/*
 * Collects wall-clock timings for each thread and call site into one shared table, then prints
 * them and writes each one to a database through a predefined query. Callers wrap the code they
 * time in setStartTime and setEndTime, passing the same four labels to both. Nothing is recorded
 * until activate runs, and activate also fetches the run id that every stored row carries. All
 * public methods synchronize on the one shared instance, so timings from many threads go into a
 * single table.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class Clocker {

  private static Clocker _instance;
  /**
   * Maps the key thread::father::process::class::method to its TimeData; cleanClocker replaces it
   * with an empty table.
   */
  private Hashtable _timeTable;
	
	public static synchronized Clocker getInstance(){
		if(_instance == null)
			_instance = new Clocker();
		return _instance;
	}

	private boolean _active = false;
  private static String _runID;
  	
  public synchronized void setStartTime(	String fatherProcess,	String processName, String className, String methodName){
  	if(_active)  {
	  	TimeData	td;
	  	// Reusing an existing entry lets repeated timings of the same call site on the same thread
	  	// add up; a second start before the matching end replaces the start time.
	  	if(_timeTable.containsKey(Thread.currentThread().getName()+"::"+fatherProcess+"::"+processName+"::"+className+"::"+methodName)){
	  		td	=	(TimeData)_timeTable.get(Thread.currentThread().getName()+"::"+fatherProcess+"::"+processName+"::"+className+"::"+methodName);
	  	}
	  	else{
	  		td	=	this.new TimeData(fatherProcess, processName,className,methodName);
	  	}
	  	td.setStart();
	  	_timeTable.put(td.getTimeDataName(), td);
  	}
  }
  
  public synchronized void setEndTime(	String fatherProcess,	String processName, String className, String methodName){
  	if(_active){
  		// Precondition: setStartTime was called with the same four labels on this thread since the
  		// last activate, otherwise the lookup returns null.
  		TimeData	td	=	(TimeData)_timeTable.get(Thread.currentThread().getName()+"::"+fatherProcess+"::"+processName+"::"+className+"::"+methodName);
		  td.setEnd();
  		td.calcDiff();
  		td.count();
  	}
  }
  
  public synchronized void printResults(){
  	if(_active){
  		System.out.println("\nClocker results\n----------------\n");
  		Enumeration times	=		_timeTable.keys();
  		String	timeName;
  		TimeData	td;
  		while(times.hasMoreElements()){
  			timeName	=	(String)times.nextElement();
  			td	=	(TimeData)_timeTable.get(timeName);
  			System.out.println(td.getTimeDataName() + " -> "+td.getDiff()+" -> "+td.getCount());
  			td.updateDB();
  			td	=	null;
  		}
  	}
  }

  /**
   * The flag is set first because cleanClocker only works while active, and set again afterwards
   * because cleanClocker clears it.
   */
  public synchronized void activate(){
  	_active	=	true;
  	cleanClocker();
  	_active = true;
  }
  
  public synchronized void cleanClocker(){
  	if(_active){
  		_timeTable	=	new Hashtable();
  		_runID			=	null;
  		// _runID is set to null first so that getNextRunId queries a new id instead of returning
  		// the cached one.
  		_runID			=	getNextRunId();
  		_active			= false;
  	}
  }
  
  public synchronized String getNextRunId(){
  	String	runID	=	null;
  	// Only queries when no id is cached; a query error or any exception yields "-1", which then
  	// becomes the run id.
  	if(_runID == null){
  		Document		doc;
			String			queryname	= "get_next_run_id";
			String			filename	= new String("psor_smt_tests_queries.xml");
			Element holder;
  		try{
		    QueriesBuilder	qb = new QueriesBuilder("pw",true,false,false);
    		   			    
    		qb.addPreDefinedRequest("888",queryname,filename,null,null,null);
  		  doc = qb.runRequestInFocal();
  		  
      	PwRowset pwr = new PwRowset(doc.getRootElement());
      	if(pwr.hasRowsetsError()||pwr.hasRowsetError()) {
      		System.out.println("error from PW query");
      		runID	=	"-1";
      	}
      	else{
      		holder	=	pwr.getRow();
      		runID		=	holder.getChildText("NEXT_RUN_ID");
      	}
      	pwr	=	null;
      	doc	=	null;
    		qb	=	null;
  		}
  		catch(Exception e){
  			e.printStackTrace();
  			runID	=	"-1";	
  		}
  	}
		else{
			runID	=	_runID;
		}
		return runID;
  }
      
	/**
	 * Keeps the total elapsed milliseconds and a call count for one key; each setEndTime adds one
	 * end-minus-start interval.
	 */
	private class TimeData{

		private Date	_startTime,
					  		_endTime;

		private	String	_threadName;
		
		private	String	_processName,
									_className,
									_methodName,
									_fatherProcess;
		
		private long 		_diff;
		
		private	int			_counter;
		
		public TimeData(	String fatherProcess,	String processName,String className,String methodName){
			_diff			=	(long)0;
			_counter	=	0;
			_threadName		=	Thread.currentThread().getName();
			_processName	=	processName;
			_className		=	className;
			_methodName		=	methodName;
			_fatherProcess=	fatherProcess;
		}
		
		public void setStart(){
			_startTime		=	new Date();
		}
		
		public void setEnd(){
			_endTime		=	new Date();
		}
		
		public void calcDiff(){
			_diff	+=	_endTime.getTime() - _startTime.getTime();
		}
		
		public long getDiff(){
			// Converts the accumulated milliseconds to whole seconds, truncating, so 2500 ms gives
			// 2.
			return	_diff/1000;
		}
		
		public void count(){
			_counter++;
		}
		
		public int	getCount(){
			return	_counter;
		}
		
		public String getThreadName(){
			return _threadName;
		}

		public String getProcessName(){
			return _processName;
		}
		
		public String getFatherProcessName(){
			return _fatherProcess;
		}

		public String getClassName(){
			return _className;
		}
		
		public String getMethodName(){
			return _methodName;
		}
		
		/**
		 * Must match the key Clocker builds from the current thread name, or setEndTime would not
		 * find this entry.
		 */
		public String getTimeDataName(){
			return _threadName+"::"+_fatherProcess+"::"+_processName+"::"+_className+"::"+_methodName;
		}
		
		public void clean(){
			_startTime	=	null;
			_endTime		=	null;
			_diff				=	0;
			_counter		=	0;
			_threadName	=	null;
			_processName=	null;
			_className	=	null;
			_methodName	=	null;
			_fatherProcess=null;
		}
		
		public void updateDB(){
			Document		doc;
			String			queryname	= "update_perf_table";
			String			filename	= new String("psor_smt_tests_queries.xml");
			
			try{
				List	list	=	new ArrayList();
		    QueriesBuilder	qb = new QueriesBuilder("pw",true,false,false);
		    
		    list.add(new BindVariable(1,_runID,"string"));
		    list.add(new BindVariable(2,_threadName,"string"));
		    list.add(new BindVariable(3,_fatherProcess,"string"));
		    list.add(new BindVariable(4,_processName,"string"));
		    list.add(new BindVariable(5,_className,"string"));
		    list.add(new BindVariable(6,_methodName,"string"));
		    // The duration is stored in whole seconds from getDiff, so totals under one second are
		    // stored as 0.
		    list.add(new BindVariable(7,new Long(getDiff()).toString(),"integer"));
		    list.add(new BindVariable(8,new Integer(_counter).toString(),"integer"));
		    		    
      	qb.addPreDefinedRequest("888",queryname,filename,null,null,list);
      	
      	doc	=	qb.runRequestInFocal();
      	XMLManager.getInstance().printXML(doc);
      	qb	=	null;
      	doc	=	null;
			}
			catch(Exception e) {	e.printStackTrace();}
		}
	}
}
