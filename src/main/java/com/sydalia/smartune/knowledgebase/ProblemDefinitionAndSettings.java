/*
 * Pairs a knowledge-base problem definition with per-instance settings. The constructor binds the
 * definition and copies its problem ID, then loadProblemSettingsFromXML fills the instance ID,
 * threshold and active flag from prefixed child elements. The load must happen before isActive is
 * called, because the flag starts out null.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

/**
 * This class implements a problem definition + instance settings entity from KnowledgeBase.xml
 */
public class ProblemDefinitionAndSettings
{
	/** Problem ID. */
	private int _problem_id;
	/** Instance ID of problem. */
    private int _instance_id;
    /** The PrblemDefinition that the setting is associated with. */
    private ProblemDefinition _problem_definition;

    private static String _logger_name = "com.sydalia.smartune.knowledgebase";

    /** Threshold (upper) value. Above this value, the problem occurs. */
    private float _threshold_value;
    /** Defines whether problem is active in this instance. */
    private String _is_active;
    
    
    /**
     * Constructor
     */
    public ProblemDefinitionAndSettings(ProblemDefinition problemDefinition)
    {
        // The definition is dereferenced for logging before it is stored, so a null definition
        // throws NullPointerException here.
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Creating new ProblemDefinitionAndSettings instance with parameters. Problem ID is: %s", new Object[] {new Integer (problemDefinition.getProblemID()).toString()});
    	this._problem_definition = problemDefinition;
        // The problem ID is taken only from the bound definition and is never read from the
        // settings XML.
        this._problem_id = this._problem_definition.getProblemID();
    }

    /**
     * Initializes the problem Settings from XML
     * @param pdRootElement XML element holding the problem settings
     */
    public void loadProblemSettingsFromXML(Element pdRootElement)
    {
        try
        {

            String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);


            this._instance_id = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "PS_SM_INSTANCE_ID"));
            // The threshold is parsed as an integer and then widened to float, so "40" becomes
            // 40.0 while "40.5" throws NumberFormatException, which, like a bad instance ID, is
            // not caught here.
            this._threshold_value = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "PS_SM_THRESHOLD_VALUE"));
            this._is_active = pdRootElement.getChildText(productCodePrefix + "PS_SM_IS_ACTIVE");
        }
        catch (SmtException e)
        {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }

        // Written to a per-instance logger keyed by the instance ID, which is still 0 if the
        // product-code lookup failed.
        SmtLogger.getLogger(_logger_name, new Integer(_instance_id).toString()).log(Level.FINEST , "-1", "Loaded problemSettings from XML for problem: %s. instance ID: %s, Threshold: %s, is active: %s",
            new Object[] {new Integer(this._problem_id),
                            new Integer (_instance_id).toString(),
                            new Float(_threshold_value).toString(),
                            new Boolean (_is_active).toString(),
                         });

    }
    public int getProblemID()
    {
        return _problem_id;
    }
	public ProblemDefinition getProblemDefinition()
    {
        return _problem_definition;
    }
	
	public int getInstanceID()
    {
        return _instance_id;
    }
	public float getThresholdValue()
    {
        return _threshold_value;
    }
	
	public boolean isActive()
    {
        // Only an exact "T" counts as active. Before loading, or when the element is missing, the
        // flag is null and this throws NullPointerException.
        if (_is_active.equals("T"))
			return true;
        return false;
    }
	
}
