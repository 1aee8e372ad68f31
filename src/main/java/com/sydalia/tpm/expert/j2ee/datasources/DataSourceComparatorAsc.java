package com.sydalia.tpm.expert.j2ee.datasources;

import java.util.Comparator;

/**
 *  Compare between 2 {@link DataSourceDetails} objects by the avg field
 */
public class DataSourceComparatorAsc implements Comparator<DataSourceDetails>{

	/**
	 * Treats a null as equal to anything, which does not give a consistent ordering if the list
	 * holds nulls.
	 */
	public int compare(DataSourceDetails ds1, DataSourceDetails ds2) {
		if(ds1 == null || ds2 == null){
			return 0;
		}
		
		double ds1AvgVal = ds1.getAvgVal();
		double ds2AvgVal = ds2.getAvgVal();
		// Double.compare puts NaN after every other value and -0.0 before 0.0.
		return Double.compare(ds1AvgVal, ds2AvgVal);
	}
}
