package com.sydalia.tpm.expert.j2ee.datasources;

/**
 *  The details of one counter data source: its name and its average value for the timeframe.
 */
public class DataSourceDetails {

	private String name;
	private double avgVal;

	public DataSourceDetails(String name, double avgVal) {
		this.name = name;
		this.avgVal = avgVal;
	}

	public String getName() {
		return name;
	}

	public double getAvgVal() {
		return avgVal;
	}
}
