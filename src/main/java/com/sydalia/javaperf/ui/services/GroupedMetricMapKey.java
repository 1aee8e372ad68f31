/*
 * Composite map key built from an ordered list of metrics. hashCode sums the element hashes, which
 * ignores order, while equals compares position by position. Equal keys still get equal hashes.
 * Adding metrics after the key is placed in a map changes its hash.
 */
package com.sydalia.javaperf.ui.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupedMetricMapKey {
	
	ArrayList metrics = new ArrayList();
	
	public void addMetric(Metric metric) {
		metrics.add(metric);
	}
	
	public List getMetrics() {
		return metrics;
	}

	public int hashCode() {
		int result = 0;
		
		Iterator iter = metrics.iterator();
		while (iter.hasNext()) {
			// Summing makes [a,b] and [b,a] hash alike although equals rejects them, so such keys
			// share buckets without matching; int overflow simply wraps.
			result += iter.next().hashCode();
		}
		
		return result;
	}	
	
   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    public boolean equals(Object o) {
    	if (o==null || !(o instanceof GroupedMetricMapKey)) {
    		return false;
    	}
    	GroupedMetricMapKey key = (GroupedMetricMapKey)o;
        int metricListSize = metrics.size();
        List comparisonMetricList = key.getMetrics();
        if (comparisonMetricList.size()!=metricListSize) {
        	return false;
        }
        for (int i=0;i<metricListSize;i++) {
        	Metric metric = (Metric)metrics.get(i);
        	Metric comparisonMetric = (Metric)comparisonMetricList.get(i);
        	// Metric.equals compares only name and value, so metrics differing just in units still
        	// match.
        	if (!(metric.equals(comparisonMetric))) {
        		return false;
        	}
        }
        return true;
    }		

}
