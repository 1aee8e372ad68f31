package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import org.jdom.Element;

/**
 * <p>Used to store data about a statement's baseline performance.<p> 
 * 
 */
 
public class PerformanceBaseline implements Baseline
{
	private String _baseline_day;
	private double _baseline_sum_value = 0;
	private double _baseline_executions = 0; // will be used to calculate the average
	/**
	 * Example: a sum of 500 over 4 executions gives an average of 125.
	 */
	private double _baseline_avg_value = 0; // this is the baseline: = (sum_value/total_executions)
	/**
	 * This holds the result of the last isDeviation call only, so it must be read after the call
	 * for the value in question.
	 */
	private double _baseline_deviation_percent=0; // Holds the last baseline percent calculated for stmt performance. 
	private static String _logger_name = "com.sydalia.smartune.effect";
	private int _baseline_deviation_threshold;

	public PerformanceBaseline() throws SmtException
	{	
		_baseline_deviation_threshold = RegistryManager.getInstance().getDeviationFromBaseline();
	}
	
	/*
	** Loads the baseline from an XML object
	** The input parameter is an xml representing one (aggregated) baseline time unit for 
	** one specific baseline metric and one time unit. 
	**
	** @param baselineRootElement The XML for the baseline metric 
	**
	*/
	public void loadFromXML(Element baselineRootElement)
	{	
				
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", " Loading PerformanceBaseline from XML. XML is: %s ",new Object[] {baselineRootElement.toString()});
				
		// The following line will load the baseline for one day representing one metric for one time unit 
		_baseline_day = baselineRootElement.getChildText("BASELINE_DAY");
		// Missing or non-numeric B_SUM_VALUE or B_TOTAL_EXECUTIONS makes Double.valueOf throw,
		// aborting the load.
		_baseline_sum_value = Double.valueOf(baselineRootElement.getChildText("B_SUM_VALUE")).doubleValue();
		_baseline_executions = Double.valueOf(baselineRootElement.getChildText("B_TOTAL_EXECUTIONS")).doubleValue();
			
		// The baseline is the average value per execution
		if (_baseline_executions != 0)
			_baseline_avg_value = _baseline_sum_value/_baseline_executions;
		else
			_baseline_avg_value = 0;
			
	}

	/*
	** Checks whether a specific value in a performance metric deviates from baseline
	** Each time it is called, it updates the deviation percent and returns a boolean 
	** that is true in case of deviation above the configured threshold
	**
	** @param column The virtual column to check
	** @param value The value to be checked 
	**
	** @return boolean A true/false according to deviation from performance
	*/	

	public boolean isDeviation(String column, double value)
	{
		Clocker.getInstance().setStartTime("effect","logical collect",this.getClass().toString(),"isDeviation");
		// The following checks if there is a deviation from baseline
		if (_baseline_avg_value != 0)
			_baseline_deviation_percent = ((value * 100)/_baseline_avg_value)-100;
		else
			_baseline_deviation_percent = 0;
		
		Clocker.getInstance().setEndTime("effect","logical collect",this.getClass().toString(),"isDeviation");	
		// Both slower and faster values count; with a threshold of 20, both +20 and -20 are not
		// deviations, while +20.1 is.
		if (Math.abs(_baseline_deviation_percent) > _baseline_deviation_threshold)
		{
			SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Value: %s deviates from baseline: %s by: %s percent", new Object[] {new Double(value),new Double(_baseline_avg_value),new Double(_baseline_deviation_percent)});
			return true;
		}
		
		return false;
	}	
	
	// Return baseline day
	public String getBaselineDay()
	{
		return _baseline_day;
	}

	// Return baseline average value
	public double getBaselineAvgValue()
	{
		return _baseline_avg_value;
	}
	
	// Return baseline deviation percentage from baseline
	public double getBaselineDeviationPercent()
	{
		return _baseline_deviation_percent;
	}

	public double getTotalBaseline()
	{
		return _baseline_sum_value;
	}	
}
