/*
 * Linear regression whose forecasts are all shifted by one constant offset, derived from the
 * training errors at the given probability. init and the error getters delegate to the wrapped
 * RegressionModel, which must be initialized before forecast is called.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.Iterator;

public class ProbabilityRegression implements ForecastingModel
{
  private double m_probability = 0;
  private RegressionModel regM = null;

  public ProbabilityRegression(double probability)
  {
    m_probability = probability;
    regM = new RegressionModel();
  }

  public void init(DataSet dataSet)
  {
    regM.init(dataSet);
  }

  public double getSAE()
  {
    return regM.getSAE();
  }

  public double getMAXE()
  {
    return regM.getMAXE();
  }

  public DataSet forecast(DataSet dataSet)
  {
    // regM.forecast writes into the same set and returns it, so the caller's points end up
    // overwritten with the shifted values.
    dataSet = regM.forecast(dataSet);
    Iterator<DataPoint> it = dataSet.iterator();
    double error = regM.getProbabilityError(m_probability);
    while (it.hasNext())
    {
      DataPoint dp = it.next();
      double y = dp.getDependentValue();
      // For probability error.
      y += error;
      dp.setDependentValue(y);
    }
    return dataSet;
  }

  public String getForecastType()
  {
    return "Single variable regression with Probability maximum error value.";
  }

  public String toString()
  {
    return regM.toString() + " with maxError = " + getMAXE() +
        " and probability = " + m_probability;
  }
}
