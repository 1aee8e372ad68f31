package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import org.jdom.Element;

/**
 * Compares a current statistic value with its collected baseline and flags a deviation beyond the
 * percentage threshold from the registry.
 */
public class StatisticsBaseline implements Baseline {
	// baseline day
	private String _baseline_day;
	// baseline root element, collected during collection
	private org.jdom.Element _baselineRootElement;
	// how far is the baseline deviated from average baseline
	private double _baseline_deviation_percent = 0.0;
	/**
	 * Holds the H_ value read for the last statistic checked; it is reset on every isDeviation
	 * call.
	 */
	private double _baseline_avg_value = 0.0;
	// logger name
	private static String _logger_name = "com.sydalia.smartune.effect";
	// threshold (percentage) beyond which statistics is assumed to deviate from baseline
	private int _baseline_deviation_threshold;
	
	// constructor
	public StatisticsBaseline() throws SmtException {
		// get deviation percentage from registry manager 
		_baseline_deviation_threshold = RegistryManager.getInstance().getDeviationFromBaseline();		
	}

	
	/**
	 * load baseline from xml
	 * @param baseline baseline root element, collected during collection
	 */
	public void loadFromXML(org.jdom.Element baseline) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1"," Loading StatisticsBaseline from XML. XML is: %s ",new Object[] { baseline.toString() });
		_baselineRootElement = baseline;
		// The baseline element must be loaded before isDeviation, which reads its B_ and H_
		// children.
		_baseline_day = _baselineRootElement.getChildText("BASELINE_DAY");
	}


	/**
	 * check if baseline statistics is deviated from current statistics
	 * @param statisticName
	 * @param statisticValue
	 * @return
	 */
	public boolean isDeviation(String statisticName,double statisticValue) {
		// get baseline avg and current avg as well as deviation percentage
		Clocker.getInstance().setStartTime("effect","logical collect", getClass().toString(),"isDeviation");
		// A missing B_ or H_ child gives null text, and Double.valueOf then throws, so both must
		// exist for every statistic checked.
		double baseline = Double.valueOf(_baselineRootElement.getChildText("B_"+statisticName)).doubleValue();
		_baseline_avg_value = Double.valueOf(_baselineRootElement.getChildText("H_"+statisticName)).doubleValue();
		// Deviation is the percent change from baseline, e.g. value 150 against baseline 100 gives
		// +50, and 40 against 100 gives -60.
		if (baseline != 0)
			_baseline_deviation_percent = (statisticValue * 100/baseline) - 100;
		else
			// sometimes baseline values may be zero, which will result in division by zero exception
			// if baseline value is zero, we assume baseline deviation is zero
			_baseline_deviation_percent = 0;
		Clocker.getInstance().setEndTime("effect","logical collect", getClass().toString(),"isDeviation");
		// check if we have deviation from baseline beyond the allowed deviation percentage
		if (Math.abs(_baseline_deviation_percent) > _baseline_deviation_threshold) {
			SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1","Value: %s deviates from baseline: %s by: %s percent",
					new Object[] {new Double(statisticValue),new Double(baseline),new Double(_baseline_deviation_percent)});
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * get baseline day
	 * @return baseline day
	 */
	public String getBaselineDay() {
		return _baseline_day;
	}

	/**
	 * get baseline deviation percent
	 * @return
	 */
	public double getBaselineDeviationPercent() {
		return _baseline_deviation_percent;
	}
	/**
	 * get statistic (checked) baseline avg
	 * @return
	 */
	public double getBaselineAvgValue() {
		return _baseline_avg_value; 
	}

}
