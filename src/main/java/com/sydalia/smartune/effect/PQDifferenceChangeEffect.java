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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>This class is used to find and present the effect of parallel execution 
 * definitions on objects that use them. </p>
 * 
 */

public class PQDifferenceChangeEffect implements com.sydalia.smartune.effect.Effect
{
	
	private static String _logger_name = "com.sydalia.smartune.effect";
	
	private String _name = "PQDifferenceChangeEffect";
	
	/* 
  	* Parameters that all checkEffects has in common 
  	*/
	private String _effect_type;
	private String _from_date;
	private String _to_date;
	private String _instance_id;
	private String _effect_param;
	private CollectedObject _plan_change;
	
	/**
	 * The report buffer is never cleared, so each call to report() appends another copy of the
	 * text to what earlier calls produced.
	 */
	private StringBuffer _report = new StringBuffer();
  	private boolean _has_negative_impact=false;
  	private ArrayList _effect_list = new ArrayList();	

	public PQDifferenceChangeEffect()
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new PQDifferenceChangeEffect instance without parameters",null);
	}
	/* Creates a new PQDifferenceChangeEffect instance
	**
	** @param String effectType The effect type
	** @param String fromDate The effect is calculated from this date
	** @param String toDate the effect is calculated up to this date
	** @param String instanceID The ID of the instance running the effect
	** @param String effectParam An (optional) effect parameter
	** @param collectedObject the collected object to check its effect 
	**
	*/
	public PQDifferenceChangeEffect(String effectType, String fromDate, String toDate, String instanceID, 
		String effectParam, CollectedObject collectedObject)	
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new PQDifferenceChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s. Affected statements list will be found later",new Object[] {effectType,fromDate,toDate,instanceID,effectParam});
	
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;			
		_effect_param = effectParam;
		_plan_change=collectedObject;	
	}
	
	
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, 
		String effectParam, CollectedObject collectedObject)
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Initializing PQDifferenceChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s. Affected statements list will be found later",new Object[] {effectType,fromDate,toDate,instanceID,effectParam});
	
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;			
		_effect_param = effectParam;
		_plan_change=collectedObject;			
	}	
		
	// This method will check the effect of parallel execution define parameters on 
	// statements that use them
	public void checkEffect() 
	throws SmtException
	{				
		// Start and end times are recorded only when the loop completes; an exception from a
		// statement check leaves the end time unset.
		Clocker.getInstance().setStartTime("check","effect",this.getClass().toString(),"checkEffect");		
		
		// The change time of the collected object, when present, overrides _from_date as the start
		// of the check window; it is also passed as the change time to each affected statement.
		String checkFromDate = _plan_change.getFieldValue("CHANGE_TIME");
				
		if (checkFromDate == null)
			checkFromDate = _from_date;
		
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Checking effects of parallel execution definitions change on statements using parallel, from date: %s. ",new Object[] {checkFromDate});
	
		// Get all statements affected for this effect
		Enumeration statements = this.getStatements();
		
		// for each statement; create a new list of effects:
		while (statements.hasMoreElements())
		{
			// A fresh AffectedStatement is built per statement ID, so each one carries its own
			// baseline and performance figures for the same window.
			AffectedStatement ast = new AffectedStatement
				( _instance_id,checkFromDate,_to_date,checkFromDate);					
			ast.setStatementID((String)statements.nextElement());

			// Calculate the statement performance affected by the change
			ast.checkStatementAffected();
							
			// Only statements whose impact is not "none" are kept; any other value, not just
			// "negative", is added to the effect list.
			if (!ast.getEffectImpactOnStmt().equals("none"))
			{
				// If there is impact, add statement performance to effect list
				_effect_list.add(ast);
				
				// One negative statement is enough to mark the whole effect as having negative
				// impact, and the flag is never reset to false within this instance.
				if (ast.getEffectImpactOnStmt().equals("negative"))
					_has_negative_impact=true;
			}
			else ast = null;
		}
		
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Finished checking effects of parallel execution change on statements running in parallel. Negative impact: %s", new Object[] {(new Boolean(_has_negative_impact)).toString()});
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
		_plan_change = schemaChange;
	}

	public String report()
	{
		
		// If no effects were found, report that there are none. Else, append the
		// report of each affected statement
		Iterator i = _effect_list.iterator();
		
		// An empty effect list, including one left empty because the statement query failed,
		// produces the "No effects" line rather than an empty report.
		if (i.hasNext())
		{
			_report.append("      Effects of parallel execution parameters changed \n");
						
			while (i.hasNext())
			{
				AffectedStatement ast = (AffectedStatement)i.next();
				String reportStr = ast.report();
				// Statements whose own report is null add nothing, but the header line is still
				// written.
				if (reportStr != null)							
					_report.append(reportStr);					
			}		
		}
		else _report.append("      - No effects for parallel execution parameters changed \n");
			
		return _report.toString();
	}	

	public ArrayList getEffectsList()
	{
		return _effect_list;
	}
	
	public String getCollectedObjectId()
	{
		// A fixed label is returned for every instance; it does not depend on the collected
		// object.
		return "Parallel execution parameter changed";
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
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST,"-1","Storing effects of change in parallel execution parameters . Result ID: %s", new Object[] {resultID});
		
		// Effects are stored in list order; the first failure to add one stops the loop, and
		// effects already added stay stored.
		Iterator k = _effect_list.iterator();	
		while (k.hasNext())
		{
			// Get all effect attributes from the affected statement
			AffectedStatement as = (AffectedStatement)k.next();
			String effectID = as.getStatementID();
			String avgBaseLine = String.valueOf(as.getAvgBaseline());
			String avgPerformance = String.valueOf(as.getAvgPerformance());
			String baselineDeviationPercent = String.valueOf(as.getBaselineDeviationPercent());
			String affectedFunctionality = as.getTopAffectedPrograms();
			String planChanged = as.getPlanChanged();
				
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
		return _plan_change;
	}
	
	/* 
	 * Returns the IDs (SHV) of the statements affected by a change in the parallel
	 * execution parameters, as found by a predefined PW query.
	 * On error an empty enumeration is returned.
	*/
	private Enumeration getStatements()
	{
		Vector stmts = new Vector();
		
		String filename = new String ("psor_smt_effect_predefined_queries.xml");
		String queryName =  new String("get_pq_dif_change_statements");
				
		Clocker.getInstance().setStartTime("effect","physical collect",this.getClass().toString(),"getStatements");
			
		List list = new ArrayList();
		// The instance ID is bound twice, at positions 1 and 4, to match the placeholders of the
		// predefined query; the window uses _from_date, not the change time used in checkEffect.
		list.add(new BindVariable(1,_instance_id, "String"));						
		list.add(new BindVariable(2, _from_date, "Timestamp"));			
		list.add(new BindVariable(3, _to_date, "Timestamp"));	
		list.add(new BindVariable(4,_instance_id, "String"));							
					
		// Run query
		QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);			
		qb.addPreDefinedRequest("603",queryName,filename,null,null,list); 

		Document doc;
		PwRowset pwr;		

		try {
			
			SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Calling PW. Query: %s, Filename: %s to find statements affected by change in parallel execution init parameter. Parameters are instance id: %s, from date: %s, to date: %s ",new Object[] {queryName,filename,_instance_id,_from_date, _to_date});
		
			doc = qb.runRequestInFocal();
	
			list = null; 
			qb = null;		

			// Convert doc to pwrowset, if an error occurred- write to log and return with error
			pwr = new PwRowset(doc.getRootElement());		
					
			// A rowset error is logged and yields an empty enumeration, so checkEffect treats it
			// as "no affected statements" instead of failing.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError())
			{
				SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080035",null,new Object[] {_instance_id});
				// Early returns skip the end-time call of the clocker.
				return stmts.elements(); // stmts is empty here
			}
			else 
			{   
				Iterator i = pwr.getRowIterator();
			    while (i.hasNext())
			    {
			    	Element row = (Element)i.next();
			    	// A row without an SHV child adds null, which is later set as the statement
			    	// ID.
			    	stmts.add(row.getChildText("SHV"));
			    }
		    }
		} 
		catch (Exception e)
		{		
			SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080036",null,new Object[] {_instance_id, e.getMessage()});
			// Rows read before the exception are discarded, so a partial result is never returned.
			stmts.clear();
			return stmts.elements();
		}				
		doc = null;		
		pwr = null;
		Clocker.getInstance().setEndTime("effect","physical collect",this.getClass().toString(),"getStatements");	
		return stmts.elements();	
	}
	
	public String getName()
	{
		return _name;
	}	
}
