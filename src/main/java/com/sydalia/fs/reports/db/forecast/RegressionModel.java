/*
 * Fits a least-squares line y = intercept + slope·x to a data set. init accumulates four sums,
 * solves for slope and intercept, marks the model ready and then scores it on its own training
 * data. forecast writes the line's values into the given points in place. Scoring keeps the sum
 * and maximum of the absolute errors, plus their mean and standard deviation, which
 * getProbabilityError uses.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Single variable linear regression model.
 */
public class RegressionModel implements ForecastingModel {

	private double intercept = 0.0D;
	private double slope = 0.0D;
	private double sae = 0.0D;
	private int hGroup = -1;
	private double countSum = 0;
	private double maxe = 0.0D;
    private double e_sd = 0.0D;
    private double e_mean = 0.0D;

	private boolean initialized = false;

	public RegressionModel() { }

    public void init(DataSet dataSet) {
        int n = dataSet.size();

        double sumX = 0;
        double sumY = 0;
        double sumXX = 0;
        double sumXY = 0;

		Iterator<DataPoint> it = dataSet.iterator();
		while (it.hasNext()) {
			DataPoint dp=it.next();

			double x = dp.getIndependentValue();
			double y = dp.getDependentValue();
			
			// hGroup and countSum end up holding the last training point's values, which forecast
			// stamps onto every predicted point.
			hGroup = dp.getHourGroup();
			
			countSum = dp.getCountSum();
			
            sumX += x;
			sumY += y;
			sumXX += x*x;
			sumXY += x*y;
		}

		double xMean = sumX / n;
		double yMean = sumY / n;
		// f is n times the variance sum of x; it is zero when all x values are equal, and the
		// model then falls back to a flat line at the mean of y.
		double f = n*sumXX-sumX*sumX;
		if(f != 0) {
			// Example: points (1,2), (2,4), (3,6) give n = 3, sumX = 6, sumY = 12, sumXX = 14,
			// sumXY = 28 and f = 6, so slope = (84 − 72)/6 = 2 and intercept = 4 − 2·2 = 0.
			slope = (n*sumXY-sumX*sumY)/f;
			intercept = yMean-slope*xMean;
		} else {
			slope = 0;
			intercept = yMean;
		}
		// Indicate that this model has been initialized.
		initialized = true;
		// Calculate the SAE.
		calculateSAE(dataSet);
	}

	private void calculateSAE(DataSet dataSet) {
        ArrayList<Double> errors = new ArrayList<Double>();
        sae = 0;
        maxe = 0;
		DataSet forecastValues = new DataSet(dataSet); // Clone data.
		forecast(forecastValues); // Generate predictions based on the passed in data.
		Iterator<DataPoint> it = dataSet.iterator();
		Iterator<DataPoint> itForecast = forecastValues.iterator();
		// Walks the actual and forecast sets in step, relying on both iterators giving their
		// points in the same order.
		while (it.hasNext())
		{
			DataPoint dp=it.next();
			double x = dp.getDependentValue();
			DataPoint dpForecast = itForecast.next();
			double forecastValue = dpForecast.getDependentValue();
			
			double delta=Math.abs(forecastValue-x);
            errors.add(new Double(delta));
			sae += delta;
			maxe = maxe < delta ? delta : maxe;
		}
        double[] errs = Utils.convertArray(errors);
        e_sd = Utils.sd(errs);
        e_mean = Utils.mean(errs);
	}

	public double getSAE()
    {
        if (!initialized) throw new RuntimeException("Model not initialized yet.");
        return sae;
	}

    public double getMAXE()
    {
        if (!initialized) throw new RuntimeException("Model not initialized yet.");
        return maxe;
    }

    /**
     * Passes the chosen probability, together with the mean and standard deviation of the training
     * errors, to Utils.qnorm; before init both of those are 0.
     */
    public double getProbabilityError(double p)
    {
        return Utils.qnorm(p, e_mean, e_sd);
    }

	public DataSet forecast( DataSet dataSet ) {
        if (!initialized) throw new RuntimeException("Model not initialized yet.");

        Iterator<DataPoint> it = dataSet.iterator();
        while (it.hasNext()) {
        	DataPoint dp=it.next();
        	double x = dp.getIndependentValue();
        	// Overwrites each point's dependent value and returns the same set rather than a copy.
        	dp.setDependentValue(intercept+slope*x);
        	dp.setHourGroup(hGroup);
        	dp.setCountSum(countSum);
        }

        return dataSet;
    }

    public String getForecastType()	{ return "Single variable regression"; }

    public String toString()
    {
        return "Single variable regression model with a slope of " + slope + " and an intercept of " + intercept + ". That is, y=" + intercept+"+"+slope+"*x." ;
    }
}
