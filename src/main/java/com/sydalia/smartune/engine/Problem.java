/*
 * Evaluates one knowledge-base problem against the collected data for one run and, when the
 * problem is confirmed, writes its result and analysis rows through the instance returned by
 * SmarTuneMain.getPreciseInstance(). checkProblem is the entry point. It decides whether the
 * problem is active, evaluates the problem formula over the symptoms, then loads and checks the
 * effects, computes a potential gain by problem type and saves the results. The methods share
 * state held in fields: _effects (filled lazily and keyed like the knowledge base), the
 * _symptomsFound, _effectsFound and _found flags, and _potentialGain, which the public getters
 * expose afterwards. The order matters: saveResults relies on _effectsFound set by checkEffects,
 * and prepareAnalysis uses the product code read in the constructor.
 */
package com.sydalia.smartune.engine;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.collection.CollectionManager;
import com.sydalia.smartune.effect.AffectedStatement;
import com.sydalia.smartune.effect.Effect;
import com.sydalia.smartune.effect.NoEffect;
import com.sydalia.smartune.knowledgebase.EffectDefinition;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.ProblemDefinitionAndSettings;
import com.sydalia.smartune.knowledgebase.ProblemSettings;
import com.sydalia.smartune.knowledgebase.SymptomDefinition;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.CollectedObjectVariable;
import com.sydalia.smartune.util.Formula;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SequenceManager;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class holds all the problem information needed to run it.
 * It loads all the problem's effects and go through them, as part
 * as the problem's verification process.
 */

public class Problem {

    /**
     * Static, so every Problem logs under the same logger name; the per-instance ID is supplied
     * separately on each getLogger call.
     */
    private static String _logger_name = "com.sydalia.smartune.engine";
    /**
     * Collection data shared with Formula, effects and analysis preparation; all symptom, effect
     * and analysis values are read from it.
     */
    private CollectionManager _cm; // collection data
    /**
     * Keyed by the Integer keys of the knowledge-base effect map, with a ProblemEffect as each
     * value; filled only by loadEffects and emptied by cleanEffects.
     */
    private Hashtable _effects = new Hashtable(); // effects of the problem
    private ProblemDefinitionAndSettings _problem_definition_and_settings; // problem definition
    /**
     * Set by checkSymptoms on each call and exposed by wasSymptomsFound.
     */
    private boolean _symptomsFound = false;
    /**
     * Set by checkEffects; saveResults reads it to decide whether effect results are written, so
     * checkEffects must run first.
     */
    private boolean _effectsFound = false;
    /**
     * Passed to every per-instance logger call so log lines can be grouped by instance.
     */
    private String _instanceID;
    /**
     * Unrounded value from the last calcPotentialGain; it stays 0 until that runs, and
     * getPotentialGain rounds it.
     */
    private double _potentialGain;
    /**
     * Assigned only through setRank by a caller; nothing in this class computes it.
     */
    private int _rank;
    /**
     * Becomes true only when an active problem has both symptoms and effects confirmed; a disabled
     * problem leaves it unchanged.
     */
    private boolean _found = false;
    /**
     * This initial empty table is replaced in the constructor by the caller's map.
     */
    private Hashtable _symptoms_and_settings = new Hashtable(); // symptoms data for problem
    /**
     * Read once in the constructor; it shapes the query file name, the row tag names and the
     * choice of time statistic in getPotentialGainValue.
     */
    private String _fpProductCode;


    /**
     * The constructor gets all the running data, like the collection data, problem definition, symptoms hashtable and instance id
     * @param p_cm The collection data
     * @param p_pds The problem definition and settings
     * @param p_sds The symptoms hashtable
     * @param p_instanceID The instance id
     */

    public Problem(CollectionManager p_cm, ProblemDefinitionAndSettings p_pds, Hashtable p_sds, String p_instanceID) {
        // Logged before any field is set, so p_pds must not be null here.
        SmtLogger.getLogger(_logger_name,p_instanceID).log(Level.FINE, "-1",
                "Creating new Problem instance with parameters. Instance ID: %s, problem ID: %s",
                new Object[]{p_instanceID,new Integer(p_pds.getProblemID())});
        _cm = p_cm;
        _problem_definition_and_settings = p_pds;
        _instanceID = p_instanceID;
        _symptoms_and_settings = p_sds;
	    // If the context lookup throws, the failure is logged with its code and the object is
	    // still built, leaving _fpProductCode null.
	    try {
		    _fpProductCode = SmartuneContext.getInstance().getFocalPointProductCode();
	    } catch (SmtException e) {
		    SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080115",null,null,e);
	    }


    }

    /**
     * This method checks problem's symptoms and calculates their values from the collection data
     * @return True is symptom exists, false if it doesn't
     */

    private boolean checkSymptoms(int p_runID) throws SmtException {

        // Calls between setStartTime and setEndTime are timed; if checkLogic throws, setEndTime is
        // skipped for this call.
        boolean retVal = false;
        Clocker.getInstance().setStartTime("problem","symptom",getClass().toString(), "checkSymptoms");
        String formula = _problem_definition_and_settings.getProblemDefinition().getProblemFormula();

        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                "Checking symptoms for problem: %s. Formula is: %s",
                new Object[]{new Integer(_problem_definition_and_settings.getProblemID()),
                _problem_definition_and_settings.getProblemDefinition().getProblemFormula()});

        // checkLogic evaluates the problem's logical formula using the symptom map, the collection
        // data and the run ID; the result is cached before it is returned.
        retVal = (new Formula()).checkLogic(formula,_symptoms_and_settings,_cm,p_runID);
        _symptomsFound = retVal;
        Clocker.getInstance().setEndTime("problem","symptom",getClass().toString(), "checkSymptoms");
        return retVal;
    }

    /**
     * This method checks effects of the problem, if they exist
     * @return True is effects exist (or none are defined), false if they don't
     */

    private boolean checkEffects() throws SmtException {
        boolean retVal = false;
        Clocker.getInstance().setStartTime("problem","effect",getClass().toString(), "checkEffects");
        // Has an effect only the first time, or after cleanEffects, because loadEffects skips work
        // when _effects already holds entries.
        this.loadEffects();

         SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST, "-1",
                "Checking effects for problem: %s. Problem has %s effects defined",
                new Object[]{new Integer(_problem_definition_and_settings.getProblemID()),
                new Integer(_effects.size())});

        // With no effect definitions the effects check passes, so such a problem is confirmed by
        // its symptoms alone.
        if (_effects.isEmpty())
            retVal = true;
        else {
            Enumeration effects = _effects.elements();
            // The loop does not stop at the first match, so checkEffect runs on every effect; the
            // result is true if any one succeeds. For example, results false, true, false give
            // true.
            while (effects.hasMoreElements()) {
                ProblemEffect pe = (ProblemEffect)effects.nextElement();
                if (pe.checkEffect(_cm))
                    retVal = true;
            }
        }

        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                "Problem: %s effects checked. Effects exist: %s",
                new Object[]{new Integer(_problem_definition_and_settings.getProblemID()),new Boolean(retVal).toString()});

        _effectsFound = retVal;

        Clocker.getInstance().setEndTime("problem","effect",getClass().toString(), "checkEffects");
        return retVal;
    }


    /**
     * This method checks the problems - its symptoms and then its effects. If
     * they exist (and problem is active), an entry is made into instance results, with the
     * details. The problem result ID is then used to make entries for all the effects that
     * were found, with a reference to their parent's id (problem's results id).
     */

    public void checkProblem(int p_runID) throws SmtException {
        Clocker.getInstance().setStartTime("check","problem",getClass().toString(), "checkProblem");
	    boolean active;
	    // check if problem is active (i.e. built-in), see if was disabled by the user for this run
	    Hashtable prSettings = KnowledgeBaseManager.getInstance().getProblemSettingsByThread(Thread.currentThread().getName());
	    ProblemSettings ps = null;
	    if (prSettings != null)
			ps = (ProblemSettings)prSettings.get(new Integer(_problem_definition_and_settings.getProblemID()));
		// A user setting wins in either direction; only when there is none does the definition's
		// own active flag decide. For example, a definition marked active but a setting marked
		// inactive means the problem is skipped.
		if ((ps != null) 	&& (ps.is_active()))
				active = true;
		else
			if ((ps != null) && (!ps.is_active()))
				active = false;
			else // not user defined
				active = _problem_definition_and_settings.isActive();

        if (active) {

            try {
                // The && short-circuits, so when symptoms fail the effects are neither loaded nor
                // checked, and _effectsFound keeps its previous value.
                if (this.checkSymptoms(p_runID) && this.checkEffects()) {

                    // save problem results...and effects results
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                            "Problem: %s effects and/or symptoms exist. Results will be saved",
                            new Object[]{new Integer(_problem_definition_and_settings.getProblemID())});

                    _found = true;
                    // Computed before saving because calcPotentialGain walks the effects that
                    // checkEffects just evaluated, and the gain is stored on every result row.
                    double potentialGain = this.calcPotentialGain();
                    this.saveResults(p_runID,potentialGain);
                } else {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                            "Problem: %s was NOT found (no effects nor symptoms exist)",
                            new Object[]{new Integer(_problem_definition_and_settings.getProblemID())});
                    _found = false;
                }
            } catch (Exception e) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080110",null,
                        new Object[]{(new Integer(_problem_definition_and_settings.getProblemID()).toString())},e);
                throw new SmtException("Exception occured while trying to check symptoms and effects of problem: "+
                                       _problem_definition_and_settings.getProblemID()+".");
            }
        }
        else {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                    "Problem %s (ID %s) is disabled -  problem will not be checked ",
                    new Object[]{_problem_definition_and_settings.getProblemDefinition().getProblemName(),new Integer(_problem_definition_and_settings.getProblemID())});

        }
        // Reached on both the enabled and disabled paths when no exception occurs.
        Clocker.getInstance().setEndTime("check","problem",getClass().toString(), "checkProblem");

    }

    /**
     * This method creates a problem's report
     * @return returns the report
     */

    public String getReport() {

        // Lists only effects already loaded, so before checkEffects or after cleanEffects the
        // report holds just the header.
        StringBuffer report = new StringBuffer();

        report.append("Report effects of problem "+_problem_definition_and_settings.getProblemDefinition().getProblemName()+" \n");
        report.append("------------------------------------------------------------------------------------------\n");


        // Hashtable enumeration order is unspecified, so effects may appear in any order.
        Enumeration effects = _effects.elements();
        while (effects.hasMoreElements()) {
            ProblemEffect pe = (ProblemEffect)effects.nextElement();
            report.append(pe.getReport()+"\n");
        }

        return report.toString();

    }

    /**
     * This method is used to add the problem results to the instance's data
     * It receives, for a specific run, problem ID, id of the collected object that
     * created the problem, summery flag, and potential gain.
     */

    private String storeResults(int p_runID, int p_problemID, String p_entityID, String p_isSummery, double p_potentialGain) throws SmtException {

        String resultID;
        Clocker.getInstance().setStartTime("problem","logical",getClass().toString(), "storeResults");
        // Each call consumes a new sequence number, giving every stored result row its own ID.
        resultID = this.getNextResultID();

        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                "Storing problem results for problem: %s. Run ID is: %s, result ID is: %s, entity is: %s, " +
                "is summery is: %s, potential gain is: %s",
                new Object[]{(new Integer(p_problemID)).toString(),(new Integer(p_runID)).toString(),resultID,
                p_entityID,p_isSummery,(new Double(p_potentialGain)).toString()});

        try {
            // The gain is truncated toward zero by longValue, so 12.9 is stored as 12 and -3.7 as
            // -3; p_isSummery is the string "T" or "F".
            SmarTuneMain.getPreciseInstance().addResult(p_runID,
                                                        p_problemID,
                                                        p_entityID,
                                                        resultID,
                                                        p_isSummery,
                                                        new Double(p_potentialGain).longValue(),
                                                        _problem_definition_and_settings.getProblemDefinition().getProblemName());
        } catch (Exception e) {
            // Logged with the problem and result IDs, then wrapped so the caller sees an
            // SmtException whatever the cause.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080063",
                    null,new Object[]{(new Integer(p_problemID)).toString(),resultID},e);
            throw new SmtException("Exception occured while trying to add problem "+p_problemID+" data to instance " +
                                   "results (result ID: "+resultID+").");

        }
        Clocker.getInstance().setEndTime("problem","logical",getClass().toString(), "storeResults");
        return resultID;
    }

    /**
     * This method is used to store analysis information to the instance. It uses a DynamicAnalysisData object
     * which contains the analysis ID, result ID, and fields that contain the fields in the AD tables
     * as well as their values.
     * @throws SmtException
     */

    private void storeAnalysis(DynamicAnalysisData p_dad) throws SmtException {

        Clocker.getInstance().setStartTime("problem","logical",getClass().toString(), "storeAnalysis");

        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                "Storing dynamic analysis data for result ID: %s. Analysis id is: %s, Analysis data is: %s",
                new Object[]{p_dad.getResultID(),p_dad.getAnalysisID(),p_dad.toString()});


        try {
            // Writes the analysis row that refers to a result ID already stored by storeResults.
            SmarTuneMain.getPreciseInstance().addAnalysis(p_dad);
        } catch (Exception e) {
            // Failure is logged at WARNING but still rethrown, so saveResults stops at the first
            // analysis that cannot be stored.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING,"5080064",null,
                    new Object[]{(new Integer(_problem_definition_and_settings.getProblemID())).toString(),
                                  p_dad.getResultID(),p_dad.getAnalysisID(),p_dad.toString()},e);
            throw new SmtException("Exception occured while trying to add problem analysis data to instance results. " +
                                   "Problem ID: "+_problem_definition_and_settings.getProblemID()+", result ID: "+p_dad.getResultID()+", " +
                                   "Analysis ID: "+p_dad.getAnalysisID()+". Analysis data was: "+p_dad.toString()+
                                   ". Message is: "+e.getMessage());
        }

        Clocker.getInstance().setEndTime("problem","logical",getClass().toString(), "storeAnalysis");

    }

    /**
     * Returns the next value from SequenceManager as a decimal string.
     */
    private String getNextResultID() throws SmtException {
           return String.valueOf(SequenceManager.nextResultId());
    }

    /**
     * This method is used to prepare DynamicAnalysis (AD tables) data, by getting the analysis id
     * of the analysis which is attached to the current effect, retrieving its definition from
     * PW, and then generating a DynamicAnalysisData object.
     * @return DynamicAnalysisData object
     * @throws SmtException
     */


    private DynamicAnalysisData prepareAnalysis(String p_runID, String p_resultID, Effect p_effect) throws SmtException {

        Clocker.getInstance().setStartTime("problem","logical",getClass().toString(), "prepareAnalysis");

        // Stays empty if no loaded ProblemEffect matches the effect's class.
        String analysisID = "";

        // Check if effect is noEffect. if its the case, then get the analysis id defined in the problem definition,
        // else - get the analysis id as defined for the effect, using class name of effect.

        if (!p_effect.getClass().toString().equals("class com.sydalia.smartune.effect.NoEffect")) {
            Enumeration efs = _effects.elements();
            while (efs.hasMoreElements()) {
                ProblemEffect pe = (ProblemEffect)efs.nextElement();
                // substring(6) strips the six-character "class " prefix, so "class com.a.B"
                // becomes "com.a.B", the form that getEffectClass is compared against.
                String effectClass = p_effect.getClass().toString().substring(6);

                if (pe.getEffectClass().equals(effectClass)) {
                    analysisID = pe.getEffectAnalysisID();
                    break;
                }

            }

        }
        else // No Effect - use the analysis id of the problem defintion...
            analysisID = _problem_definition_and_settings.getProblemDefinition().getAnalysisID();


        DynamicAnalysisData dad = new DynamicAnalysisData();
        String columnName = null;
        String columnValueDefinition = null;
        String columnPosition = null;

        dad.setrunID(p_runID);
        dad.setAnalysisID(analysisID);
        dad.setResultID(p_resultID);

        // get analysis definition... first perpare a bind variable list, containing analysis id value
        List list = new ArrayList();
        // Binds the analysis ID as the first query parameter, typed as a string.
        BindVariable bv = new BindVariable(1, analysisID, "String");
        list.add(bv);

        QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);
        // The query file name is built from the lower-cased product code, so a code of "AB" gives
        // "psab_smt_results_predefined_queries.xml".
        String fileName = new String("ps"+_fpProductCode.toLowerCase(Locale.ENGLISH)+"_smt_results_predefined_queries.xml");

        qb.addPreDefinedRequest("244","get_analysis_definition", fileName , null,null, list);

        try {

            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                    "Calling PW. Query: get_analysis_definition, Filename: %s to get analysis definition for " +
                    "analysis id: %s. Parameters are analysis id: %s",new Object[]{fileName,analysisID, analysisID});
            Document doc = qb.runRequestInFocal();

            PwRowset pwr = new PwRowset(doc.getRootElement());
            // Any error at rowsets or rowset level aborts the method; the PwErrorException is
            // caught by the handler below and rewrapped.
            if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080066",null,
                        new Object[]{analysisID,(new Integer(_problem_definition_and_settings.getProblemID())).toString(),p_resultID});
                throw new PwErrorException("Error returned from PW, for query: get_analysis_definition. " +
                                           "problem ID is: "+_problem_definition_and_settings.getProblemID()+", analysis " +
                                           "id is: "+analysisID+". XML is: "+ pwr.toString());

            } else {
                Iterator i = pwr.getRowIterator();
                while (i.hasNext()) {
                    Element row = (Element)i.next();
                    // Column tags are prefixed with the upper-cased product code, so for "AB" the
                    // name is read from ABAD_SM_COLUMN_NAME.
                    columnName = row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)+"AD_SM_COLUMN_NAME");
                    columnValueDefinition = row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)+"AD_SM_COLUMN_VALUE_DEF");
                    columnPosition = row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)+"AD_SM_COLUMN_POSITION");

                    CollectedObjectVariable cov = new CollectedObjectVariable(columnValueDefinition);

                    // When the value definition holds a variable, it is resolved from the effect's
                    // own collected object and substituted before the definition is evaluated.
                    if (cov.hasVariable()) {
                        // Get the value from the collected object for the column value definition....

                        String var = cov.getVariable();
                        CollectedObject co = p_effect.getCollectedObject();
                        String newVar = co.getFieldValue(var);
	                    columnValueDefinition = cov.getReplacedString(newVar);

                    }

	                // A tokened definition is evaluated as a math formula and rounded to three
	                // places through Formula.round; any other definition is taken as a key into
	                // the collection data.
	                Formula formula = new Formula();
                    if (formula.isTokened(columnValueDefinition))
	                    dad.setDynamicColumnValue(columnName,new Double(Formula.round(formula.calculateMathFormula(columnValueDefinition,_cm),3)).toString(),columnPosition);
                   else
	                    dad.setDynamicColumnValue(columnName,_cm.getCollectedValue(columnValueDefinition),columnPosition);
                }
            }
        } catch (Exception e) {
            // Every failure, including a query error or a formula error, is logged and rethrown as
            // an SmtException carrying the analysis and result IDs.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080067",null,
                    new Object[]{new Object[]{analysisID,(new Integer(_problem_definition_and_settings.getProblemID())).toString(),dad.getAnalysisID(),p_resultID}},e);
            throw new SmtException("Exception occured while trying to get analysis definition for problem: "+_problem_definition_and_settings.getProblemID()+ " for " +
                                   "analysis: "+dad.getAnalysisID()+" while working on result ID: "+p_resultID+". Message is: "+e.getMessage());
        }

        Clocker.getInstance().setEndTime("problem","logical",getClass().toString(), "prepareAnalysis");
        // Holds one dynamic column per returned definition row; if the query returns no rows it
        // has none.
        return dad;
    }


    /**
     * returns problem definition and settings
     * @return problem definition and settings
     */


    public ProblemDefinitionAndSettings getProblemDefinitionAndSettings() {
        // Returns the same object given to the constructor.
        return _problem_definition_and_settings;
    }

    /**
     * returns symptoms of problem
     * @return symptoms of problem
     */


    public Hashtable getSymptoms() {
        // Returns the caller's map itself, not a copy.
        return _symptoms_and_settings;
    }


    /**
     * returns effects of problem
     * @return effects of problem
     */


    public Hashtable getEffects() {
        // Returns the live table, so changes made by a caller affect later checks, reports and
        // saves.
        return _effects;
    }


    /**
     * loads effects of problem from the knowledgebase, if not loaded yet.
     * it uses the keys to go through all effect definitions, and loads
     * them into the _effects hashtable
     */


    private void loadEffects() throws SmtException {
        Clocker.getInstance().setStartTime("problem","physical",getClass().toString(), "loadEffects");
        // The knowledge base is consulted only while _effects is empty; for a problem with no
        // definitions it is queried again on every call.
        if (_effects.isEmpty()) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                    "Loading effects for problem: %s from the KnowledgeBase",
                    new Object[]{(new Integer(_problem_definition_and_settings.getProblemID())).toString()});


            Hashtable effects = KnowledgeBaseManager.getInstance().getProblemEffects(_problem_definition_and_settings.getProblemID());
            if (effects != null) {
                Enumeration ef = effects.keys();
                while (ef.hasMoreElements()) {
                    // Keys are reused unchanged, so _effects is keyed exactly like the
                    // knowledge-base map.
                    Integer key = ((Integer)ef.nextElement());
                    EffectDefinition ed = (EffectDefinition)effects.get(key);
                    // Each definition is wrapped in a new ProblemEffect, which later gathers the
                    // concrete effects found.
                    ProblemEffect pe = new ProblemEffect(ed);
                    _effects.put(key, pe);
                }
            }
            else {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                        "Did not find any effects definitions for problem: %s",
                        new Object[]{(new Integer(_problem_definition_and_settings.getProblemID())).toString()});

            }
        }
        Clocker.getInstance().setEndTime("problem","physical",getClass().toString(), "loadEffects");
    }


    private void saveResults(int p_runID, double p_potentialGain) throws SmtException {
        Clocker.getInstance().setStartTime("problem","logical",getClass().toString(), "saveResults");
        String isProblemLvlSummery;
        String problemResID = "0";

        // The boolean summary flag is turned into the "T"/"F" strings that storeResults passes on.
        if (_problem_definition_and_settings.getProblemDefinition().isProblemLvlSummery())
            isProblemLvlSummery = "T";
        else
            isProblemLvlSummery = "F";


        // Problem level: one result row with an empty entity ID, and its analysis taken from the
        // problem definition by passing a NoEffect.
        if (isProblemLvlSummery.equals("T")) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                    "Saving results of problem: %s. Summery level is problem level."
                    , new Object[]{(new Integer(_problem_definition_and_settings.getProblemID())).toString()});

            problemResID = this.storeResults(p_runID,_problem_definition_and_settings.getProblemID(),"",isProblemLvlSummery,p_potentialGain);

            DynamicAnalysisData dad = prepareAnalysis(new Integer(p_runID).toString(),problemResID,new NoEffect());
            this.storeAnalysis(dad);

        }
        else {
            // Entity level: no problem row is written here; each effect gets its own row in the
            // loop below, and problemResID stays "0".
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1",
                "Saving results of problem: %s. Summery level is entity level (not problem level).",
                                                                          new Object[]{(new Integer(_problem_definition_and_settings.getProblemID())).toString()});
        }

        // Go through the effects and save them as well
        if (_effectsFound) {
            // Runs only when _effectsFound is true; with no effect definitions the flag is true
            // but the loop has nothing to visit.
            Enumeration effects = _effects.elements();
            while (effects.hasMoreElements()) {
                ProblemEffect pe = (ProblemEffect)effects.nextElement();
                LinkedList ef = pe.getEffects();
                Iterator i = ef.iterator();



                while (i.hasNext()) {
                    Effect e = (Effect)i.next();
                    String effectResID;

                    // For example, three effects at problem level give one result row and one
                    // analysis row, which all three effects reference; at entity level they give
                    // three result rows and three analysis rows, one per collected object, each
                    // flagged "T".
                    if (isProblemLvlSummery.equals("T")) {
                        effectResID = problemResID; // The problem was already saved. Use this id as the parent id of effect result
                    }
                    else {
                        // generate a new result entry for this effect's collected object
                        effectResID = this.storeResults(p_runID,_problem_definition_and_settings.getProblemID(),e.getCollectedObjectId(),"T",p_potentialGain);
                        DynamicAnalysisData dad = prepareAnalysis(new Integer(p_runID).toString(),effectResID,e);
                       this.storeAnalysis(dad);

                    }
                    // Each effect stores its own details under the parent result ID chosen above.
                    e.saveResults(effectResID);
                }
            }
        }
        // done saving effects results
        Clocker.getInstance().setEndTime("problem","logical",getClass().toString(), "saveResults");
    }

    private double calcPotentialGain() throws SmtException {
         Clocker.getInstance().setStartTime("problem","logical",getClass().toString(), "calcPotentialGain");
        // The type string is matched exactly, including case; an unrecognised type logs an error
        // and throws, which aborts checkProblem.
        if (_problem_definition_and_settings.getProblemDefinition().getProblemType().equals("structure-changes")) {
            _potentialGain = 0;
        }
        else if (_problem_definition_and_settings.getProblemDefinition().getProblemType().equals("schema-changes")) {
            double inDBMSDiviation = 0;

            // Sums, over every ProblemEffect, every Effect and every affected statement, the
            // statement's total minus its baseline total. For example, 500-200 and 100-150 give
            // 300 + (-50) = 250, so negative deviations lower the gain.
            Enumeration efs = _effects.elements(); // go through effects....
            while (efs.hasMoreElements()) {
                ProblemEffect pe = (ProblemEffect)efs.nextElement();
                LinkedList ll = pe.getEffects();
                Iterator i = ll.iterator();
                while (i.hasNext()) {
                    Effect e = (Effect)i.next();
                    ArrayList al = e.getEffectsList();
                    Iterator j = al.iterator();
                    while (j.hasNext()) {
                       AffectedStatement as = (AffectedStatement)j.next();
                       inDBMSDiviation += (as.getTotalInOracle() - as.getTotalInOracleBaseline());
                    }
                }

            }

            _potentialGain = inDBMSDiviation;
        }
        else if (_problem_definition_and_settings.getProblemDefinition().getProblemType().equals("instance-behavior")) {
            // Evaluated from the lead symptom's potential gain formula; this yields 0 if that
            // evaluation fails.
            double value = getPotentialGainValue();
            _potentialGain = value;
        }
        else if (this._problem_definition_and_settings.getProblemDefinition().getProblemType().equals("statement-finding")) {
            double value = 0;
            this._potentialGain = value;
        }
        else if (this._problem_definition_and_settings.getProblemDefinition().getProblemType().equals("object-finding")) {
	            this._potentialGain = 0;
        }
        else if (this._problem_definition_and_settings.getProblemDefinition().getProblemType().equals("instance-finding")) {
            this._potentialGain = 0;
        } else {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080068",null,
                    new Object[]{new Integer(_problem_definition_and_settings.getProblemID()),_problem_definition_and_settings.getProblemDefinition().getProblemType()});
            throw new SmtException("Incompatible problem type found in problem definition, while trying to calculate potential gain. " +
                                   "Problem ID: "+_problem_definition_and_settings.getProblemID()+", type: "+_problem_definition_and_settings.getProblemDefinition().getProblemType()+".");
        }
	    Clocker.getInstance().setEndTime("problem","logical",getClass().toString(), "calcPotentialGain");
        return _potentialGain;
    }


    public double getPotentialGain() {

        // Math.round returns a long that is widened back to double, so 249.5 gives 250.0; this
        // reflects the last calcPotentialGain, or 0 if it has not run.
        return Math.round(_potentialGain);
    }

    public void setRank(int p_rank) {
        _rank = p_rank;
    }

    public int getRank() {
        return _rank;
    }
    
    public boolean wasFound() {
    	return _found;
    }

    public double getThreshold() {
        // Returns -1 when the lookup or the threshold read throws, including when no symptom
        // definition is found, so callers cannot tell a failure from a stored -1.
        double threshold = -1;
        try {
            SymptomDefinition sd = KnowledgeBaseManager.getInstance().getSymptomDefinitionByID(_problem_definition_and_settings.getProblemID(), _problem_definition_and_settings.getProblemDefinition().getLeadSymptom());
            threshold = sd.getThreshold();
        }
        catch (Exception e) {

        }
        return threshold;

    }

    public double getCalculatedValue() {
        // Evaluates the lead symptom's formula over the collection data; any exception results in
        // 0, which looks the same as a real zero.
        try {
            SymptomDefinition sd = KnowledgeBaseManager.getInstance().getSymptomDefinitionByID(_problem_definition_and_settings.getProblemID(), _problem_definition_and_settings.getProblemDefinition().getLeadSymptom());
	        return new Formula().calculateMathFormula(sd.getFormula(),_cm);

        }
        catch (Exception e) {

        }

        // If we got here, an exception occured.
        return 0;
    }

    private double getPotentialGainValue() {
        try {
            SymptomDefinition sd = KnowledgeBaseManager.getInstance().getSymptomDefinitionByID(_problem_definition_and_settings.getProblemID(), _problem_definition_and_settings.getProblemDefinition().getLeadSymptom());
            // io stays 0 for product codes other than the two handled below, which makes the
            // percentage 0.
            double pg,c,io =0;

            pg = new Formula().calculateMathFormula(sd.getPotentialGainFormula(),_cm);
	        // The time statistic used as the denominator depends on the product code; a null code
	        // throws here and falls through to the catch, returning 0.
	        if (this._fpProductCode.equalsIgnoreCase("OR"))
                io = new Formula().calculateMathFormula("(!!Statistics::NO_SUB_COLLECTION::CollectorStates::IN_ORACLE_TIME!!)",_cm);
            else
	            if (this._fpProductCode.equalsIgnoreCase("SQ"))
			        io = new Formula().calculateMathFormula("(!!Statistics::NO_SUB_COLLECTION::CollectorStates::IN_DBMS_TIME!!)",_cm);
            // Guards the division; for example pg 30 and io 120 give c = 30 * 100 / 120 = 25.
            if (io != 0)
                c = (pg*100)/io;
            else
                c = 0;

            // The percentage c is only logged; the method's result does not depend on it.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
                    "potential gain time for problem: %s is : %s, in oracle time: %s, potential gain " +
                    "percentage: %s",
                                                              new Object[]{String.valueOf(this._problem_definition_and_settings.getProblemID()),
                                                                           String.valueOf((pg)),String.valueOf(io),String.valueOf(c)});

            // Evaluates the potential gain formula again, and that value is what the method
            // returns, not pg.
            return new Formula().calculateMathFormula(sd.getPotentialGainFormula(),_cm);
        }
        catch (Exception e) {

        }

        // If we got here, an exception occured.
        return 0;
    }

    /**
     * True only if the latest checkSymptoms call confirmed the formula.
     */
    public boolean wasSymptomsFound() {
        return _symptomsFound ;
    }

    /**
     * After clearing, the next checkEffects reloads fresh ProblemEffect objects from the knowledge
     * base, and getEffects and getReport show no effects until then.
     */
    public void cleanEffects() {
        _effects.clear();
    }
}
