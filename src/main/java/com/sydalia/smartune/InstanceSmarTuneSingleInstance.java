/*
 * Holds the per-instance state for one check run and drives it: an InstanceData carrying the
 * identity and date window, a CollectionManager, a table of Problem objects and a PwLoadData that
 * gathers results. checkInstance sets the dates, then calls cleanInstance to reset the
 * collections, problems and result lists. It then calls loadInstProblemsAndSymptoms to build a
 * Problem per definition with symptoms and collectData to fill the collections, checks every
 * problem, and only when one was found writes the results and sets the status. Subclasses replace
 * collectData, and some replace checkInstance to add the moreThenMinInDBMS gate; the add methods
 * let outside code feed results into the same PwLoadData.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.collection.CollectionManager;
import com.sydalia.smartune.engine.Problem;
import com.sydalia.smartune.knowledgebase.ProblemDefinitionAndSettings;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtLogger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class InstanceSmarTuneSingleInstance 
{
    /**
     * Static, so every instance and subclass logs under this one name, paired with the instance ID
     * on each call.
     */
    protected static String _logger_name = "com.sydalia.smartune";
    
    /**
     * Created once per object and reused across runs; cleanInstance cleans it and initializes it
     * again with _id each time.
     */
    protected CollectionManager _collectionManager = new CollectionManager();
    /**
     * Maps problem name to Problem. It is rebuilt by loadInstProblemsAndSymptoms after
     * cleanInstance clears it, and is handed out by getProblems.
     */
    protected Hashtable _problems = new Hashtable();
    protected com.sydalia.smartune.engine.InstanceData _id;
    protected com.sydalia.smartune.engine.PwLoadData _pwl;
    protected String _instanceRunType;
    /**
     * Only ever set to true by the checkInstance methods in these classes and never set back to
     * false. problemsFound therefore reports whether any run on this object found a problem.
     */
    protected boolean _problemsFound =false;
   
	
        /**
         * The runType is stored as given and later decides what collectData accepts. In this class
         * only "all" passes; other values fail at check time, not here.
         */
        public InstanceSmarTuneSingleInstance(String instanceID, String instanceName,String technologyID, String machineName, String runType) throws com.sydalia.smartune.util.SmtException
        {
            SmtLogger.getLogger(_logger_name, instanceID,instanceName,machineName)
            .log(Level.FINE, "-1", "Creating new InstanceSmarTuneSingleInstance, instance id: %s instance name: %s(%s), run type: %s",
                new Object[] {instanceID,instanceName,machineName,runType});

            _instanceRunType = runType;
            _id = new com.sydalia.smartune.engine.InstanceData(instanceID, instanceName,technologyID,machineName);
            _pwl = new com.sydalia.smartune.engine.PwLoadData();
         }

        /**
         * Order matters: the dates go into _id before cleanInstance initializes the collection
         * manager with _id. Problems must be loaded before collectData runs, and
         * FormulaTracerWrapper is initialized before the checks and flushed after them.
         */
        public void checkInstance(int runID,String fromDate,
                                    String toDate,OutputStream ous,LoadBuilder lbb) throws com.sydalia.smartune.util.SmtException
        {
            
            Clocker.getInstance().setStartTime("instance", "check",
                             getClass().toString(), "checkInstance");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).
                    log(Level.FINE, "-1", "Start checking instance id: %s, instance name: %s. Run Type: %s, Dates: %s - %s ",
                        new Object[] {_id.getInstanceID(),_id.getInstanceKey(),_instanceRunType, fromDate, toDate});

            //set the instance id dates
            _id.setFromDate(fromDate);
            _id.setToDate(toDate);

            cleanInstance();
            loadInstProblemsAndSymptoms();
            collectData(_instanceRunType);
            com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().initilize();
            Enumeration probs = _problems.elements();
            com.sydalia.smartune.engine.Problem p = null;
            boolean found = false;
            while(probs.hasMoreElements())
            {
                // Each Problem was built over _collectionManager, so it works on the data
                // collectData just gathered.
                p = (com.sydalia.smartune.engine.Problem)probs.nextElement();
                p.checkProblem(runID);
                if(p.wasFound())
                {
                    _problemsFound = true;
                    found = true;
                }
                // Effects are cleaned right after wasFound is read, so the found state used by the
                // checks here and by getProblemsMaxRank is not cleared by this call.
                p.cleanEffects();
            }
            com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().flushData();
            // Results are written and the status is set only when at least one problem was found
            // in this run, taking status 3 and the highest rank among the found problems.
            if(found)
            { 			
                 // The whole _problems table is passed, found or not, together with the results
                 // gathered in _pwl during this run.
                 _pwl.genereatePWXML(ous,_problems,_id,lbb,_instanceRunType);
                 int maxRank = getProblemsMaxRank(_problems);

                 com.sydalia.smartune.knowledgebase.KnowledgeBaseManager.getInstance().
                 setInstanceStatus(new Integer(_id.getInstanceID()), "", 3,null,runID,null,null,maxRank);
            }

            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", "Finished checking instance id: %s, instance name: %s. Dates: %s - %s ",
                                                              new Object[] {_id.getInstanceID(),_id.getInstanceKey(),fromDate, toDate});
            Clocker.getInstance().setEndTime("instance",
                    "check", getClass().toString(),
                    "checkInstance");
        }

        /**
         * Scans _problems and keeps the highest rank among problems that were found. For example,
         * found ranks 2 and 5 plus an unfound rank 7 give 5; with nothing found the result stays
         * 0.
         */
        protected int getProblemsMaxRank(Hashtable problems)
        {
            int maxRank = 0;//hold the maximum alert level
            Enumeration ps = _problems.elements();
            Problem p = null;
            while(ps.hasMoreElements())
            {
                p = (Problem)ps.nextElement();
                if(p.wasFound() && maxRank < p.getRank())
                {
                    maxRank = p.getRank();
                }
            }
            return maxRank;
        }
            
        public String getInstanceName() 
        {
            return _id.getInstanceName();
        }
        
        public String getInstanceServerName()
        {
            return _id.getMachineName();
        }

        public String getInstanceID()
        {
            return _id.getInstanceID();
        }        
        
        /**
         * This changes the ID inside _id, which is used for logging, loading problems and the
         * minimum query, so it affects every later run.
         */
        public  void setInstanceID(String instanceID)
        {
            _id.setInstanceID(instanceID);
        }
        
        public String getFromDate()
        {
            return _id.getFromDate();
          
        }
        
        public void setFromDate(String fromDate)
        {
            _id.setFromDate(fromDate);
        }
        
        public String getToDate()
        {
            return _id.getToDate();
         
        }
        
        public void setToDate(String toDate)
        {
            _id.setToDate(toDate);
        }
        
        public CollectionManager getCollectionManager()
        {
            return _collectionManager;
        }

        public Hashtable getProblems()
        {
            return _problems;
        }

		public String getTechnologyID()
		{
			return _id.getTechnologyID();
		}
        
        public String getRunType()
        {
            return _instanceRunType;
        }
        
        /**
         * Collects every collection when the run type is "all"; any other run type is logged as
         * SEVERE and rejected with an SmtException.
         */
        public void collectData(String _instanceRunType) throws com.sydalia.smartune.util.SmtException
        {
            Clocker.getInstance().setStartTime("instance", 
                                               "collect", getClass().toString(), "collectData");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
                 new Object[] {_id.getInstanceKey(),_instanceRunType});

            // This is a case-sensitive match, so "ALL" is rejected. A null run type throws a
            // NullPointerException here.
            if (_instanceRunType.equals("all")) 
            {
               _collectionManager.collectAll();
               Clocker.getInstance().setEndTime("instance",
                   "collect", getClass().toString(), "collectData");
                return;
            }

            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.SEVERE, "5080003", null,new Object[] {SmartuneContext.getInstance().getProductCodeLogFormat(),_instanceRunType});
            throw new com.sydalia.smartune.util.SmtException("Wrong run type requested for instance" +_id.getInstanceKey()+ " Run type:" +_instanceRunType );

        }

        /**
         * Returns whatever PwLoadData.addResult returns; this class does not use or change the
         * returned value.
         */
        public String addResult(int runID,int problemID,String entityID,String resultID, String isSummery,long potentialGain,String problemName )
        {
            return _pwl.addResult(runID,problemID,entityID,resultID,isSummery,potentialGain,problemName);
        }

        public void addAnalysis(com.sydalia.smartune.engine.AnalysisData ad)
        {
            _pwl.addAnalysis(ad);
        }

        public void addAnalysis(com.sydalia.smartune.engine.DynamicAnalysisData dad)
        {
            _pwl.addAnalysis(dad);
        }

        public void addEffect(String resultID,String effectID,String avgBaseLine,String avgPerformance,
                                            String baselineDeviationPercent,                      
                                            String affectedFunctionality,String planChanged)
        {
            _pwl.addEffect(resultID,effectID,avgBaseLine,avgPerformance,baselineDeviationPercent,affectedFunctionality,planChanged);
        }
        
        /**
         * Synchronized on this object, so two threads cannot interleave the reset steps on the
         * same instance.
         */
        public synchronized void cleanInstance() throws com.sydalia.smartune.util.SmtException
        {
            Clocker.getInstance().setStartTime("instance", 
                "clean", getClass().toString(), "cleanInstance");
            // The result lists and problems are emptied before the collection manager is reset.
            // This way nothing from the last run reaches genereatePWXML or the new checks.
            _pwl.cleanLists();
            _problems.clear();
            _collectionManager.clean();
            // Initialization follows clean and receives the same _id whose dates checkInstance set
            // just before.
            _collectionManager.initialize(_id);
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINER, "-1", "instance %s was cleaned with runType %s",
                    new Object[] { _id.getInstanceID(),_instanceRunType});
            Clocker.getInstance().setEndTime("instance",
                    "clean", getClass().toString(),
                    "cleanInstance");
        }
    
        /**
         * Builds a Problem for each knowledge-base problem definition that has symptoms, over the
         * shared collection manager. It fails the whole load with an SmtException if any step
         * throws.
         */
        protected void  loadInstProblemsAndSymptoms() throws com.sydalia.smartune.util.SmtException
        {
            
            Clocker.getInstance().setStartTime("instance", 
                        "load", getClass().toString(), "loadInstProblemsAndSymptoms");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", "Start loading instance problems and problem settings. For instance: %s",
                new Object[] { _id.getInstanceKey()}); 
            Hashtable _kb_problems;
            Hashtable _kb_symptoms ;
            try
            {
                // Problems are looked up by instance ID, run type and the DB version held in _id.
                _kb_problems = _id.getProblemsForInstance(_id.getInstanceID(),_instanceRunType,_id.getDbVersion());
                _kb_symptoms = _id.getSymptomsForInstance(_id.getInstanceID());
                Enumeration probs = _kb_problems.elements();
                Problem p = null;
                ProblemDefinitionAndSettings pds = null;
                Hashtable problemSymptoms = null;
                while (probs.hasMoreElements())
                {
                    pds =(ProblemDefinitionAndSettings)probs.nextElement();
                    SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINEST, "-1", "Loading problem: %s - %s",
                            new Object[] { new Integer(pds.getProblemID()), pds.getProblemDefinition().getProblemName()});
                    // Symptoms are keyed by the Integer problem ID, while _problems is keyed by
                    // problem name.
                    problemSymptoms = (Hashtable)_kb_symptoms.get(new Integer(pds.getProblemID()));
                    // A definition with no symptoms is logged as a WARNING and skipped, so it is
                    // never checked and never written out.
                    if (problemSymptoms == null)
                    {
                        SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.WARNING, "5080004", null,new Object[] { new Integer(pds.getProblemID()),_id.getInstanceID()});
                        continue;
                    }

                    p = new Problem(_collectionManager,pds,problemSymptoms,_id.getInstanceID());
                    // Two definitions with the same problem name share one key, and the later one
                    // from the enumeration replaces the earlier.
                    _problems.put(pds.getProblemDefinition().getProblemName(),p);
                }
            }
            catch(Exception e)
            {
                SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.SEVERE, "5080005", null,new Object[] { _id.getInstanceID(),_id.getInstanceKey()},e);
                throw new com.sydalia.smartune.util.SmtException("Error occured while trying to get instance problems and settings: "+e.getMessage());
            }	
            _kb_symptoms = null;
            _kb_problems = null;
            Clocker.getInstance().setEndTime("instance",
                    "load", getClass().toString(),
                    "loadInstProblemsAndSymptoms");
        }
    
        /**
         * True once any run on this object has found a problem, not only the latest run.
         */
        public boolean problemsFound(){
            return _problemsFound;
        }        
        
        
        /**
         * Decides whether a check should run for the current date window by comparing a value from
         * a predefined query with the registry minimum. A minimum of zero or less always passes,
         * and any failure gives false.
         */
        protected boolean moreThenMinInDBMS(){
            
            boolean retVal = false;
            int minInDBMSTime = 0;
            int inDBMSTime = 0;

            // The outer try catches everything, including the SmtException rethrown by the inner
            // catch, so this method never throws.
            try{
               //get the min in db time for check            
               minInDBMSTime = com.sydalia.smartune.knowledgebase.RegistryManager.getInstance().getMinInDBMSCriteria();
               //if  minInDBMSTime == 0, no minimum
               if (minInDBMSTime > 0){
                    List list = new ArrayList();
                    // Lowercasing with Locale.ENGLISH keeps the file and query names from varying
                    // with the default locale's case rules.
                    String filename  = new String ("ps"+ SmartuneContext.getInstance().getFocalPointProductCode().toLowerCase(Locale.ENGLISH)+ "_smt_collection_predefined_queries.xml");
                    //building the query name
                    String queryName = new String ("in_"+ SmartuneContext.getInstance().getProductShortName().toLowerCase(Locale.ENGLISH)+"_for_instance_timestamp");

                    // Positions 1 to 3 bind the instance ID and the window's from and to dates, so
                    // setFromDate and setToDate must have run before this.
                    list.add(new BindVariable(1 , _id.getInstanceID(),"String"));
                    list.add(new BindVariable(2 , _id.getFromDate(),"timestamp"));
                    list.add(new BindVariable(3 , _id.getToDate(),"timestamp"));

                    QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);
                    qb.addPreDefinedRequest("271",queryName,filename,null,null,list);
                    try
                    {
                            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get system events data. Parameters are instance ID: %s, from date: %s, to date: %s",
                                    new Object[] { queryName,filename,_id.getInstanceID(),_id.getFromDate(),_id.getToDate()});
                            Document doc = qb.runRequestInFocal();
                            PwRowset pwr = new PwRowset(doc.getRootElement());
                            // An error reported by either the rowsets or the rowset is turned into
                            // an exception. The inner catch logs it and the outer catch turns it
                            // into false.
                            if( pwr.hasRowsetsError() || pwr.hasRowsetError() )
                            {
                                    SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.SEVERE, "5080042", null,new Object[] { "structure",_id.getInstanceID()});
                                    throw new com.sydalia.smartune.util.PwErrorException("Error returned from PW, for query: " +queryName+". XML is: "+pwr.toString()); 
                            }
                            Element row = pwr.getRow();
                            CollectedObject sc = new CollectedObject();
                            sc.setObjectXML(row);
                            // A missing or non-numeric VALUE makes parseInt throw, which ends in
                            // false through both catches.
                            inDBMSTime = Integer.parseInt(sc.getFieldValue("VALUE"));
                            pwr = null;
                            doc = null;
                            list = null;
                            qb = null;      
                            
                            // The comparison is strictly greater. With a minimum of 600, a value
                            // of 600 returns false and 601 returns true.
                            retVal = (inDBMSTime > minInDBMSTime);

                    }
                    catch(Exception e)
                    {
                            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.SEVERE, "5080043", null,new Object[] { queryName,_id.getInstanceID()},e);
                            throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect System Events for instance: "+_id.getInstanceID()+". Message is: "+e.getMessage());
                    }
               }
               else{
                 // A minimum of zero or a negative value disables the gate, so the check always
                 // runs.
                 retVal = true;
               }
            }
            catch(Exception e){
                // Logged only at FINER with no message arguments, so a failed lookup silently
                // skips the window at normal log levels.
                SmtLogger.getLogger(_logger_name, _id.getInstanceID())
                        .log(Level.FINER, "-1", "exception while trying to check minimum in dbms criteria for instance", new Object[]{_id.getInstanceID()});
                retVal = false;            
            }
            
            

            return retVal;

        }
      
}
