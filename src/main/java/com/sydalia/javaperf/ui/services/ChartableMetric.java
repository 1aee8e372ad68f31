package com.sydalia.javaperf.ui.services;

/**
 * 
 * Metric class used by I3 UI constructs which can be displayed to a user using a chart.
 * 
 * This class implements Countable so that ChartMetrics may be enumerated with 
 * other CountableMetrics 
 *
 */
public class ChartableMetric extends Metric implements Chartable,Countable {

	//	Name of the metric which corresponds to this counter metric's value
	private String xAxisMetricName = null;
	private String legendMetricName = null;
    private boolean appendChartableMetricNameToLegend = false;
    private String customLegend = null;
    
    public ChartableMetric() {
        super();
    }
    
    public ChartableMetric(String name) {
        super(name);
    }
    
    public ChartableMetric(String name,Object value) {
        super(name,value);
    }
    
    public ChartableMetric(String name,Object value,MetricUnit defaultUnits) {
        super(name,value,defaultUnits);
    }

    public ChartableMetric(String name,Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits) {
        super(name,value,defaultUnits,preferredDisplayUnits);
    }
    
	/**
	 * 
	 * Constructs a new ChartMetric
	 * 
	 * @param name name of metric
	 * @param value value of metric
	 * @param defaultUnits Units in which the value is expressed
	 * @param preferredDisplayUnits Units in which the value should be displayed
	 * @param xAxisMetricName Name of metric which describes the value of the X-axis of the chartable metric in this counter
	 */
	public ChartableMetric(String name, Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits, String xAxisMetricName) {
		super(name,value,defaultUnits,preferredDisplayUnits);
		
		// Only this constructor and the longer ones that chain to it set the X-axis name; the
		// shorter ones leave it null.
		setXAxisMetricName(xAxisMetricName);
	}
    
    public ChartableMetric(String name, Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits, String xAxisMetricName, String legendMetricName) {
        this(name,value,defaultUnits,preferredDisplayUnits,xAxisMetricName);
        // Legend settings are applied after the X-axis name because this delegates to the
        // five-argument constructor first.
        setLegendMetricName(legendMetricName);
    }
    
    public ChartableMetric(String name, Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits, String xAxisMetricName, String legendMetricName, boolean appendChartableMetricNameToLegend) {
        this(name,value,defaultUnits,preferredDisplayUnits,xAxisMetricName,legendMetricName);
        setAppendChartableMetricNameToLegend(appendChartableMetricNameToLegend);
    }

    /**
     * When true, the chart legend is expected to carry this metric's name as well as the legend
     * metric's value.
     */
    public boolean isAppendChartableMetricNameToLegend() {
        return appendChartableMetricNameToLegend;
    }

    public void setAppendChartableMetricNameToLegend(
            boolean appendChartableMetricNameToLegend) {
        this.appendChartableMetricNameToLegend = appendChartableMetricNameToLegend;
    }
    
    /**
     * Free legend text; null unless set through the setter, since no constructor takes it.
     */
    public String getCustomLegend() {
        return customLegend;
    }

    public void setCustomLegend(String customLegend) {
        this.customLegend = customLegend;
    }

    public String getLegendMetricName() {
        return legendMetricName;
    }

    public void setLegendMetricName(String legendMetricName) {
        this.legendMetricName = legendMetricName;
    }
	
	public String getXAxisMetricName() {
		return xAxisMetricName;
	}
	
	public void setXAxisMetricName(String axisMetricName) {
		this.xAxisMetricName = axisMetricName;
	}	
	
}
