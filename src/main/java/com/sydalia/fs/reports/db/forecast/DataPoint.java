/*
 * Holds a single x,y sample with an hour group and a count sum attached. The dependent value is y
 * and the independent value is x. DataSet copies points through the copy constructor.
 */
package com.sydalia.fs.reports.db.forecast;

public class DataPoint {
    private double m_dependentValue; // y
    private double independentValue; // x
    private int hour_group = 0;
	private double m_countSum = 0.0;

    public DataPoint(double dependentValue) {
        m_dependentValue = dependentValue;
    }
    
    /**
     * Copies all four fields. DataSet.add depends on this to store its own copy of each point.
     */
    public DataPoint(DataPoint dataPoint) {
        m_dependentValue = dataPoint.m_dependentValue;
        independentValue = dataPoint.independentValue;
    	hour_group = dataPoint.hour_group;
    	m_countSum = dataPoint.m_countSum;
    }

    public void setDependentValue(double value) {
        m_dependentValue = value;
    }

    public double getDependentValue() {
        return m_dependentValue;
    }

    public void setHourGroup(int value) {
        hour_group = value;
    }

    public int getHourGroup() {
        return hour_group;
    }

	public void setCountSum(double countSum) {
		m_countSum = countSum;
	}

	public double getCountSum() {
		return m_countSum;
	}

	public void setIndependentValue(double value) {
        independentValue = value;
    }

    public double getIndependentValue() {
        return independentValue;
    }

    /**
     * Compares only x and y, so the hour group and count sum are ignored. This takes a DataPoint
     * parameter and so overloads rather than overrides Object.equals.
     */
    public boolean equals(DataPoint dp) {
        if (m_dependentValue != dp.m_dependentValue)
            return false;
        if (independentValue != dp.independentValue)
            return false;
        return true;        
    }
    
    public String toString() {
        return "(" + independentValue + "," + m_dependentValue + ")";
    }
}
