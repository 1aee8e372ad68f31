package com.sydalia.fs.reports.db.forecast;

/**
 * A model fitted with init and then applied with forecast to fill dependent values for a data set.
 */
public interface ForecastingModel {
	public void init(DataSet ds);
	
	/**
	 * This method should be used to get the SAE error
	 * of a forecasting model.
	 */
	public double getSAE();
	
	/**
	 * This method should be used to get the MaxE
	 * error of a forecasting model.
	 */
	public double getMAXE();
	
	public DataSet forecast(DataSet ds);
	
	/**
	 * Returns a string representing type of this model (linear, fourier etc.)
	 */
	public String getForecastType();
	public String toString();
}
