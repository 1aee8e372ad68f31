/*
 * Forecaster whose calculation fits a ProbabilityRegression using this object's probability, so
 * setProbability must be called before forecasting runs; the default is 0.
 */
package com.sydalia.fs.reports.db.forecast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ProbabilityForecaster extends Forecaster {

	private double probability = 0.0D;

	public ProbabilityForecaster( ResultSet data, Timestamp lastDate,
		int day_interval, String counterType ) throws SQLException, ForecastException
	{
        super( data, lastDate, day_interval, counterType);
    }

	public ProbabilityForecaster( ResultSet data, Timestamp lastDate, String counterType )
		throws SQLException, ForecastException
	{
        // Uses a day interval of 1 when none is given.
        this( data, lastDate, 1, counterType );
    }

	public ProbabilityForecaster( Timestamp lastDate ) throws SQLException, ForecastException
	{
        super(lastDate);
    }

	public ProbabilityForecaster( ResultSet data, Timestamp lastDate, Timestamp endDate,
		String counterType) throws SQLException, ForecastException
	{
        super( data, lastDate, endDate, counterType );
    }

	public void setProbability( double d )
	{
		this.probability = d;
	}

	public double getProbability()
	{
		return probability;
	}

	public DataSet calculation( DataSet learnSet, DataSet test )
	{
		// A fresh model is fitted on learnSet on every call, and the test set's points come back
		// carrying the forecast values.
		ForecastingModel probModel = new ProbabilityRegression( probability );
		probModel.init( learnSet );
		return probModel.forecast( test );
	}
}
