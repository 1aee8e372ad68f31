/*
 * Holds one effect definition from the knowledge-base XML. loadFromXML reads the problem ID,
 * effect ID, class, parameter, integer threshold, collector key and analysis ID from prefixed
 * child elements and logs them, and the getters return the stored values. Nothing is set at
 * construction, so the getters return 0 or null before loading.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

public class EffectDefinition
{

    private static String _logger_name = "com.sydalia.smartune.knowledgebase";
    private int _problem_id;
	private int _effect_id;
	private String _effect_class;
	private String _effect_param;
    private int _effect_threshold;
	private String _collector_key;
	private String _analysis_id;
	
	public void loadFromXML(Element pdRootElement)
    {
        try
        {

            // If fetching the product code throws SmtException, the catch below logs it, every
            // field keeps its default, and the final debug line still runs.
            String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);


            // The problem ID, effect ID and threshold go through parseInt, so a missing or
            // non-numeric element throws NumberFormatException out of this method and leaves the
            // later fields unread. Text fields simply become null when their element is absent.
            this._problem_id = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "ED_SM_PROBLEM_ID"));
            this._effect_id = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "ED_SM_EFFECT_ID"));
            this._effect_class = pdRootElement.getChildText(productCodePrefix + "ED_SM_EFFECT_CLASS");
            this._effect_param = pdRootElement.getChildText(productCodePrefix + "ED_SM_EFFECT_PARAM");
            // The threshold must be a whole number: "2.5" fails to parse, while "25" gives 25.
            this._effect_threshold = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "ED_SM_EFFECT_THRESHOLD"));
            this._collector_key = pdRootElement.getChildText(productCodePrefix + "ED_SM_COLLECTOR_KEY");
            this._analysis_id = pdRootElement.getChildText(productCodePrefix + "ED_SM_ANALYSIS_ID");
        }
        catch (SmtException e)
        {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }

        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Created instance of EffectDefinition and loaded from XML. Problem ID: %s, Effect ID: %s, Effect class: %s, Effect param: %s, Threshold: %s, Collector Key: %s, Analysis ID: %s",
            new Object[] {  new Integer (_problem_id).toString(),
		                    new Integer (_effect_id).toString(),
                            _effect_class,
                            _effect_param,
                            new Integer (_effect_threshold).toString(),
                            _collector_key,
                            _analysis_id});

    }
	
	public int getProblemID()
	{
		return _problem_id;
	}
	
	public int getEffectID()
	{
		return _effect_id;
	}
	
	public String getEffectClass()
	{
		return _effect_class;
	}
	
	public String getEffectParam()
	{
		return _effect_param;
	}
	
	public int getEffectThreshold()
	{
		return _effect_threshold;
	}
	
	public String getCollectorKey()
	{
		return _collector_key;
	}
	
	public String getEffectAnalysisID()
	{
			return _analysis_id;
	}

}
