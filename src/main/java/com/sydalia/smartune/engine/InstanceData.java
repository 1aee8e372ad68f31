package com.sydalia.smartune.engine;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.ProblemDefinition;
import com.sydalia.smartune.knowledgebase.ProblemDefinitionAndSettings;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.knowledgebase.SymptomDefinition;
import com.sydalia.smartune.knowledgebase.SymptomDefinitionAndSettings;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;

/**
 * Class InstanceData represents a Monitored instance for the purpose of smartune. It holds the
 * instance data and performs instance-related operations.
 */
public class InstanceData {


    private static String        _logger_name                                      = "com.sydalia.smartune.engine";

    private String                _instanceID;
    private String                _instance_name;
    private String                _dbVersion;
    /**
     * This default applies only until the constructor assigns the registry value.
     */
    private String                _dbType                                           = "GeneralPurpose"; // instance
    // type

    private String                _technologyID;
    private String                _fromDate;
    private String                _toDate;
    private String                _machineName;
    private String                _instanceKey;
    private String                _fpProductCode;

    /**
     * Constructor for InstanceData
     * 
     * @param instanceID The instance id in focal point
     */

    public InstanceData(String instanceID, String instanceName, String technologyID, String machineName)
    throws SmtException
    {

        SmtLogger
        .getMainLogger(_logger_name)
        .log(
                Level.FINE,
                "-1",
                "creating new InstanceData instance with parameters. Parameters are instance id: %s, instance name: %s, machine name: %s, technology: %s. Instance key is: %s",
                new Object[] { instanceID, instanceName, machineName, technologyID, instanceName + "(" + machineName + ")" });

        _instanceID = instanceID;
        _instance_name = instanceName;
        _machineName = machineName;
        _technologyID = technologyID;
        // The key is derived as name(machine), for example "ORCL(host1)". It is computed only
        // here, so later calls to setInstanceName or setMachineName do not update it.
        _instanceKey = instanceName + "(" + machineName + ")";

        // The product code must be set before any query method runs, because every column name and
        // query file name is derived from it. A null code would make those methods fail.
        _fpProductCode = SmartuneContext.getInstance().getFocalPointProductCode();

        // Version and type are read from the registry once, at construction. A type read here
        // replaces the "GeneralPurpose" default, and that type later chooses the template instance
        // during initialization.
        _dbVersion = RegistryManager.getInstance().getDbVersionForInstance(_machineName, _instance_name);
        _dbType = RegistryManager.getInstance().getDbTypeForInstance(_machineName, _instance_name);

        SmtLogger.getMainLogger(_logger_name)
        .log(Level.FINE, "-1", "New instance (id: %s) - version is: %s, instance type is: %s",
                new Object[] { _instanceID, _dbVersion, _dbType });

    }

    /**
     * Gets the instanceID attribute of the InstanceData object
     * 
     * @return The instanceID value
     */
    public String getInstanceID() {
        return _instanceID;
    }

    /**
     * Sets the instanceID attribute of the InstanceData object
     * 
     * @param _instanceID The new instanceID value
     */
    public void setInstanceID(String _instanceID) {
        this._instanceID = _instanceID;
    }

    /**
     * Gets the instanceName attribute of the InstanceData object
     * 
     * @return The instanceName value
     */
    public String getInstanceName() {
        return _instance_name;
    }

    /**
     * Sets the instanceName attribute of the InstanceData object
     * 
     * @param _instance_name The new instanceName value
     */
    public void setInstanceName(String _instance_name) {
        this._instance_name = _instance_name;
    }

    /**
     * Gets the dbVersion attribute of the InstanceData object
     * 
     * @return The dbVersion value
     */
    public String getDbVersion() {
        return _dbVersion;
    }

    /**
     * Sets the dbVersion attribute of the InstanceData object
     * 
     * @param _dbVersion The new dbVersion value
     */
    public void setDbVersion(String _dbVersion) {
        this._dbVersion = _dbVersion;
    }

    /**
     * Gets the dbType attribute of the InstanceData object
     * 
     * @return The dbType value
     */
    public String getDbType() {
        return _dbType;
    }

    /**
     * Sets the dbType attribute of the InstanceData object
     * 
     * @param _dbType The new dbType value
     */
    public void setDbType(String _dbType) {
        this._dbType = _dbType;
    }

    /**
     * Gets the technologyID attribute of the InstanceData object
     * 
     * @return The technologyID value
     */
    public String getTechnologyID() {
        return _technologyID;
    }

    /**
     * Sets the technologyID attribute of the InstanceData object
     * 
     * @param _technologyID The new technologyID value
     */
    public void setTechnologyID(String _technologyID) {
        this._technologyID = _technologyID;
    }

    /**
     * Gets the fromDate attribute of the InstanceData object
     * 
     * @return The fromDate value
     */
    public String getFromDate() {
        return _fromDate;
    }

    /**
     * Sets the fromDate attribute of the InstanceData object
     * 
     * @param _fromDate The new fromDate value
     */
    public void setFromDate(String _fromDate) {
        this._fromDate = _fromDate;
    }

    /**
     * Gets the toDate attribute of the InstanceData object
     * 
     * @return The toDate value
     */
    public String getToDate() {
        return _toDate;
    }

    /**
     * Sets the toDate attribute of the InstanceData object
     * 
     * @param _toDate The new toDate value
     */
    public void setToDate(String _toDate) {
        this._toDate = _toDate;
    }

    /**
     * Gets the machineName attribute of the InstanceData object
     * 
     * @return The machineName value
     */
    public String getMachineName() {
        return _machineName;
    }

    /**
     * Sets the machineName attribute of the InstanceData object
     * 
     * @param _machineName The new machineName value
     */
    public void setMachineName(String _machineName) {
        this._machineName = _machineName;
    }

    /**
     * Gets the instanceKey attribute of the InstanceData object
     * 
     * @return The instanceKey value
     */
    public String getInstanceKey() {
        return _instanceKey;
    }

    /**
     * Sets the instanceKey attribute of the InstanceData object
     * 
     * @param _instanceKey The new instanceKey value
     */
    public void setInstanceKey(String _instanceKey) {
        this._instanceKey = _instanceKey;
    }

        /**
     * The method gets the problems settings for the specified instance. It returns with a hashtable
     * that contains a list of problems definitions and settings the managed to collect for
     * that instance.
     * 
     * @param instanceID The instance to collect the problem definitions and settings for
     * @return A hashtable that contains the problem definitions and settings, per problem id.
     * @throws SmtException If there has been an error collecting the data
     */
    public Hashtable getProblemsForInstance(String instanceID, String runType, String version)
            throws SmtException {

        Hashtable pdsHash = new Hashtable();
        PwRowset pwr = null;

        SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINE, // level
                "-1", // id
                "Getting problems definitions and settings for instance %s ", // format
                new Object[] { instanceID });

        Clocker.getInstance().setStartTime("load", "instance data", getClass().toString(),
                "getProblemsForInstance");

        try {

            // call PW and get the problems settings for the instance.
            pwr = getInstanceProblemSettings(instanceID);

            // iterate over collected data.
            Iterator i = pwr.getRowIterator();
            while (i.hasNext()) {
                Element row = (Element) i.next();

                // get the problem id from the xml
                Integer problemID = new Integer(0);
                // The column name is built from the upper-cased product code plus
                // "PS_SM_PROBLEM_ID". With a code "XY" the column is "XYPS_SM_PROBLEM_ID". A
                // missing or non-numeric value throws NumberFormatException, which the catch below
                // wraps in SmtException, so one bad row fails the whole load.
                problemID = new Integer(row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)
                        + "PS_SM_PROBLEM_ID"));

                // get the problem definition object from KnowledgeBaseManager
                String specificProblemKey = problemID.toString() + ':' + version;
                String defaultProblemKey = problemID.toString() + ':'
                        + "DEFAULT";
                ProblemDefinition pd = KnowledgeBaseManager.getInstance().getProblemDefinitionByKey(specificProblemKey);

                if (pd == null)
                    pd = KnowledgeBaseManager.getInstance().getProblemDefinitionByKey(defaultProblemKey);

                // A problem with no definition under either key is skipped and only logged at FINE
                // level. This differs from symptoms, where a missing definition fails the whole
                // load.
                if (pd == null) {
                    SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINE, // level
                            "-1", // id
                            "Problem definition not found for problem: %s. Checked for version: %s and for default version.", // format
                            new Object[] { problemID, specificProblemKey });

                    pd = null;
                }

                if (pd != null) {
                    // A run type of "all" takes every defined problem. Any other run type keeps
                    // only the problems whose definition belongs to it. A null runType throws
                    // NullPointerException, which is rethrown as SmtException.
                    if (runType.equals("all") || pd.belongToRunType(runType)) {
                        // found definition in KB.
                        SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINER, // level
                                "-1", // id
                                "Adding problem definition and settings to list: %s (problem name: %d), problem key is: %s ", // format
                                new Object[] { new Integer(pd.getProblemID()), pd.getProblemName(),
                                pd.getProblemKey() });

                        // create a new problemDefinitionAndSettings object and load the
                        // settings values to it.
                        ProblemDefinitionAndSettings pds = new ProblemDefinitionAndSettings(pd);
                        pds.loadProblemSettingsFromXML(row);
                        // The map is keyed by the problem id read back from the definition, not by
                        // the row value. A second row for the same id overwrites the first.
                        pdsHash.put(new Integer(pds.getProblemID()), pds);
                    }
                }
            }

            // The end time is recorded only on success. When an exception is thrown, the start
            // time for this method is left unmatched.
            Clocker.getInstance().setEndTime("load", "instance data", getClass().toString(),
                    "getProblemsForInstance");

            return pdsHash;

        } catch (Exception rExcp) {
            SmtLogger.getLogger(_logger_name, instanceID).log(Level.WARNING, "5080050", // messageID
                    null, // message
                    new Object[] { instanceID }, // params
                    rExcp); // arguments

            throw new SmtException(
                    "Exception occured while trying to load problems definitions and settings for instance: "
                    + instanceID);
        }
    }

        /**
     * The method collects the symptoms for the specified instance.
     * The symptoms definitions are retrieved from the knowledge base manager.
     * The then setting values for each symptom are retrieved via PW.
     * The method returns a hashtable that holds a list with
     * the symptom settings definitions for each of the problems.
     * 
     * @param instanceID The instance to collect the problem definitions and settings for
     * @return A hashtable that holds a list with the symptoms definitions and settings, per
     *             problem id.
     */
    // Symptoms are loaded per problem_ID - so they can each be attached to a
    // problem_settingsAndDefintion object.
    public Hashtable getSymptomsForInstance(String instanceID) throws SmtException {

        Clocker.getInstance().setStartTime("load", "instance data", getClass().toString(),
                "getSymptomsForInstance");

        String queryName = "get_symptom_settings";
        // The query file name uses the lower-cased product code, so with code "XY" it is
        // "psxy_smt_knowledgebase_queries.xml". The same pattern is used for every query in this
        // class.
        String fileName = new String("ps" + _fpProductCode.toLowerCase(Locale.ENGLISH)
                + "_smt_knowledgebase_queries.xml");
        Hashtable sdsHash = new Hashtable();

        SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINE, // level
                "-1", // id
                "Getting symptoms definitions and settings for instance %s ", // format
                new Object[] { instanceID });

        org.jdom.Document xmlDoc;
        PwRowset pwr;

        try {
            // prepare PW to call for symptom_settings.
            QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);

            List l = new ArrayList();
            // Instance ids are bound as Integer by PW even though they are held as String here, so
            // a non-numeric id fails when the query runs.
            l.add(new BindVariable(1, instanceID, "Integer"));
            qb.addPreDefinedRequest("406", queryName, fileName, null, null, l);

            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER, // level
                    "-1", // id
                    "Calling PW. Query: %s, Filename: " + fileName
                    + " to get symptom settings for instance: %s. Parameters are instance id: %s", // logpattern
                    new Object[] { queryName, instanceID, instanceID } // args
                    );

            xmlDoc = qb.runRequestInFocal();
            l = null;
            qb = null;
            pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, instanceID);

            // Either error flag, on the rowsets or on the rowset, is treated as a failed call.
            if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080051", null,
                        new Object[] { _instanceID });
                // throw the exception.
                throw new PwErrorException("Error returned from PW, for query: " + queryName
                        + ". XML is: " + pwr.toString());
            }

            Integer problemID = new Integer(0);
            Integer symptomID = new Integer(0);

            Iterator i = pwr.getRowIterator();
            while (i.hasNext()) {
                Element row = (Element) i.next();

                // Symptom rows use the "SS_SM_" column prefix after the upper-cased product code,
                // for example "XYSS_SM_SYMPTOM_ID" when the code is "XY".
                problemID = new Integer(row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)
                        + "SS_SM_PROBLEM_ID"));
                symptomID = new Integer(row.getChildText(_fpProductCode.toUpperCase(Locale.ENGLISH)
                        + "SS_SM_SYMPTOM_ID"));

                // get the definition from the KnowledgeBaseManager
                SymptomDefinition sd = KnowledgeBaseManager.getInstance()
                        .getSymptomDefinitionByID(problemID, symptomID);

                // Unlike problems, an unknown symptom aborts the whole load. The PwErrorException
                // thrown here is caught below and rewrapped as SmtException.
                if (sd == null) {
                    SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080052",
                            null, new Object[] { problemID, symptomID });

                    // throw the exception.
                    throw new PwErrorException("Symptom definition was not found, for problem: "
                            + problemID.toString() + " symptom: " + symptomID.toString());
                }

                if (sd != null) {
                    SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINER, // level
                            "-1", // id
                            "Adding symptom definition and settings to symptoms list. Symptom ID: %d, problem id: %d, symptom name is: %s ", // format
                            new Object[] { new Integer(sd.getSymptomID()),
                                    new Integer(sd.getProblemID()), sd.getSymptomName() });

                    // create a new SymptomDefinitionAndSettings object and load the
                    // settings values to it.
                    SymptomDefinitionAndSettings sds = new SymptomDefinitionAndSettings(sd);

                    sds.loadSymptomSettingsFromXML(row);

                    // a symptom definition was found for the given problem.
                    // we need to update the hash table - find the entry for the problem id; if its
                    // the first symptom - add it; if not - update the symptoms hash in the
                    // problemDefinitionAndSettings

                    Hashtable problemSymptoms = (Hashtable) sdsHash.get(new Integer(sds
                            .getProblemID()));

                    if (problemSymptoms == null) { // this is the first symptom for this problem.
                        // create a new entry in the sdsHash and a new hashtable for the symptoms.
                        problemSymptoms = new Hashtable();
                        problemSymptoms.put(sd.getSymptomName(), sds);
                        sdsHash.put(new Integer(sd.getProblemID()), problemSymptoms);
                    } else {
                        problemSymptoms.put(sd.getSymptomName(), sds);
                    }
                }
            }

        } catch (Exception rExcp) {
            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080053", null,
                    new Object[] { _instanceID }, rExcp);

            throw new SmtException(
                    "Exception occured while trying to load instance symptoms definitions and settings. Message is: "
                    + rExcp.getMessage());

        }

        // Clearing these locals and recording the end time happen only when no exception occurred,
        // because the catch always rethrows.
        xmlDoc = null;
        pwr = null;
        Clocker.getInstance().setEndTime("load", "instance data", getClass().toString(),
                "getSymptomsForInstance");

        return sdsHash;
    }

    /**
     * The method is called from getProblemsForInstance(). It checks if the instance is new and
     * needs to be initialized. It initializes the instance if necessary.
     * 
     * @param instanceID The instance to be checked
     * @return rowset returned from PW with the probleme settings
     */
    private PwRowset getInstanceProblemSettings(String instanceID) throws SmtException {

        Clocker.getInstance().setStartTime("load", "instance data", getClass().toString(),
                "getInstanceProblemSettings");

        PwRowset pwr = null;

        // try to get problem settings
        pwr = runProblemSettingsQry(instanceID);

        // An empty result is taken as "not initialized yet". After initialization the query runs
        // exactly once more, and whatever that second read returns, even if still empty, is passed
        // back with no further retry.
        Iterator i = pwr.getRowIterator();
        // if we got no results back - it may be because the problem settings for this instance
        // have not been initialized, or because the instance is new.
        if (!i.hasNext()) {
            // Check if the instance has been initialized -initialize if necessary
            initializeInstanceSettings(instanceID);

            // try to get problem settings again
            pwr = runProblemSettingsQry(instanceID);
        }

        Clocker.getInstance().setEndTime("load", "instance data", getClass().toString(),
                "getInstanceProblemSettings");

        return pwr;
    }

    /**
     * The method calles PW to get the problem settings for the specified instance. The result is
     * returned as a PwRowset.
     * 
     * @param instanceID The instance to collect the problem definitions and settings for
     * @return PwRowset
     */
    private PwRowset runProblemSettingsQry(String instanceID) throws SmtException {

        Clocker.getInstance().setStartTime("load", "instance data", getClass().toString(),
                "runProblemSettingsQry");

        String queryName = "get_problem_settings";
        String fileName = new String("ps" + _fpProductCode.toLowerCase(Locale.ENGLISH)
                + "_smt_knowledgebase_queries.xml");
        PwRowset pwr = null;
        QueriesBuilder qb;
        List l;
        org.jdom.Document xmlDoc;

        try {
            // prepare PW to call for problem_settings.
            qb = new QueriesBuilder("pw", true, false, false);
            l = new ArrayList();
            l.add(new BindVariable(1, instanceID, "Integer"));
            qb.addPreDefinedRequest("405", queryName, fileName, null, null, l);

            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER, // level
                    "-1", // id
                    "Calling PW. Query: %s, Filename: " + fileName
                    + " to get problem settings for instance: %s. Parameters are instance id: %s", // logpattern
                    new Object[] { queryName, instanceID, instanceID } // args
                    );

            xmlDoc = qb.runRequestInFocal();
            pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, instanceID);
            // On a PW error this throws inside the try block, so the caller sees SmtException with
            // the PwErrorException message, not PwErrorException itself.
            if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080054", null,
                        new Object[] { _instanceID });
                throw new PwErrorException("Error returned from PW, for query: " + queryName
                        + ". XML is: " + pwr.toString());
            }
        } catch (Exception rExcp) {
            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080055", null,
                    new Object[] { _instanceID }, rExcp);
            throw new SmtException(
                    "Exception occured while trying to load problems settings for instance: "
                    + _instanceID + ". Message is: " + rExcp.getMessage());
        }

        l = null;
        qb = null;
        xmlDoc = null;
        Clocker.getInstance().setEndTime("load", "instance data", getClass().toString(),
                "runProblemSettingsQry");
        return pwr;
    }

    /**
     * The method is called from getInstanceProblemSettings(). It initializes the
     * tables problem_settings and symptom_settings for the given instance. The instance data is
     * copied form a settings row of another instance of the same type.
     * 
     * @param instanceID The instance to be initialized
     */
    private synchronized void initializeInstanceSettings(String instanceID) throws SmtException {

        Clocker.getInstance().setStartTime("load", "instance data", getClass().toString(),
                "initializeInstanceSettings");

        PwRowset psRowset = null;

        // check if after reading the problem settings for instance once more (maybe another
        // thread
        // has already initialized the settings for this instance)
        psRowset = runProblemSettingsQry(instanceID);
        Iterator i = psRowset.getRowIterator();

        // if we got no results back - it may be because the problem settings for this instance
        // have not been initialized, or because the instance is new.
        if (!i.hasNext()) {

            String ps_queryName = "init_instance_problem_settings";
            String ss_queryName = "init_instance_symptom_settings";
            String fileName = new String("ps" + _fpProductCode.toLowerCase(Locale.ENGLISH)
                    + "_smt_knowledgebase_queries.xml");
            PwRowset pwr = null;

            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINE, // level
                    "-1", // id
                    "Initializing tables problem_settings and symptom_settings for instance: %s", // pattern
                    new Object[] { instanceID } // args
                    );

            // The settings rows are copied from a per-type template instance id. "GeneralPurpose"
            // and "OLTP" both map to -99, "OLAP" and "DataWarehouse" both map to -88. Any other
            // type, including a null one from the registry, ends in an exception instead of a
            // partial initialization.
            String dbTypeInstanceID;
            if (getDbType().compareTo("GeneralPurpose") == 0 || getDbType().compareTo("OLTP") == 0) {
                // instance type is OLTP - copy from the "base" OLTP instance (-99)
                dbTypeInstanceID = "-99";
            } else if (getDbType().compareTo("OLAP") == 0
                    || getDbType().compareTo("DataWarehouse") == 0) {
                // instance type is OLAP - copy from the "base" OLAP instance (-88)
                dbTypeInstanceID = "-88";
            } else {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080056", null,
                        new Object[] { _instanceID, getDbType() });
                throw new SmtException(
                        "Bad instance type found in registry for instance. Instance: "
                        + _instanceID + ", type: " + getDbType());
            }

            QueriesBuilder qb;
            List l;
            org.jdom.Document xmlDoc;

            try {
                // prepare PW to call for problem_settings.
                qb = new QueriesBuilder("pw", true, false, false);

                l = new ArrayList();
                l.add(new BindVariable(1, instanceID, "Integer"));
                // Bind position 1 is the instance to fill, and position 2 is the template instance
                // whose settings are copied.
                l.add(new BindVariable(2, dbTypeInstanceID, "Integer"));
                qb.addPreDefinedRequest("407", ps_queryName, fileName, null, null, l);

                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER, // level
                        "-1", // id
                        "Calling PW. Query: %s, Filename: " + fileName
                        + " to initialize problem_settings for instance: %s. Parameters are instance id: %s, instance type to copy: %s", // logpattern
                        new Object[] { ps_queryName, instanceID, instanceID, dbTypeInstanceID } // args
                        );

                xmlDoc = qb.runRequestInFocal();
                pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, instanceID);
                if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                    SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080057",
                            null, new Object[] { _instanceID });
                    throw new PwErrorException("Error returned from PW, for query: "
                            + ps_queryName + ". XML is: " + pwr.toString());
                }
            } catch (Exception rExcp) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080058", null,
                        new Object[] { _instanceID }, rExcp);
                throw new SmtException(
                        "Exception occured while trying to initialize problems settings for instance: "
                        + _instanceID + ". Message is: " + rExcp.getMessage());
            }

            l = null;
            qb = null;
            xmlDoc = null;

            // A successful init query that inserts no rows still throws. Without this check the
            // caller would re-run the settings query, get an empty rowset and return no problems
            // without any error.
            if (pwr.getEffectedRows() == 0) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080059", null,
                        new Object[] { _instanceID });
                throw new SmtException(
                        "Instance problem settings initialization failed (zero rows created). Instance cannot be checked. Instance ID:"
                        + _instanceID);
            }

            pwr = null;

            QueriesBuilder qb1;
            List l1;
            org.jdom.Document xmlDoc1;

            try {

                // prepare PW to call for symptom_settings.
                qb1 = new QueriesBuilder("pw", true, false, false);

                l1 = new ArrayList();
                l1.add(new BindVariable(1, instanceID, "Integer"));
                l1.add(new BindVariable(2, dbTypeInstanceID, "Integer"));
                qb1.addPreDefinedRequest("408", ss_queryName, fileName, null, null, l1);

                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER, // level
                        "-1", // id
                        "Calling PW. Query: %s, Filename: " + fileName
                        + " to initialize symptom_settings for instance: %s. Parameters are instance id: %s, instance type to copy: %s", // logpattern
                        new Object[] { ss_queryName, instanceID, dbTypeInstanceID } // args
                        );

                xmlDoc1 = qb1.runRequestInFocal();
                pwr = new PwRowset(xmlDoc1.getRootElement(), _logger_name, instanceID);

                if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                    SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080060",
                            null, new Object[] { _instanceID });
                    throw new PwErrorException("Error returned from PW, for query: "
                            + ss_queryName + ". XML is: " + pwr.toString());
                }
            } catch (Exception rExcp) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080061", null,
                        new Object[] { _instanceID }, rExcp);
                throw new SmtException(
                        "Exception occured while trying to initialize symptom settings for instance: "
                        + _instanceID + ". Message is: " + rExcp.getMessage());
            }

            l1 = null;
            qb1 = null;
            xmlDoc1 = null;

            // Same zero-row rule for symptom settings. By this point the problem settings rows are
            // already inserted, and this exception does not remove them.
            if (pwr.getEffectedRows() == 0) {
                SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE, "5080062", null,
                        new Object[] { _instanceID });
                throw new SmtException(
                        "Instance symptom settings initialization failed (zero rows created). Instance cannot be checked. Instance ID: "
                        + _instanceID);
            }

            pwr = null;

        } else {
            SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINE, // level
                    "-1", // id
                    "The tables problem_settings and symptom_settings for instance: %s were already initialized by another thread ", // pattern
                    new Object[] { instanceID } // args
                    );
            // This early return skips the Clocker end time, so the "initializeInstanceSettings"
            // start is left without a matching end on this path.
            return;
        }

        Clocker.getInstance().setEndTime("load", "instance data", getClass().toString(),
                "initializeInstanceSettings");
    }
}
