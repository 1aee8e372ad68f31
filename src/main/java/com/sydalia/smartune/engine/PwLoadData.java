/*
 * Gathers run results, effects and analysis rows in memory, then writes them as three rowsets into
 * a LoadBuilder. Callers first fill the lists through addResult, addEffect and the two addAnalysis
 * overloads, which store every value as a positional row. genereatePWXML ranks the problems,
 * declares each rowset with column names prefixed by the product code, and copies the stored rows
 * with instance, timestamp, date-range and run-type values appended. Results of problem 108 are
 * written only for entities that no other result already covers. The lists are not emptied by
 * generation, so cleanLists has to run before the next batch.
 */
package com.sydalia.smartune.engine;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class PwLoadData {

    private static String _logger_name="com.sydalia.smartune.engine";
    
    private ArrayList _effectsList= new ArrayList();   // RESULT ID, EFFECT ID, AVG BASELINE, AVG PERFORMANCE, DEVIATION, AFFECTED FUNCTIONALITY, PLAN CHANGED
    private ArrayList _runsList= new ArrayList();
    private ArrayList _resultList= new ArrayList(); // RUN ID, PROBLEM ID, ENTITY ID, RESULT ID, IS SUMMARY, POTENTIAL GAIN, PROBLEM NAME
    private ArrayList _analysisList= new ArrayList();

    /**
     * Prefix for every rowset and column name, read once here; if the context lookup fails the
     * error is logged and the field stays unset.
     */
    private String _fpProductCode;
    
    /**
     * Rebuilt at the start of each results pass and cleared after the problem 108 pass, so it
     * carries no data between calls.
     */
    private Hashtable _foundObjects;

    public PwLoadData() {
        super();
        // Cache the FP product code
        try {
            _fpProductCode = SmartuneContext.getInstance().getFocalPointProductCode();
        } catch (SmtException e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }
    }
    
    /**
     * Declares the results, effects and analysis rowsets in that order, filling each from its list
     * before declaring the next. problems maps problem name to Problem and is used only for ranks.
     * Failures while ranking are wrapped in SmtException directly, while any later Throwable is
     * also reported into the LoadBuilder response before being rethrown.
     */
    public void genereatePWXML(OutputStream ous, Hashtable problems, InstanceData id, LoadBuilder lbb, String runType) throws SmtException {
        
        Clocker.getInstance().setStartTime("check",
                "pw load", getClass().toString(),
                "genereatePWXML");

        try {
            SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINE, "-1", "Creating result XML for PW with run results and findings.", null);

           SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINER, "-1", "Creating result XML for PW: Add results", null);

            //setting ranks
            Ranker r = new Ranker();
            // Ranks must be set here, before the rows are built, because every result row reads
            // getRank from the problem objects in the map.
            r.calculateRanks( problems);
            //clean up rank calculater
            r = null;
        }catch(Exception e) {
              SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.SEVERE, "5080112", null, new Object[] {new Integer(id.getInstanceID()).toString()}, e);
              throw new SmtException("Exception occured while preparing to generate result XML for PW, for instance: "+id.getInstanceID()+". Message is: "+e.getMessage());
        }

        try {

            // Create the RE_SM_RESULTS_D table in the LoadBuilder
            ArrayList columns = new ArrayList();
            // Locale.ENGLISH keeps the upper-casing of the prefix independent of the default
            // locale, so column names stay the same on every machine.
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_RUN_ID");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_PROBLEM_ID");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_ENTITY_ID");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_RESULT_ID");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_POTENTIAL_GAIN");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_RANK");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_IS_SUMMERY");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_PWII_INSTANCE_ID");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_TIMESTAMP");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_ANALYZE_FROM");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_ANALYZE_TO");
            columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_RUN_TYPE");
            // The column order declared here fixes the order in which each row's values must be
            // added below: twelve columns, twelve values.
            lbb.addRowset("PW_" + _fpProductCode.toUpperCase(Locale.ENGLISH) + "RE_SM_RESULTS_D", columns,false,false, true,false,false);

            // Entities already reported by non-108 results (entity ID -> result ID)
            _foundObjects = new Hashtable();
            boolean found108 = false;

           // Iterate through the results data and add rows to the ldr for each result
           Iterator it = _resultList.iterator();
           while (it.hasNext()) {
        	   ArrayList row  = (ArrayList)it.next();
	            // problem 108 results are handled separately below
        	   if (!(row.get(1).equals("108"))) {
	        	   ArrayList values = new ArrayList(); 
	               values.add(row.get(0)); // RUN ID
	               values.add(row.get(1)); // Problem ID
	               values.add(row.get(2)); // ENTITY ID
	               values.add(row.get(3)); // RESULT ID
	               // Stored rows keep IS SUMMARY at index 4 and POTENTIAL GAIN at index 5, but the
	               // rowset wants gain before rank and summary after it, hence the reordering.
	               values.add(row.get(5)); // POTENTIAL GAIN
	               //RANK
	               Problem p1 = null;
		           try {
		        	   String problemName="noName";
		        	   problemName=(row.get(6)).toString();
		        	   // Problems are looked up by problem name, not by ID. If the name is missing
		        	   // from the map, p1 is null, getRank throws, and the inner catch writes rank
		        	   // "0" so the row is still loaded.
		        	   p1 = (Problem) problems.get(row.get(6));
		        	   try {
		        		   values.add(""+p1.getRank());
		        	   }
		        	   catch (Exception e) {
		        		   SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINEST, "-1", "Exception occured while trying to get rank for problem ID %s, problem name: %s. Message: %s", new Object[] { row.get(1),problemName, e.getMessage() });
		        		   values.add("0");
		        	   }
		           }
		           catch(Exception e){
		        	   SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINEST, "-1", "Exception occured while trying to get problem name for problem with ID %s. Message: %s", new Object[] { row.get(1),e.getMessage() });
		        	   values.add("0");
		           } 
	               values.add(row.get(4)); // IS SUMMARY
	               values.add(id.getInstanceID()); // INSTANCE_ID
	               // TIME STAMP
	               values.add(PsDateFormat.parse(PsDateFormat.formatGMT(new Date().getTime())));
	               values.add(id.getFromDate()); // ANALYZE_FROM
	               values.add(id.getToDate()); //ANALYZE_TO
	               values.add(runType); //RUN TYPE
	               lbb.addRowToRowset(values);
	               // Records the entity as covered, so the second pass can skip problem 108 rows
	               // for it.
	               _foundObjects.put(row.get(2), row.get(3));
        	   }
        	   else {
        		   found108=true;
        	   }
	           SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINEST, "-1", "PW XML : Add RESULT - run ID: %s, problem ID: %s, entity id: %s, result ID: %s, is summery: %s",
	    	            new Object[] { row.get(0),row.get(1),row.get(2),row.get(3),row.get(4) });
           }

	     // Problem 108 results are added only for entities not already reported
           if (found108) {
        	   Iterator it108 = _resultList.iterator();
        	   while (it108.hasNext()) {
        		   ArrayList row108  = (ArrayList)it108.next();
        		   // Example: with results (problem 12, entity E1), (problem 108, E1) and (problem
        		   // 108, E2), the first pass writes E1 for problem 12, and this pass writes only
        		   // E2, because E1 is already in _foundObjects.
        		   if ((row108.get(1).equals("108")) &&
        	    			(!_foundObjects.containsKey(row108.get(2)))){
        	    	   ArrayList values108 = new ArrayList();
        	    	   values108.add(row108.get(0)); // RUN ID
        	    	   values108.add(row108.get(1)); // Problem ID
        	    	   values108.add(row108.get(2)); // ENTITY ID
        	    	   values108.add(row108.get(3)); // RESULT ID
        	    	   values108.add(row108.get(5)); // POTENTIAL GAIN
        			   // Unlike the first pass there is no fallback rank here; a missing problem
        			   // name throws and goes to the Throwable handler, which aborts the whole
        			   // generation.
        			   Problem p1108 = (Problem) problems.get(row108.get(6));
        			   values108.add(""+p1108.getRank()); //RANK
        	    	   values108.add(row108.get(4)); // IS SUMMARY
        	    	   values108.add(id.getInstanceID()); // INSTANCE_ID
        	    	   values108.add(PsDateFormat.parse(PsDateFormat.formatGMT(new Date().getTime()))); // TIME STAMP
        	    	   values108.add(id.getFromDate()); // ANALYZE_FROM
        	    	   values108.add(id.getToDate()); //ANALYZE_TO
        	    	   values108.add(runType); //RUN TYPE
        	    	   lbb.addRowToRowset(values108);
        	    	}
        		}
        		// Both are reset only when a 108 row was seen; otherwise _foundObjects keeps its
        		// entries until the next call replaces it.
        		found108=false;
        		_foundObjects.clear();
        	}
        SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINER, "-1", "Creating result XML for PW: Add effects", null);

       
      // Create the EF_SM_EFFECTS_D table in the LoadBuilder
      columns.clear();
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_RESULT_ID");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_EFFECTED_ID");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_AVG_BASELINE");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_AVG_PERFORMANCE");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_EXCEPTION");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_AFFECTED_FUNCTIONALITY");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_PLAN_CHANGED");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_PWII_INSTANCE_ID");
      columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_TIMESTAMP");
      lbb.addRowset("PW_" + _fpProductCode.toUpperCase(Locale.ENGLISH) + "EF_SM_EFFECTS_D", columns, false, false, true, false, false);

      // Iterate through the list of effects, and add rows to the LoadBuilder for each effect
      it = _effectsList.iterator();
      while (it.hasNext()) {
            ArrayList row  = (ArrayList)it.next(); // resultID, effectID, avgbaseline, avgperformance, deviation, affectedFunctionality, planChanged

            // Effect rows get the seven stored values plus instance ID and timestamp only; this
            // rowset declares no analyze dates or run type, matching its nine columns.
            ArrayList values = new ArrayList();
            values.add(row.get(0)); // RESULT ID
            values.add(row.get(1)); // effectedID
            values.add(row.get(2)); // avgbaseLine
            values.add(row.get(3)); // avgPerformance
            values.add(row.get(4)); // deviation
            values.add(row.get(5)); // affectedFunctionality
            values.add(row.get(6)); // planChanged
            values.add(id.getInstanceID()); // INSTANCE_ID
            values.add(PsDateFormat.parse(PsDateFormat.formatGMT(new Date().getTime()))); // TIMESTAMP

            lbb.addRowToRowset(values);

            SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINEST, "-1", "PW XML : Add EFFECT - result ID: %s, effected ID: %s, avg. baseline: %s, avg. performance: %s, deviation: %s, affected functionality: %s, plan changed: %s",
   			new Object[] { row.get(0),row.get(1),row.get(2),row.get(3),row.get(4),row.get(5),row.get(6) });
		}

		SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINER, "-1", "Creating result XML for PW: Add analysis data", null);

        // Create the ND_SM_ANALYSIS_DATA_D table in the LoadBuilder
		columns.clear();
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_SM_RUN_ID");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_SM_RESULT_ID");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_SM_ANALYSIS_ID");
        // Columns configured in the knowledge base go between the three fixed ID columns and the
        // trailing instance, timestamp, date and run-type columns.
        it = KnowledgeBaseManager.getInstance().getAnalysisDataDynamicColumns().iterator();
        while (it.hasNext()) {
        	ColumnSettings curCol = (ColumnSettings)it.next();
        	columns.add(curCol.getName());
        }
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_PWII_INSTANCE_ID");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_TIMESTAMP");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_ANALYZE_FROM");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_ANALYZE_TO");
        columns.add(_fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_SM_RUN_TYPE");
        lbb.addRowset("PW_" + _fpProductCode.toUpperCase(Locale.ENGLISH) + "ND_SM_ANALYSIS_DATA_D", columns, false, false, true, false, false);

        // Iterate through the list of analysis data, and add rows to the LoadBuilder for each analysis record
        it = _analysisList.iterator();
 		while (it.hasNext()) {
            ArrayList row  = (ArrayList)it.next();

            ArrayList values = new ArrayList(); 
            // Stored entries are copied in their stored order, so each row's positions must line
            // up with the column order built above. Every entry must be a String, or the cast
            // fails and the Throwable handler aborts generation.
            Iterator innerIter = row.iterator();
            while (innerIter.hasNext()) {
            	String value = (String)innerIter.next();
            	values.add(value);
            }
            values.add(id.getInstanceID()); // INSTANCE_ID
            values.add(PsDateFormat.parse(PsDateFormat.formatGMT(new Date().getTime()))); // TIMESTAMP
            values.add(id.getFromDate()); // ANALYZE_FROM
            values.add(id.getToDate()); //ANALYZE_TO
            values.add(runType); //RUN TYPE

            lbb.addRowToRowset(values);
   	        StringBuffer sb=new StringBuffer();
           	// The extra text is built only when FINEST logging is on. It starts at index 2 because
           	// the first two entries are passed as separate log arguments.
           	if ((SmtLogger.getLogger(_logger_name, id.getInstanceID()).isLoggerLevelEnabled(Level.FINEST))) {
           		for (int i=2; i < row.size(); i++) {
           			sb.append(row.get(i)+", ");
           		}
           	}
            SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINEST, "-1", "PW XML : Add ANALYSIS - result ID: %s, Analysis ID: %s, Analysis data: "+sb.toString(),
   			new Object[] { row.get(0),row.get(1)});
		}

		SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.FINE, "-1", "Finished Creating result XML for PW with run results and findings.", null);


	}catch(Throwable e) {
		  // Any error, including non-Exception throwables, is logged and added to the LoadBuilder
		  // response as error 27105 before being rethrown. If adding that error fails, the failure
		  // is logged and the SmtException is still thrown.
		  SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.SEVERE, "5080070", null, new Object[] {new Integer(id.getInstanceID()).toString()}, e);
		 	  try {
				   lbb.addErrorToResponse(27105, e.getMessage());
			  }catch(IOException ex) {
				     SmtLogger.getLogger(_logger_name, id.getInstanceID()).log(Level.SEVERE, "5080113", null, new Object[] {new Integer(id.getInstanceID()).toString()}, e);
			  }
		 throw new SmtException("Exception occured while trying to generate result XML for PW, for instance: "+id.getInstanceID()+". Message is: "+e.getMessage());
	}
 // Reached only when generation succeeds, so a failed call records a start time without an end.
 Clocker.getInstance().setEndTime("check", "pw load", getClass().toString(), "genereatePWXML");
}
    
    /**
     * Stores one result row with numeric IDs and gain converted to text, in the order run,
     * problem, entity, result, summary flag, gain, name. genereatePWXML relies on these positions
     * and on the name matching a key in its problems map. The result ID is returned unchanged.
     */
    public String addResult(int runID, int problemID, String entityID, String resultID, String isSummery, long potentialGain, String problemName) {

    	Clocker.getInstance().setStartTime("check", "pw load", getClass().toString(),"addResult");
    	
    	SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Add Result to results list (for future use in the PW response). Run id: %s, result ID: %s, problem ID: %s", 
    	    	new Object[] { Integer.valueOf(runID).toString(), resultID ,Integer.valueOf(problemID).toString()});
    	         	 
    	ArrayList row = new ArrayList();
    	row.add("" + runID);
    	row.add("" + problemID);
    	row.add(entityID);
    	row.add(resultID);
    	row.add(isSummery);
    	row.add("" +potentialGain);
    	row.add(problemName);
    	_resultList.add(row);

        Clocker.getInstance().setEndTime("check",
                    "pw load", getClass().toString(), "addResult");
    	
    	return resultID;
    }    
    
    /**
     * Stores twelve entries per row: result ID, analysis ID and the ten fixed columns, in that
     * order, for the analysis rowset.
     */
    public void addAnalysis(AnalysisData ad) {
    	
        Clocker.getInstance().setStartTime("check", "pw load", getClass().toString(), "addAnalysis");
    	
    	
    	SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Add Analysis data to results list (for future use in the PW response). Result ID: %s, Analysis ID: %s", 
    	    	new Object[] { ad.getResultID(), ad.getAnalysisID() });
    	         	 
    	ArrayList row = new ArrayList();
    	row.add(ad.getResultID());
    	row.add(ad.getAnalysisID());
    	row.add(ad.getColumn1());
    	row.add(ad.getColumn2());
    	row.add(ad.getColumn3());
    	row.add(ad.getColumn4());
    	row.add(ad.getColumn5());
    	row.add(ad.getColumn6());
    	row.add(ad.getColumn7());
    	row.add(ad.getColumn8());
    	row.add(ad.getColumn9());
    	row.add(ad.getColumn10());
    	_analysisList.add(row);

        Clocker.getInstance().setEndTime("check", "pw load", getClass().toString(), "addAnalysis");
    }

    /**
     * Stores run ID, result ID and analysis ID, followed by one value per dynamic column in the
     * order getDynamicColumns returns them. For the row to line up, that order has to match the
     * knowledge-base column list used when the rowset is declared.
     */
    public void addAnalysis(DynamicAnalysisData dad) {
    	
        Clocker.getInstance().setStartTime("check", "pw load", getClass().toString(), "addDynamicAnalysis");
    	SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Add dynamic Analysis data to results list (for future use in the PW response). Result ID: %s, Analysis ID: %s", 
    	    	new Object[] { dad.getResultID(), dad.getAnalysisID() });
    	         	 
    	ArrayList row = new ArrayList();
    	row.add(dad.getRunID());
    	row.add(dad.getResultID());
    	row.add(dad.getAnalysisID());
    	Iterator iter = dad.getDynamicColumns().iterator();
    	while (iter.hasNext()) {
    		ColumnSettings curCol = (ColumnSettings)iter.next();
    		row.add(curCol.getValue());
    	}

    	_analysisList.add(row);
    	
        Clocker.getInstance().setEndTime("check", "pw load", getClass().toString(), "addDynamicAnalysis");
    }

    /**
     * Stores the seven values in the exact order that the effects rowset copies them by index, so
     * changing the parameter order here means changing that copy too.
     */
    public void addEffect(String resultID, String effectID, String avgBaseLine, String avgPerformance, String baselineDeviationPercent,
			  String affectedFunctionality, String planChanged) {

    	
        Clocker.getInstance().setStartTime("check", "pw load", getClass().toString(), "addEffect");
    	
    	SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Add Effect to results list (for future use in the PW response). Result ID: %s, Effect ID: %s", 
    	    	new Object[] {resultID, effectID});
    	         	 
    	ArrayList row = new ArrayList();
    	row.add(resultID);
    	row.add(effectID);
    	row.add(avgBaseLine);
    	row.add(avgPerformance);
    	row.add(baselineDeviationPercent);
    	row.add(affectedFunctionality);
    	row.add(planChanged);
    	
    	_effectsList.add(row);

        Clocker.getInstance().setEndTime("check", "pw load", getClass().toString(), "addEffect");
    	
    }
	
    /**
     * Empties every stored list so the next batch starts fresh; genereatePWXML never clears them,
     * so without this call a later generation would write the earlier rows again.
     */
    public void cleanLists() {
		
        Clocker.getInstance().setStartTime("check",
    			"clean", getClass().toString(),
    			"cleanLists");
    	
    	_effectsList.clear();
    	_runsList.clear();
    	_resultList.clear();
        _analysisList.clear();

        Clocker.getInstance().setEndTime("check",
                "clean", getClass().toString(),
                "cleanLists");
    }
    
	

}
