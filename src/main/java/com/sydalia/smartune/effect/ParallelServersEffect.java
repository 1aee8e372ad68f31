/*
 * Finds the statements affected by the parallel servers mechanism by running a predefined PW query
 * for one instance and date window, and keeps each returned row as an AffectedStatement. A caller
 * sets it up through the six-argument constructor, or through the no-argument constructor plus
 * initEffect or the setters, then calls checkEffect, and after that reads hasNegativeImpact and
 * getEffectsList or calls saveResults. checkEffect fills _effect_list and _has_negative_impact,
 * and saveResults reads them back, copying raw row columns into the generic effect record. The
 * collected object is only read for its owner and name fields in log messages and is handed back
 * by getCollectedObject.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>This class is used to find and present the effect of parallel servers mechanism on 
 * statements that use it.</p> 
 * 
 * 
 */

public class ParallelServersEffect implements Effect
{
	private static String _logger_name = "com.sydalia.smartune.effect";
	
	private String _name = "ParallelServers";
	
	/* 
  	* Parameters that all checkEffects has in common 
  	*/
	private String _effect_type;
	private String _from_date;
	private String _to_date;
	private String _instance_id;
	private String _effect_param;
	/**
	 * Read only for the OWNER and OBJECT_NAME fields in log lines, so it must be set before
	 * checkEffect or saveResults run, or those log calls dereference null.
	 */
	private CollectedObject _schema_change;
	
	private StringBuffer _report = new StringBuffer();
  	/**
  	 * Set to true as soon as one row comes back, and reset to false only on a rowset error; an
  	 * empty but valid result keeps the previous value.
  	 */
  	private boolean _has_negative_impact=false;
  	/**
  	 * Holds AffectedStatement objects in query row order; checkEffect appends and never clears, so
  	 * a second call adds a second copy of each row.
  	 */
  	private ArrayList _effect_list = new ArrayList();	

	/**
	 * Leaves every field null, so initEffect or the setters must run before checkEffect.
	 */
	public ParallelServersEffect()
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new ParallelServersEffect instance without parameters",null);
	}
	
	/* Creates a new ParallelServersEffect instance
	**
	** @param String effectType The effect type
	** @param String fromDate The effect is calculated from this date
	** @param String toDate the effect is calculated up to this date
	** @param String instanceID The ID of the instance running the effect
	** @param String effectParam An (optional) effect parameter
	** @param CollectedObject The collected object. Its OWNER.OBJECT_NAME is used for logging
	**
	*/
	public ParallelServersEffect(String effectType, String fromDate, String toDate, String instanceID, 
		String effectParam, CollectedObject collectedObject)	
	{
		// The collected object is dereferenced here for logging, so passing null throws
		// NullPointerException before any field is set.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new ParallelServersEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed object was: %s.%s, base object name: %s.%s",new Object[] {effectType,fromDate,toDate,instanceID,effectParam,collectedObject.getFieldValue("OWNER"),collectedObject.getFieldValue("OBJECT_NAME"),collectedObject.getFieldValue("BASE_OWNER"),collectedObject.getFieldValue("BASE_OBJECT_NAME")});
	
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;			
		_effect_param = effectParam;
		_schema_change=collectedObject;	
	}
	
	
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, 
		String effectParam, CollectedObject collectedObject)
	{
		// Like the constructor, it reads four fields of collectedObject for the log message, so
		// collectedObject must not be null.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Initializing ObjectChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed object was: %s.%s, base object (for checks) is: %s.%s",new Object[] {effectType,fromDate,toDate,instanceID,effectParam,collectedObject.getFieldValue("OWNER"),collectedObject.getFieldValue("OBJECT_NAME"),collectedObject.getFieldValue("BASE_OWNER"),collectedObject.getFieldValue("BASE_OBJECT_NAME")});
	
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;			
		_effect_param = effectParam;
		_schema_change=collectedObject;			
	}	
		
	// This method will find the statements affected by the parallel servers mechanism. 
	public void checkEffect() 
	throws SmtException
	{				
		String filename = new String ("psor_smt_effect_predefined_queries.xml");
		String queryName =  new String("get_parallel_servers_statements");
				
		Clocker.getInstance().setStartTime("check","effect",this.getClass().toString(),"checkEffect");	
		// Starts the clock for the "check"/"effect" timing; the matching end call at the bottom
		// runs only when no exception is thrown.
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Checking effects of parallel servers",new Object[0]);
		
		List list = new ArrayList();
		// Bind positions 1 to 3 are the instance id as a String and the date window as Timestamps,
		// in that order.
		list.add(new BindVariable(1,_instance_id, "String"));						
		list.add(new BindVariable(2, _from_date, "Timestamp"));			
		list.add(new BindVariable(3, _to_date, "Timestamp"));
		
		// Run query
		QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);			
		qb.addPreDefinedRequest("302",queryName,filename,null,null,list);
			
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Calling PW. Query: %s, Filename: %s to find statements affected by parallel servers. Parameters are instance id: %s, from: %s to:%s ",new Object[] {queryName,filename,_instance_id,_from_date,_to_date});
		
		Document doc = null;		
		
		try {
			// A failure to run the query stops the check with SmtException, and _effect_list and
			// _has_negative_impact keep their earlier values.
			doc = qb.runRequestInFocal();
		} 
		catch (Exception e)
		{		
			SmtLogger.getLogger(_logger_name,_instance_id).log(Level.SEVERE,"-1", "severe exception while trying to run parallel servers effect query. Parameters are instance id: %s, from: %s to:%s ",new Object[] {_instance_id,_from_date,_to_date});
			throw new SmtException ("Exception occured while trying to get all statements affected by parallel servers. Instance ID: " + _instance_id 
				+ ", from date: "+_from_date + "to date:" + _to_date + ". Message is: "+e.getMessage());			
		}				
		
		list = null; 
		qb = null;
		
		PwRowset pwr;
		
		// Convert doc to pwrowset, if an error occurred- write to log and mark no negative impact
		pwr = new PwRowset(doc.getRootElement());
		// An error flagged in either the rowsets or the rowset turns into a logged warning, not an
		// exception, and checkEffect returns normally with no new entries.
		if (pwr.hasRowsetsError() || pwr.hasRowsetError())
		{
			SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"-1", "severe exception while trying to run parallel servers effect query. Parameters are instance id: %s, from: %s to:%s ",new Object[] {_instance_id,_from_date,_to_date});
			_has_negative_impact = false;
		}
		else 
		{   
			Iterator i = pwr.getRowIterator();
		    while (i.hasNext())
		    {			    		    		  
			       	// The row that was returned from PW is kept as is in the affected
			       	// statement (SHV, IN_ORACLE, MIN_PARALLEL, MAX_PARALLEL, ...)
			       	Element row = (Element)i.next();
			    	
			    	// Each statement is built from the window dates, and the whole row is loaded
			    	// with loadFromXML instead of being measured, so no baseline comparison takes
			    	// place.
			    	AffectedStatement ast = new AffectedStatement(_instance_id, _from_date,_to_date,null);
					ast.loadFromXML(row);
					
			    	// Add this statement to the effects list						
					_effect_list.add(ast);				
					// Every returned row counts as negative impact; for example, three rows add
					// three entries and leave the flag true.
					_has_negative_impact=true;

			    }
		}
				
		doc = null;
		pwr = null;
			    
		// Dereferences _schema_change, so an effect made without a collected object fails here
		// even after the query succeeds.
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Finished checking effects of change on object: %s.%s. Negative impact: %s", new Object[] {_schema_change.getFieldValue("OWNER"),_schema_change.getFieldValue("OBJECT_NAME"), (new Boolean(_has_negative_impact)).toString()});
		Clocker.getInstance().setEndTime("check","effect",this.getClass().toString(),"checkEffect");					
	}
	
	public void setEffectType(String effectType)
	{
		_effect_type = effectType;
	}
	
	public void setFromDate(String fromDate)
	{
		_from_date = fromDate;
	}
	
	public void setToDate(String toDate)
	{
		_to_date = toDate;
	}
		
	public void setInstanceID(String instanceID)
	{
		_instance_id = instanceID;
	}

	public void setSchemaChange(CollectedObject schemaChange)
	{
		_schema_change = schemaChange;
	}

	public String report()
	{
			
		return "empty function";
	}	

	public ArrayList getEffectsList()
	{
		return _effect_list;
	}
	
	public String getCollectedObjectId()
	{
		return "parallel servers";
	}

	public boolean hasNegativeImpact()
	{
		return _has_negative_impact;
	}
	
	/*
	 * Store all effects in the instance results
	 * @param resultID Result ID
	 */
	public void saveResults(String resultID) throws SmtException
	{
		Clocker.getInstance().setStartTime("effect","logical collect",this.getClass().toString(),"saveResults");	
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST,"-1","Storing effects of change in object: %s.%s. Result ID is: %s ", new Object[] {_schema_change.getFieldValue("OWNER"),_schema_change.getFieldValue("OBJECT_NAME"),resultID});
		
		Iterator k = _effect_list.iterator();	
		while (k.hasNext())
		{
			// Get all effect attributes from the affected statement
			AffectedStatement as = (AffectedStatement)k.next();
			// Raw row columns fill the generic effect slots: SHV as the effect id, IN_ORACLE,
			// MIN_PARALLEL and MAX_PARALLEL in the baseline, performance and deviation positions,
			// and a fixed "N" for plan changed.
			String effectID = as.getXMLData("SHV");
			String avgBaseLine = as.getXMLData("IN_ORACLE");
			String avgPerformance = as.getXMLData("MIN_PARALLEL");
			String baselineDeviationPercent = as.getXMLData("MAX_PARALLEL");
			String affectedFunctionality = as.getTopAffectedPrograms();
			String planChanged = "N";
					
			// When any addEffect call fails, this logs and throws at once; effects already added
			// for earlier statements stay saved, later ones are skipped, and the end timing is not
			// recorded.
			try {
				SmarTuneMain.getPreciseInstance().addEffect(resultID,effectID, avgBaseLine, avgPerformance,baselineDeviationPercent, 
					affectedFunctionality, planChanged);
			}
			catch (Exception e) 
			{	
				SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080028",null,null, e);
				throw new SmtException("Exception occured while trying to add effect to instance results. Message is: "+e.getMessage());
			}		
		}
		Clocker.getInstance().setEndTime("effect","logical collect",this.getClass().toString(),"saveResults");
	}
	
	public CollectedObject getCollectedObject()
	{
		return _schema_change;
	}

	
	public String getName()
	{
		return _name;
	}
}
