/*
 * Loads a product-specific knowledge base into process-wide tables and keeps SmarTune run-control
 * records through predefined queries sent to PW. Every query is named in a file built from the
 * product code, such as "psxy_smt_knowledgebase_queries.xml" for code "XY", and is run through a
 * QueriesBuilder whose reply is checked with PwRowset. Construction, done once by getInstance,
 * fills the tables in a fixed order: data collections, then problems, symptoms, effects and
 * analysis columns, each step only after the one before succeeded. Engine threads then read the
 * definitions, store their own problem settings and thresholds keyed by thread name, and mark run
 * start, problems found and run end through setInstanceStatus.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.engine.ColumnSettings;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtKBException;
import com.sydalia.smartune.util.SmtLogger;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class KnowledgeBaseManager
{
	/**
	 * The single shared manager; it stays null until a construction succeeds.
	 */
	private static KnowledgeBaseManager _instance;

	/**
	 * True only after the most recent loadKnowledgeBaseData call completed all five loading steps.
	 */
	private static boolean _knowledge_base_loaded = false;

  /**
   * Data collections keyed by an Integer of their DC ID.
   */
  private static Hashtable _data_collections;

  /**
   * Problem definitions keyed by their problem key string.
   */
  private static Hashtable _problem_definitions;

  /**
   * Two levels: an Integer problem ID maps to a Hashtable of that problem's symptoms keyed by
   * symptom name.
   */
  private static Hashtable _symptom_definitions;

  /**
   * Two levels: an Integer problem ID maps to a Hashtable of that problem's effects keyed by an
   * Integer effect ID.
   */
  private static Hashtable _effect_definitions;

  /**
   * ColumnSettings built from the analysis-data column query, in the order the rows came back.
   */
  private static ArrayList _analysisDataDynamicColumns;

	private static String _logger_name = "com.sydalia.smartune.knowledgebase";

	/**
	 * Run ID chosen by the most recent getNextRunId call; 0 means PW returned an error and no ID
	 * was chosen.
	 */
	private int _runID;
    
	/**
	 * Per-thread problem settings, keyed by thread name; each thread must remove its own entry, as
	 * nothing else clears it.
	 */
	private static Hashtable _problem_settings;

	/**
	 * Per-thread thresholds, keyed by thread name, with the same lifetime rules as
	 * _problem_settings.
	 */
	private static Hashtable _thresholds;

	public static void main(String args[])
	{
	}

	/**
	 * Private so that instances come only from getInstance; a failed load surfaces as
	 * SmtKBException.
	 */
	private KnowledgeBaseManager() throws SmtKBException
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
       "Starting knowledgebase manager and loading KnowledgeBase data", null);

    // The static tables are created fresh here because each loader puts into them, and this must
    // happen before loadKnowledgeBaseData runs.
    _data_collections = new Hashtable();
    _problem_definitions = new Hashtable();
    _symptom_definitions = new Hashtable();
    _effect_definitions = new Hashtable();
    _problem_settings = new Hashtable();
    _thresholds = new Hashtable();
	  _analysisDataDynamicColumns = new ArrayList();
    if (!loadKnowledgeBaseData())
			throw new SmtKBException("Error occured while trying to load KnowledgeBase data");
	}

	/**
	 * Synchronized so concurrent first calls build only one manager. If the constructor throws,
	 * _instance stays null and the next call tries the whole load again.
	 */
	public synchronized static KnowledgeBaseManager getInstance() throws SmtKBException
	{
		if (_instance == null)
		{
			_instance = new KnowledgeBaseManager();
		}

		return _instance;
	}

	/**
	 * Returns true only when all five steps succeed. Each loader logs its own failure and returns
	 * false, and that false stops the chain, so no later table is filled. For example, if symptoms
	 * fail, effects and analysis columns are not queried and the result is false. Unchecked
	 * exceptions that escape a loader are logged here, and the method also returns false.
	 */
	public boolean loadKnowledgeBaseData()
	{
    boolean dcLoaded = false, pdLoaded = false,
            sdLoaded = false, efLoaded = false,adLoaded = false;

		// Reset first so that readers of the flag see false while a reload is in progress or after
		// it fails.
		_knowledge_base_loaded = false;

		Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"loadKnowledgeBaseData");

		SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
           "Loading knowledgebase data", null);
    try
    {
      dcLoaded = loadDataCollectors();
      if (dcLoaded)
      {
        pdLoaded = loadProblemsDefinition();
        if (pdLoaded)
        {
          sdLoaded = loadSymptomsDefinition();
          if (sdLoaded)
          {
            efLoaded = LoadEffectsDefinition();
            if(efLoaded)
            {
              adLoaded = loadAnalysisDataColumns();
            }
          }
        }
      }
    }
    catch(Exception rExcp)
    {
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080013", null, null, rExcp);
      _knowledge_base_loaded = false;
    }

		if (dcLoaded && pdLoaded && sdLoaded && efLoaded && adLoaded)
		{
			_knowledge_base_loaded = true;
		}
		Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"loadKnowledgeBaseData");
		return (_knowledge_base_loaded);
	}

  /**
   * Rebuilds the dynamic analysis-data column list; it is the only loader that clears its
   * collection before refilling it. The product code is read outside the inner try, so a
   * SmtException from SmartuneContext is logged by the outer catch and the result stays false.
   */
  private boolean loadAnalysisDataColumns()
  {
    Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"loadAnalysisDataColumns");

    boolean                     adLoaded = false;
    String                      queryName = new String("get_analysis_data_columns");
    String                      productCode;
    String                      fileName = null;

    try {
      productCode = SmartuneContext.getInstance().getProductCode();
      // A null product code raises NullPointerException here, which the outer catch does not
      // handle, so it reaches the catch in loadKnowledgeBaseData.
      fileName = new String("ps" + productCode.
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");
      SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
         "Loading Analysis data columns name.", null);

      try {
        QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
        qb.addPreDefinedRequest("434",
                                queryName,
                                fileName,
                                null, null, null);
        SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
           "Calling PW with query: %s, filename: " + fileName + ". No parameters", new Object[]{queryName});
        Document xmlDoc = qb.runRequestInFocal();
        PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
        // Rows are read only when neither the rowsets nor the rowset carry an error; otherwise
        // nothing is changed and false is returned.
        if ( !pwr.hasRowsetsError() && !pwr.hasRowsetError() ) {
          // Cleared only after a good reply, so a failed reload leaves the previous columns in
          // place.
          _analysisDataDynamicColumns.clear();
          Iterator i = pwr.getRowIterator();
          while ( i.hasNext()) {
            Element   row = (org.jdom.Element )i.next();
            // Child element names carry the upper-cased product code as a prefix; for code "xy"
            // the position is read from "XYAD_SM_COLUMN_POSITION".
            String    colPosition = row.getChildText(productCode.toUpperCase(Locale.ENGLISH) + "AD_SM_COLUMN_POSITION");
            String    colName = row.getChildText(productCode.toUpperCase(Locale.ENGLISH) + "AD_SM_COLUMN_NAME");
            // The position is passed as the text read from the row, and the middle argument is
            // left empty.
            ColumnSettings colSettings = new ColumnSettings(colName, "", colPosition);
            _analysisDataDynamicColumns.add(colSettings);
          }
          adLoaded = true;
        }
        else {
          SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null,
                        new Object[]{"Analysis data columns name"});
          adLoaded = false;
        }
      }
      catch(Exception rExcp) {
        SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null,
                              new Object[]{"Analysis data columns name", rExcp.getMessage()});
        adLoaded = false;
      }
    }
    catch (SmtException e)
    {
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
    }

    Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"loadAnalysisDataColumns");
    return adLoaded;
  }

  /**
   * Fills _data_collections from the data-collection query, with one DataCollection per returned
   * row.
   */
  private boolean loadDataCollectors()
  {
    Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"loadDataCollectors");

    boolean                     dcLoaded = false;
    String                      queryName = null;
    String                      fileName = null;
    queryName = new String("get_kb_data_collections");
    SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
       "Loading Data Collectors from Knowledge Base", null);

    try
    {
      QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
      fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");
      qb.addPreDefinedRequest("401",
                              queryName,
                              fileName,
                              null, null, null);
      SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: " + fileName + ". No parameters", new Object[]{queryName});
      Document xmlDoc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
      if ( !pwr.hasRowsetsError() && !pwr.hasRowsetError() )
      {
        Iterator i = pwr.getRowIterator();
        while ( i.hasNext())
        {
          Element   row = (org.jdom.Element )i.next();
          DataCollection dc = new DataCollection();
          dc.loadFromXML(row);
          // Rows with the same DC ID replace one another, so the last one returned wins. Entries
          // from an earlier load are not removed, only overwritten.
          _data_collections.put(new Integer(dc.getDcID()), dc);
        }
        dcLoaded = true;
      }
      else
      {
        SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null,
                      new Object[]{"Data Collectors definitions"});
        dcLoaded = false;
      }
    }
    catch(Exception rExcp)
    {
  	  SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null,
                            new Object[]{"Data Collectors definitions", rExcp.getMessage()});
      dcLoaded = false;
    }
    Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"loadDataCollectors");

		return dcLoaded;
	}

  /**
   * Fills _problem_definitions from the problem query, keyed by each definition's problem key.
   */
  private boolean loadProblemsDefinition()
	{
    Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"loadProblemsDefinition");

    boolean                     pdLoaded = false;
    ProblemDefinition           pd;
    String                      queryName = null;
    String                      fileName = null;

    queryName = new String("get_kb_problem_definitions");
    SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
       "Loading Problem Definitions from Knowledge Base", null);

		try
		{
  	  QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
      fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");
      qb.addPreDefinedRequest("402",
                              queryName,
                              fileName,
                              null, null, null);
      SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: " + fileName + ". No parameters", new Object[]{queryName});
      Document xmlDoc = qb.runRequestInFocal();
	    PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
      if ( !pwr.hasRowsetsError() && !pwr.hasRowsetError() )
      {
        Iterator i = pwr.getRowIterator();
        while ( i.hasNext())
        {
          Element   row = (org.jdom.Element )i.next();
          pd = new ProblemDefinition();
          pd.loadFromXML(row);
          // The same key seen twice keeps the later row. Hashtable rejects a null key, so a row
          // without a key throws, and the catch below reports the whole step as failed.
          _problem_definitions.put(pd.getProblemKey(),pd);
        }
        pdLoaded = true;
      }
      else
      {
        SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null,
                      new Object[]{"Problem Definition definitions"});
        pdLoaded = false;
      }
		}
		catch(Exception rExcp)
    {
  	  SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null,
                            new Object[]{"Problem Definition definitions", rExcp.getMessage()});
      pdLoaded = false;
    }
    Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"loadProblemsDefinition");

  	return (pdLoaded);
	}

  /**
   * Groups symptom rows by problem ID into per-problem tables keyed by symptom name.
   */
  private boolean loadSymptomsDefinition()
  {
    Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"loadSymptomsDefinition");

    boolean                     sdLoaded = false;
    Hashtable                   problemSymptoms;
    String                      queryName = null;
    String                      fileName = null;

    queryName = new String("get_kb_symptom_definitions");
    SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
       "Loading Symptom Definitions from Knowledge Base", null);

    try
    {
      QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
      fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");
      qb.addPreDefinedRequest("403",
                              queryName,
                              fileName,
                              null, null, null);
      SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: " + fileName + ". No parameters ", new Object[]{queryName});
      Document xmlDoc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
      if(!pwr.hasRowsetsError() && !pwr.hasRowsetError() )
      {
        Iterator i = pwr.getRowIterator();
        while ( i.hasNext())
        {
          Element   row = (org.jdom.Element )i.next();
          SymptomDefinition sd = new SymptomDefinition();
          sd.loadFromXML(row);
          // The inner table for a problem is created on its first symptom and reused for later
          // ones. Two symptoms with the same name under one problem keep only the later one.
          problemSymptoms = (Hashtable)_symptom_definitions.get(new Integer(sd.getProblemID()));
          if(problemSymptoms == null)
          {
            problemSymptoms = new Hashtable();
            problemSymptoms.put(sd.getSymptomName(),sd);
            _symptom_definitions.put(new Integer(sd.getProblemID()),problemSymptoms);
          }
          else
          {
            problemSymptoms.put(sd.getSymptomName(),sd);
          }
        }
        sdLoaded = true;
      }
      else
      {
        SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null,
                      new Object[]{"Symptom Definition definitions"});
        sdLoaded = false;
      }
    }
    catch(Exception rExcp)
    {
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null,
                            new Object[]{"Symptom Definition definitions", rExcp.getMessage()});
      sdLoaded = false;
    }
    Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"loadSymptomsDefinition");

    return sdLoaded;
  }

  /**
   * Groups effect rows by problem ID into per-problem tables keyed by effect ID, in the same way
   * as symptoms.
   */
  private boolean LoadEffectsDefinition()
  {
    Clocker.getInstance().setStartTime("load",
                                       "KnowledgeBaseManager",
                                       this.getClass().toString(),"LoadEffectsDefinition");

    boolean                     efLoaded = false;
    Hashtable                   problemEffects;
    String                      queryName = null;
    String                      fileName = null;

    queryName = new String("get_kb_effect_definitions");
    SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
       "Loading Effects Definitions from Knowledge Base", null);

    try
    {
      QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
      fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");
      qb.addPreDefinedRequest("404",
                              queryName,
                              fileName,
                              null, null, null);
      SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: " + fileName + ". No parameters", new Object[]{queryName});
      Document xmlDoc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
      if ( !pwr.hasRowsetsError() && !pwr.hasRowsetError() )
      {

        Iterator i = pwr.getRowIterator();
        while ( i.hasNext())
        {
          Element   row = (org.jdom.Element )i.next();
          EffectDefinition ef = new EffectDefinition();
          ef.loadFromXML(row);
          problemEffects = (Hashtable)_effect_definitions.get(new Integer(ef.getProblemID()));
          if(problemEffects == null)
          {
            problemEffects = new Hashtable();
            problemEffects.put(new Integer(ef.getEffectID()),ef);
            _effect_definitions.put(new Integer(ef.getProblemID()),problemEffects);
          }
          else // problem hashtable exists: just add the new effect.
          {
            problemEffects.put(new Integer(ef.getEffectID()),ef);
          }
        }
        efLoaded = true;
      }
      else // PW returned error.
      {
        SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null,
                      new Object[]{"Effect Definition definitions"});
        efLoaded = false;
      }
    }
    catch(Exception rExcp) // Can't load effects.
    {
  	  SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null,
                            new Object[]{"Effect Definition definitions", rExcp.getMessage()});
      efLoaded = false;
    }

    Clocker.getInstance().setEndTime("load",
                                     "KnowledgeBaseManager",
                                     this.getClass().toString(),"LoadEffectsDefinition");

    return efLoaded;
  }

	/**
	 * Returns the live shared table, not a copy, so changes made by callers are seen by every
	 * user.
	 */
	public Hashtable getDataCollection()
	{
		return _data_collections;
	}

  public DataCollection getDataCollectionByID(int dcID)
	{
		return (DataCollection) _data_collections.get(new Integer(dcID));
	}

  /**
   * Finds a symptom by numeric ID by scanning the symptoms of one problem, because the inner table
   * is keyed by name. An unknown problem gives an empty enumeration, so the result is null. The
   * loop stops at the first match, and Hashtable order decides which one that is if IDs repeat.
   * Both return paths close the timing interval.
   */
  public SymptomDefinition getSymptomDefinitionByID(int problemID, int SymptomID)
  {
     SymptomDefinition retSymptom;
     boolean found = false;

     Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "logical load",
                                       this.getClass().toString(),
                                       "getSymptomDefinitionByID");

     Hashtable problemSymptoms = (Hashtable)_symptom_definitions.get(new Integer(problemID));

      Enumeration symptoms = (problemSymptoms == null) ? new Hashtable().elements() : problemSymptoms.elements();
      // Without this reset, a miss after a full scan would still hold the last element visited;
      // the found flag is what decides the result.
      retSymptom = null;
      while(symptoms.hasMoreElements() && !found)
      {
        retSymptom = (SymptomDefinition)symptoms.nextElement();
        if(SymptomID == retSymptom.getSymptomID())
        {
          found = true;
        }
     }

    if(found)
    {
     Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                     "logical load",
                                     this.getClass().toString(),
                                     "getSymptomDefinitionByID");
      return retSymptom;
    }

    Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                     "logical load",
                                     this.getClass().toString(),
                                     "getSymptomDefinitionByID");

    return null;
  }

  /**
   * Returns the live name-keyed symptom table for the problem, or null if the problem has none.
   */
  public Hashtable getProblemSymptoms(int problemID)
  {
    return (Hashtable)_symptom_definitions.get(new Integer(problemID));
  }

	/**
	 * Returns null for an unknown key. Hashtable throws NullPointerException for a null key.
	 */
	public ProblemDefinition getProblemDefinitionByKey(String problemKey)
	{
    ProblemDefinition pd;

    if (_problem_definitions.containsKey(problemKey))
    {
      pd = (ProblemDefinition) _problem_definitions.get(problemKey);
    }
  	else
    {
      pd = null;
    }
  	return pd;
	}

	/**
	 * Returns the live effect-ID-keyed table for the problem, or null if none was loaded.
	 */
	public Hashtable getProblemEffects(int problemID)
	{
		return (Hashtable)_effect_definitions.get(new Integer(problemID));
	}

  /**
   * Dispatches on operation: 1 picks a new run ID and inserts a START record, 2 marks run runID
   * FINISHED, and 3 stores maxRank on run runID. Any other value is logged and gives false.
   * Synchronized on the manager, so allocating an ID and inserting its record cannot interleave
   * with another call here, and _runID then holds the ID for getRunID.
   */
  public synchronized boolean setInstanceStatus( int instanceNum,
                                                 String runType,
                                                 int operation,
                                                 Timestamp start,
                                                 int runID,
                                                 Timestamp from,
                                                 Timestamp to,
                                                 int maxRank ) throws SmtException
  {

    Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "logical load",
                                       this.getClass().toString(), "setInstanceStatus");

    boolean statusSet = false;
    String  instanceNumStr = new Integer(instanceNum).toString();

    switch(operation)
    {
      case 1: // Start
        // Sets _runID as a side effect; the returned status relies on that field rather than on a
        // return value.
        getNextRunId(instanceNum);
        // 0 means PW reported an error while reading the maximum ID, so no START record is written
        // and the call returns false.
        if(_runID != 0)
        {
          setStatusRecordOn(_runID, instanceNum, runType,"START", start, from, to);
          statusSet = true;
        }
        else
        {
          statusSet = false;
        }
        break;

      case 2: // End
        // Uses the caller's runID, not _runID. The end time written is taken inside
        // setStatusRecordOff rather than from the to argument.
        setStatusRecordOff(runID, instanceNum, runType, "FINISHED", to);
        statusSet = true;
        break;

      case 3: // Update the row with the max rank of the problems found.
        setStatusRecordProblemsFound(runID, instanceNum, maxRank);
        statusSet = true;
        break;

      default:
        SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5089000", null,
                      new Object[]{"1-for start, 2-for end", new Integer(operation)});
        statusSet = false;
        break;
    }

    Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                     "logical load",
                                     this.getClass().toString(), "setInstanceStatus");

    return statusSet;
  }

  /**
   * Writes the highest problem rank found into the run-control row for the run and instance. Binds
   * are passed in query position order: rank, run ID, instance. A PW error or any exception is
   * logged and rethrown as SmtException, and the end timing is then skipped.
   */
  private void setStatusRecordProblemsFound(int runNum, int instanceNum, int maxRank) throws SmtException
  {
    Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordProblemsFound");

    String                      instanceNumStr = new Integer(instanceNum).toString();
    String                      queryname = "update_control_record_problems_found_max_rank";
    List                        list = new ArrayList();
    QueriesBuilder              qb = new QueriesBuilder("pw", true, false, false);
    String                      filename = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                       toLowerCase(Locale.ENGLISH) +
                                       "_smt_knowledgebase_queries.xml");

    // Values are bound as strings with a type tag. Positions 1 to 3 must match the placeholders of
    // update_control_record_problems_found_max_rank in the query file.
    list.add(new com.sydalia.shared.retriever.BindVariable(1, new Integer(maxRank).toString(),"integer"));
    list.add(new com.sydalia.shared.retriever.BindVariable(2, new Integer(runNum).toString(),"integer"));
    list.add(new com.sydalia.shared.retriever.BindVariable(3, new Integer(instanceNum).toString(),"integer"));

    qb.addPreDefinedRequest("109",
                            queryname,
                            filename,
                            null,
                            null,
                            list);
    try
    {
      SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: %s. Parameters are run ID: %s, instance ID: %s, max rank: %s", new Object[]{queryname,filename,new Integer(runNum).toString(),new Integer(instanceNum).toString(), new Integer(maxRank).toString()});

      Document doc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(doc.getRootElement());
      if(pwr.hasRowsetsError() || pwr.hasRowsetError())
      {
         SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080017", null,
                      new Object[]{"update", queryname});
         // Thrown inside the try, so the catch below logs it again and wraps it into SmtException
         // with its message.
         throw new PwErrorException("Error returned from the PW trying to insert/update to the SmarTune Run Control table. Query was: " + queryname);
      }
    }
    catch(Exception e)
    {
      SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080019", null,
                        new Object[]{"update", queryname}, e);
      throw new SmtException("Exception occured while trying to update into the SmarTune Run Control table. Query was: " + queryname + ". Message is: " + e.getMessage());
    }

    Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordProblemsFound");

  }

  /**
   * Closes the run-control row by writing an end time and the given status. On a PW error or
   * exception it logs and throws SmtException, and the end timing is skipped.
   */
  private void setStatusRecordOff(int runNum, int instanceNum, String runType, String operation, Timestamp end) throws SmtException
  {
    Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordOff");

    String                      instanceNumStr = new Integer(instanceNum).toString();
    String                      queryname = "update_control_record";
    String                      fileName = null;
    Timestamp                   endTime;
    List                        list = new ArrayList();
    QueriesBuilder              qb = new QueriesBuilder("pw", true, false, false);
    fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                toLowerCase(Locale.ENGLISH) +
                                "_smt_knowledgebase_queries.xml");
    // The end time comes from I3Time, not from the caller, and is formatted as GMT then parsed
    // back into a Timestamp.
    long current_i3_time = I3Time.getTime();
    SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINEST, "-1", "4 - i3_time is: %s", new Object[]{""+current_i3_time});
    try{
    	endTime = PsDateFormat.parse(PsDateFormat.formatGMT(new Date(current_i3_time)));
    }catch(ParseException e){
    	SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.WARNING, "5080098");
    	// If the GMT text cannot be parsed, the local current time is used so the update still
    	// runs.
    	endTime = new Timestamp((new java.util.Date()).getTime());
    }

    // Positions are end time, status, run ID and instance, which must match update_control_record.
    list.add(new com.sydalia.shared.retriever.BindVariable(1, endTime.toString(), "timestamp"));
    list.add(new com.sydalia.shared.retriever.BindVariable(2, operation, "string"));
    list.add(new com.sydalia.shared.retriever.BindVariable(3, new Integer(runNum).toString(), "integer"));
    list.add(new com.sydalia.shared.retriever.BindVariable(4, new Integer(instanceNum).toString(), "integer"));
    qb.addPreDefinedRequest("102",
                            queryname,
                            fileName,
                            null,
                            null,
                            list);
    try
    {
      SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: %s. Parameters are run end time: %s," +
         " status: %s, run ID: %s, instance ID: %s",
         new Object[]{queryname, fileName,endTime.toString(), operation,new Integer(runNum).toString(),new Integer(instanceNum).toString()});

      Document doc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(doc.getRootElement());

      if(pwr.hasRowsetsError() || pwr.hasRowsetError())
      {
         SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080017", null,
                      new Object[]{"update", queryname});
         throw new PwErrorException("Error returned from the PW trying to insert/update to the SmarTune Run Control table. Query was: " + queryname);
      }
    }
    catch(Exception e)
    {
      SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080019", null,
                        new Object[]{"update", queryname}, e);
      throw new SmtException("Exception occured while trying to update into the SmarTune Run Control table. Query was: " + queryname + ". Message is: " + e.getMessage());
    }

    Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordOff");
  }

  /**
   * Inserts a new run-control row with status operation and the analysis window from..to. start,
   * from and to are turned into strings before the try, so a null one throws NullPointerException
   * and not SmtException.
   */
  private void setStatusRecordOn(int runNum, int instanceNum, String runType, String operation, Timestamp start,
                                 Timestamp from, Timestamp to) throws SmtException
  {
    Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordOn");

      String                                  instanceNumStr = new Integer(instanceNum).toString();
      List                                    list = new ArrayList();
      String                                  queryname = "insert_control_record";
      QueriesBuilder                           qb = new QueriesBuilder("pw", true, false, false);
      String                                  fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
                                                                            toLowerCase(Locale.ENGLISH) +
                                                                            "_smt_knowledgebase_queries.xml");


      // Seven positional binds, which must match the column order of insert_control_record.
      list.add(new com.sydalia.shared.retriever.BindVariable(1, new Integer(runNum).toString(), "integer"));
      list.add(new com.sydalia.shared.retriever.BindVariable(2, new Integer(instanceNum).toString(), "integer"));
      list.add(new com.sydalia.shared.retriever.BindVariable(3, runType, "string"));
      list.add(new com.sydalia.shared.retriever.BindVariable(4, start.toString(), "timestamp"));
      list.add(new com.sydalia.shared.retriever.BindVariable(5, operation, "string"));
      list.add(new com.sydalia.shared.retriever.BindVariable(6, from.toString(), "timestamp"));
      list.add(new com.sydalia.shared.retriever.BindVariable(7, to.toString(), "timestamp"));
      qb.addPreDefinedRequest("101",
                              queryname,
                              fileName,
                              null,
                              null,
                              list);
      try
      {
         SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINER, "-1",
            "Calling PW with query: %s, filename: %s. Parameters are runID: %s, instance ID: %s," +
            " RunType: %s, run start time: %s, status: %s, analyze from: %s, analyze to: %s",
            new Object[]{queryname, fileName,new Integer(runNum).toString(),new Integer(instanceNum).toString(), runType, start.toString(), operation, from.toString(), to.toString()});

         Document doc = qb.runRequestInFocal();
         PwRowset pwr = new PwRowset(doc.getRootElement() );
         if(pwr.hasRowsetsError()||pwr.hasRowsetError())
         {
            SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080017", null,
                      new Object[]{"insert", queryname});
            throw new PwErrorException("Error returned from the PW trying to insert to the SmarTune Run Control table. Query was: " + queryname);
         }
      }
      catch(Exception e)
      {
         SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080019", null,
                        new Object[]{"insert", queryname}, e);
         throw new SmtException("Exception occured while trying to insert into the SmarTune Run Control table. Query was: " + queryname + ". Message is: " + e.getMessage());
      }

      Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "setStatusRecordOn");
  }

  /**
   * Sets _runID to one more than the stored maximum, for example "41" gives 42. A null or empty
   * maximum, as for a first run, gives 1, and a PW error gives 0. Text that is not numeric makes
   * new Integer throw, which is rethrown as SmtException.
   */
  private void getNextRunId(int instanceNum) throws SmtException
  {
    Clocker.getInstance().setStartTime("KnowledgeBaseManager",
                                       "physical load",
                                       this.getClass().toString(), "getNextRunId");

    String instanceNumStr = new Integer(instanceNum).toString();

    SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINEST, "-1","Getting next runID", null);
    String            queryName = new String("get_max_runid");
    String            fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().
     toLowerCase(Locale.ENGLISH) +"_smt_knowledgebase_queries.xml");

    QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
    qb.addPreDefinedRequest("103", queryName, fileName,
      null, null, null);

    try
    {
      SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINER, "-1",
         "Calling PW with query: %s, filename: " + fileName + ". No parameters.", new Object[]{queryName});
      Document doc = qb.runRequestInFocal();
      PwRowset pwr = new PwRowset(doc.getRootElement(), _logger_name, "");
      if ( !pwr.hasRowsetsError() && !pwr.hasRowsetError() )
      {
        // Only the first row is read; the query is expected to return a single MAX_RUN_ID value.
        Element   row = pwr.getRow();
        String    maxRunId = row.getChildText("MAX_RUN_ID");
        Integer   runid;
        if(maxRunId != null && !maxRunId.equals(""))
        {
          runid = new Integer(maxRunId);
          _runID = runid.intValue() + 1;
        }
        else
        {
          _runID = 1;
        }

      }
       else
      {
        SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080018");
       _runID = 0;
      }
    }
    catch(Exception e)
    {
       SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.SEVERE, "5080016", null, null, e);
      throw new SmtException("Exception occured while trying to get the next SmarTune RunID from the PW.");
    }

    SmtLogger.getLogger(_logger_name,instanceNumStr).log(Level.FINEST, "-1", "Next run ID is: %s", new Object[] {new Integer(_runID)});
    Clocker.getInstance().setEndTime("KnowledgeBaseManager",
                                     "physical load",
                                     this.getClass().toString(), "getNextRunId");
  }

  /**
   * Gives the ID from the last start operation; it is 0 before any start or after a failed one.
   */
  public int getRunID()
  {
    return(_runID);
  }

  /**
   * Hashtable rejects null, so a null name or null settings throws NullPointerException.
   */
  public void setProblemSettingsPerThread(String threadName, Hashtable problemSettings)
  {
    _problem_settings.put(threadName, problemSettings);
  }

  /**
   * Returns null when the thread stored nothing or its entry was removed.
   */
  public Hashtable getProblemSettingsByThread(String threadName)
  {
    return ((Hashtable)_problem_settings.get(threadName));
  }
    
  public void removeProblemSettingsPerThread(String threadName)
  {
   _problem_settings.remove(threadName);
  }

  public void setThresholdsPerThread(String threadName, Hashtable thresholds)
  {
    _thresholds.put(threadName, thresholds);
  }

  public Hashtable getThresholdsByThread(String threadName)
  {
    return ((Hashtable)_thresholds.get(threadName));
  }

  public void removeThresholdsPerThread(String threadName)
  {
   _thresholds.remove(threadName);
  }

  /**
   * Callers get a new list in which each element is replaced by the result of its clone(), so
   * changes to the returned list do not reach the stored list.
   */
  public ArrayList getAnalysisDataDynamicColumns()
  {
    ArrayList copy = (ArrayList)_analysisDataDynamicColumns.clone();
    for (int i=0; i < _analysisDataDynamicColumns.size(); i++)
    {
      copy.set(i, ((ColumnSettings)_analysisDataDynamicColumns.get(i)).clone());
    }

    return copy;
  }
}
