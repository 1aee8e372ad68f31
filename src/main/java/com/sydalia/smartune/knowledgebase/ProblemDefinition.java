package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

/**
 * This class encapsulates the problem definitoin object in the knowledgebase
 */
public class ProblemDefinition
{
    /** Problem ID */
    private int _problem_id;
    /** Problem Name */
    private String _problem_name;
    /** Technology ID */
    private String _technology_id;
    /** Problem Type */
    private String _problem_type;
    /** Version */
    private String _version;
    /** Formula */
    private String _problem_formula;
    /** Analysis ID */
    private String _analysis_id;
    /** Problem Level Summery */
    private boolean _problem_lvl_summery;
    /** Ranking Factor */
    private int _ranking_factor;
    /** Lead symptom (problem id)*/
    private int _lead_symptom_key;

    /**
     * Problem types used by the ranker and run types: structure-changes, schema-changes,
     * instance-behavior, statement-finding, object-finding, instance-finding.
     */
    private static String _logger_name = "com.sydalia.smartune.knowledgebase";

    /**
     *  Initializes the instance from an XML, a part of the entire Knowledgebase XML file defined for class KnowledgeBase.
     * @param pdRootElement XML element holding the problem definition
     */
    public void loadFromXML(Element pdRootElement)
    {
        try
        {

            String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);


            // Problem ID, summary flag and lead symptom key are mandatory: a missing element fails
            // with a runtime exception not caught below.
            this._problem_id = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "PD_SM_PROBLEM_ID"));
            this._problem_name = pdRootElement.getChildText(productCodePrefix + "PD_SM_PROBLEM_NAME");
            this._technology_id = pdRootElement.getChildText(productCodePrefix + "PD_SM_TECHNOLOGY_ID");
            this._problem_type = pdRootElement.getChildText(productCodePrefix + "PD_SM_PROBLEM_TYPE");
            this._version = pdRootElement.getChildText(productCodePrefix + "PD_SM_VERSION");
            this._problem_formula = pdRootElement.getChildText(productCodePrefix + "PD_SM_PROBLEM_FORMULA");
            this._analysis_id = pdRootElement.getChildText(productCodePrefix + "PD_SM_ANALYSIS_ID");
            String problemLvlSummery = pdRootElement.getChildText(productCodePrefix + "PD_SM_PROBLEM_LVL_SUMMERY");

            // Only an exact uppercase "T" means true; any other value means false.
            if(problemLvlSummery.equals("T"))
                this._problem_lvl_summery = true;
            else
                this._problem_lvl_summery = false;
            // A missing or empty ranking factor defaults to 999, which Ranker uses directly as the
            // rank of structure problems.
            if (pdRootElement.getChildText(productCodePrefix + "PD_SM_RANKING_FACTOR") != null)
                if (! pdRootElement.getChildText(productCodePrefix + "PD_SM_RANKING_FACTOR").equals(""))
                    this._ranking_factor = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "PD_SM_RANKING_FACTOR"));
                else
                    this._ranking_factor = 999;
            else
                this._ranking_factor = 999;
            // Must be present and numeric for every problem type, even though it applies only to
            // statement findings.
            this._lead_symptom_key = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "PD_SM_LEAD_SYMPTOM_KEY"));
        }
        catch (SmtException e)
        {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }

        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Created instance of ProblemDefinition and loaded from XML. Problem ID: %s, Problem Name: %s, Technology: %s, Problem Type: %s, Version: %s, Formula: %s, Analysis ID: %s, problem level Summery: %s, Ranking Factor: %s",
            new Object[] {  new Integer (_problem_id).toString(),
                            _problem_name,
                            _technology_id,
                            _problem_type,
                            _version,
                            _problem_formula,
                            _analysis_id,
                            new Boolean (_problem_lvl_summery).toString(),
                            new Integer (_ranking_factor).toString()
                         });

    }

    /**
     * Checks if this problem definition belongs to a specific runtype of SmartUne run
     * @param runType The runtype. currently can be:
     * - all - for on demand run
     * - CHANGES - for STOCHANGES run
     * - INSTANCE - for INSTANCE run
     * - STMT_ON_DEMAND - for on demand statement finding problems
     * - STMT_FINDINGS - for COLLECTOR run
     * - OBJ_ON_DEMAND - for on demand object finding problems
     * - OBJ_FINDINGS - for COLLECTOR run
     * @return boolean true if belongs to runtype, false if not
     */
    public boolean belongToRunType(String runType)
    {
        // Returns false for unknown run types or types not listed for that run; "all" matches
        // every type, including unknown ones.
        boolean belongsToRunType = false;

        if (runType.equals("all"))
            belongsToRunType = true;
        else if (runType.equals("CHANGES") && (_problem_type.equals("schema-changes") || _problem_type.equals("structure-changes")))
            belongsToRunType = true;
        else if (runType.equals("INSTANCE") && (_problem_type.equals("instance-behavior") || _problem_type.equals("statement-finding")))
                belongsToRunType = true;
        else if (runType.equals("STMT_ON_DEMAND") && _problem_type.equals("statement-finding"))
                belongsToRunType = true;
        else if (runType.equals("STMT_FINDINGS") && ( _problem_type.equals("statement-finding")|| _problem_type.equals("object-finding") ||_problem_type.equals("instance-finding")))
                belongsToRunType = true;
        else if (runType.equals("OBJ_ON_DEMAND") && _problem_type.equals("object-finding"))
                belongsToRunType = true;
        else if (runType.equals("OBJ_FINDINGS") && _problem_type.equals("object-finding"))
                belongsToRunType = true;
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Problem: %s, belongs to run type: %s : %s", new Object[] { new Integer (_problem_id).toString(), runType, new Boolean(belongsToRunType).toString() } );
        return belongsToRunType;

    }

    /**
     * Get problem ID
     */
    public int getProblemID()
    {
        return _problem_id;
    }

    /**
     * Get problem name
     * @return Problem Name
     */
    public String getProblemName()
    {
        return _problem_name;
    }

    /**
     * Get technology ID
     * @return Technology ID
     */
    public String getTechnologyID()
    {
        return _technology_id;
    }

    /**
     * Get problem type
     * @return Problem type
     */
    public String getProblemType()
    {
        return _problem_type;
    }

    /**
     * Get problem formula
     * @return Problem formula
     */
    public String getProblemFormula()
    {
        return _problem_formula;
    }

    /**
     * Get analysis ID
     * @return Analysis ID
     */
    public String getAnalysisID()
    {
        return _analysis_id;
    }

    /**
     * Get version
     * @return version
     */
    public String getVersion()
    {
        return _version;
    }

    /**
     * Get Problem Key - a combination of problem ID and version
     */
    public String getProblemKey()
    {
        // Example: ID 12 and version "2" give "12:2"; a null version gives "12:null".
        return _problem_id + ":" + _version;
    }

    /**
     * Get the problem level Summery property, i.e.- should the problem appear in high level reports
     * @return Problem level Summery
     */
    public boolean isProblemLvlSummery()
    {
        return _problem_lvl_summery;
    }

    /**
     * Get the problem ranking factor. Note - if ranking factor attribute is ommited in the KnowledgeBase, 999 is asumed.
     * @return Ranking Factor
     */
    public int getRankingFactor()
    {
        return _ranking_factor;
    }

    /**
     * Get the problem lead symptom ID. Applicable in problems of type statement-finding only.
     * @return Lead Symptom problem ID
     */
    public int getLeadSymptom()
    {
        return _lead_symptom_key;
    }
}
