package com.sydalia.smartune.effect;

import org.jdom.Element;

/**
 * 
 * Description: an interface of a general baseline
 *
 *
 */

public interface Baseline
{    
    void loadFromXML(Element pdRootElement);
    /**
     * Returns true when value deviates from the baseline for the named statistic.
     */
    boolean isDeviation(String statisticName, double value);
    String getBaselineDay();
    double getBaselineDeviationPercent();
}
