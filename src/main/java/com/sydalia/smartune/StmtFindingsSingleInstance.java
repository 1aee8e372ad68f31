/*
 * Instance variant that checks statement findings for a time window. checkInstance stores the
 * dates on the instance, cleans it, and proceeds only if the instance exceeds the DBMS minimum. It
 * then loads problems and symptoms, collects the "Findings" data, and evaluates each problem
 * against the run ID. When any problem is found, it generates the response XML through the
 * LoadBuilder and records status 3 with the highest problem rank.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.engine.Problem;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.FormulaTracerWrapper;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.io.OutputStream;
import java.util.Enumeration;

public class StmtFindingsSingleInstance extends
		InstanceSmarTuneSingleInstance {
	
	public StmtFindingsSingleInstance(String instanceID, String instanceName,	String technologyID, String machineName, String runType) throws SmtException{
		super(instanceID, instanceName , technologyID, machineName, runType);
	}
	
	public void checkInstance(int runID, String fromDate,String toDate,OutputStream ous,LoadBuilder lbb) throws SmtException {
		Clocker.getInstance().setStartTime("instance", "check", this.getClass().toString(), "checkInstance");
		
		SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE,"-1","Start checking instance id: %s, instance name: %s. Run Type: %s, Dates: %s - %s ",new Object[]{_id.getInstanceID(),_id.getInstanceKey(),_instanceRunType,fromDate,toDate});
		
		// Dates are stored before cleanInstance and collection, so the steps below use this
		// window.
		_id.setFromDate(fromDate);
		_id.setToDate(toDate);
		cleanInstance();
	    
		// Below the minimum, nothing is loaded, collected or reported, and only the log entry is
		// written.
		if (moreThenMinInDBMS()) {
			loadInstProblemsAndSymptoms();
			collectData(_instanceRunType);
	
			// The tracer is initialised before the problems are evaluated and flushed after all of
			// them, so it spans the whole loop.
			FormulaTracerWrapper.getInstance().initilize();
			
			boolean found = false;
			for(Enumeration probs = _problems.elements();probs.hasMoreElements();) {
				Problem p = (Problem)probs.nextElement();
				p.checkProblem(runID);	
				if(p.wasFound())
					_problemsFound = found = true;
				// Effects are cleaned after each problem, whether or not it was found.
				p.cleanEffects();
			}	
			
			
			FormulaTracerWrapper.getInstance().flushData();
			// Without a found problem, no XML is generated and no status 3 is recorded, so the
			// caller sees no problems.
			if (found) {
				_pwl.genereatePWXML(ous, _problems, _id,lbb,_instanceRunType);
				int maxRank = getProblemsMaxRank(_problems);
				// Status 3 is recorded with an empty run type and null dates, carrying the run ID
				// and the highest rank among _problems.
				KnowledgeBaseManager.getInstance().setInstanceStatus(new Integer(_id.getInstanceID()),"",3,null,runID,null,null,maxRank);
			}			
		}
		else
			SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE,"-1","Instance: %s, in_oracle_time between: %s and %s was lower than the minimum (see SmarTune registry for value). Instance behavior check will not be performed for that hour.",new Object[]{_id.getInstanceKey(),fromDate,toDate});
			
		SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE,"-1","Finished checking instance id: %s, instance name: %s. Dates: %s - %s ",new Object[]{_id.getInstanceID(),_id.getInstanceKey(),fromDate,toDate});
		Clocker.getInstance().setEndTime("instance", "check", this.getClass().toString(), "checkInstance");
	}
	
	
	public void collectData(String _instanceRunType)throws SmtException {
		Clocker.getInstance().setStartTime("instance", "collect", this.getClass().toString(), "collectData");
		SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
				new Object[] {_id.getInstanceKey(), _instanceRunType});
		_collectionManager.collectByName("Findings");
	    Clocker.getInstance().setEndTime("instance", "collect", this.getClass().toString(), "collectData");
	}	

}
