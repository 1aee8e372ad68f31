/*
 * Compares one value against a baseline time taken from a PW row and flags it when the percentage
 * gap exceeds a registry threshold. loadFromXML must run first to keep the row. isDeviation then
 * computes and stores the percent and the baseline value that the getters return.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import org.jdom.Element;

/**
 * 
 * Description: a wrapper for the Baseline data loaded from the PW.
 * Contains methods to check if a value deviates from its 
 * baseline value.
 *
 * Fields:
 * BASELINE_DAY - day of week baseline is from
 * B_TIME - the baseline value
 *
 */

public class CollectorStateBaseline implements Baseline
{
    private String _baseline_day;
    private Element _baselineRootElement;
    private double _baseline_deviation_percent = 0.0;
    private double _baseline_avg_value = 0.0;
    private static String _logger_name = "com.sydalia.smartune.effect";
    /**
     * Read once from the RegistryManager when the object is created, and compared against the
     * absolute deviation percent.
     */
    private int _baseline_deviation_threshold = RegistryManager.getInstance().getDeviationFromBaseline();

    public CollectorStateBaseline() throws SmtException {
    }
    public void loadFromXML(Element baselineRootElement) {

        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
                                                  " Loading CollectorStateBaseline from XML. XML is: %s ",
                                                  new Object[]{baselineRootElement.toString()});

        _baselineRootElement = baselineRootElement;
        _baseline_day = _baselineRootElement.getChildText("BASELINE_DAY");
    }

    /**
     * The statistic name is not used. Example: value 150 against a B_TIME of 100 gives
     * 150*100/100-100 = 50 percent, a deviation under a threshold of 20. Value 50 gives -50, also
     * a deviation. A gap of exactly 20 is not, since the test is strictly greater.
     */
    public boolean isDeviation(String statisticName, double value) {

        com.sydalia.smartune.util.Clocker.getInstance().setStartTime("effect", "logical collect", getClass().toString(), "isDeviation");

        double baseline = Double.valueOf(_baselineRootElement.getChildText("B_TIME")).doubleValue();
        _baseline_avg_value = Double.valueOf(_baselineRootElement.getChildText("B_TIME")).doubleValue();

        if (baseline != 0) {
            _baseline_deviation_percent = (((value * 100) / baseline) - 100) ;
        } else {  // avoid dividing by a zero baseline
          // A zero baseline gives 0 percent, so it is never reported as a deviation when the
          // threshold is non-negative.
          _baseline_deviation_percent = 0;
        }

        com.sydalia.smartune.util.Clocker.getInstance().setEndTime("effect", "logical collect", getClass().toString(), "isDeviation");

        if (Math.abs(_baseline_deviation_percent) > _baseline_deviation_threshold) {
            SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
                                              "Value: %s deviates from baseline: %s by: %s percent",new Object[]{new Double(value), new Double(baseline), new Double(_baseline_deviation_percent)});
            return true;
        }
        return false;
    }
    
    public String getBaselineDay() {
      return _baseline_day;
    }

    public double getBaselineDeviationPercent() {
      return _baseline_deviation_percent;
    }
    public double getBaselineAvgValue() {
      return _baseline_avg_value;
    }
}
