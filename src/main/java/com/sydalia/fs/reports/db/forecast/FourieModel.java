/*
 * Fits (x, y) points as a constant plus sine and cosine terms at integer frequencies 1 to order,
 * then evaluates that sum at new x values. init copies the points into arrays and sets C0 to the
 * mean of y. It sets each coefficient pair from a sum over the points scaled by 2/n, then measures
 * the training error through calc_SAE. forecast and calc_SAE both rebuild the same sum from C0,
 * CS, CC and alloc_interval, so init must run before either of them, and getSAE and getMAXE throw
 * until it has.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.Arrays;
import java.util.Iterator;

public class FourieModel implements ForecastingModel
{

  private int order=0;
  private double sae=0;
  private double maxe=0;
  private boolean initialized=false;
  /**
   * C0 is the constant term; CS[i] and CC[i] weight sin((i+1)x) and cos((i+1)x) respectively.
   */
  double C0=0.0D;
  double[] CS=null;
  double[] CC=null;
  /**
   * Switch for each frequency; init sets every entry true, so all order terms take part in the fit
   * and the forecast.
   */
  boolean[] alloc_interval=null;

  public FourieModel()
  {
    this(10);
  }
  public FourieModel(int fourie_order)
  {
    order=fourie_order;
    CC=new double[order];
    CS=new double[order];
  }
  public void init(DataSet dataSet)
  {
    int n=dataSet.size();
    double y[]=new double[n];
    double x[]=new double[n];
    Iterator<DataPoint> it=dataSet.iterator();
    for (int i=0;i<n;i++)
    {
      DataPoint dp=it.next();
      y[i]=dp.getDependentValue();
      x[i]=dp.getIndependentValue();
    }
    for (int i=0;i<n;i++)
    {
      C0+=y[i];
    }
    C0 /= n;
      System.out.println("C0="+C0);
      alloc_interval=new boolean[order];
      Arrays.fill(alloc_interval,true);
      for (int i=0;i<order;i++)
      {
        if (alloc_interval[i])
        {
            CS[i]=0.0D;
            CC[i]=0.0D;
            for (int j=0;j<n;j++)
            {
                // Example with order 1, x = {0, π/2}, y = {2, 4}: C0 = 3, CS[0] = (2·0 + 4·1)·2/2
                // = 4 and CC[0] = (2·1 + 4·0)·2/2 = 2, so the fitted value at x = 0 is 3 + 0 + 2 =
                // 5.
                CS[i]+=y[j]*Math.sin((i+1)*x[j]);
                CC[i]+=y[j]*Math.cos((i+1)*x[j]);
            }
            CS[i]=CS[i]*2/n;
            CC[i]=CC[i]*2/n;
        }
      }
      sae=calc_SAE(x,y);
      // Indicate that this model has been initialized.
      initialized=true;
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

    public DataSet forecast(DataSet dataSet)
    {
      DataSet result = new DataSet();
      int n = dataSet.size();
      double y[] = new double[n];
      double x[] = new double[n];
      Iterator<DataPoint> it = dataSet.iterator();
      for (int i = 0;i < n; i++)
      {
        DataPoint dp = it.next();
        y[i] = dp.getDependentValue();
        x[i] = dp.getIndependentValue();
      }
      double yt[] = new double[y.length];
      double s;
      double c;
      for (int i = 0;i < y.length; i++)
      {
        yt[i] = C0;
        for (int j = 0;j < order; j++)
        {
          if (alloc_interval[j])
          {
              s = CS[j] * Math.sin( (j + 1) * x[i]);
              c = CC[j] * Math.cos( (j + 1) * x[i]);
              yt[i] += s + c;
          }
        }
        // Builds new points instead of changing the input set, keeping each input x alongside its
        // evaluated value.
        DataPoint dp = new DataPoint(yt[i]);
        dp.setIndependentValue(x[i]);
        result.add(dp);
      }
      return result;
    }

    public String getForecastType()
    {
      return "Single variable Fourie Transformation";
    }

    public String toString()
    {
      String description = "Single variable Fourie Transformation model";
      if (!initialized) return description + " (uninitialized)";
      description += " with an equation of: y = " + C0;
      for (int i = 1; i < CS.length; i++)
      {
        description += " + " + CS[i] + "*sin(" + (i) + "*" + "x" + ") + " + CC[i] + "*cos(" + (i) + "*" + "x" + ")";
      }
      return description;
    }
    private double calc_SAE(double x[],double y[])
    {
      double yt[]=new double[y.length];
      double s;
      double c;
      maxe=0.0D;
      for (int i=0;i<y.length;i++)
      {
        yt[i]=C0;
        for (int j=0;j<order;j++)
        {
          if (alloc_interval[j])
          {
            s=CS[j]*Math.sin((j+1)*x[i]);
            c=CC[j]*Math.cos((j+1)*x[i]);
            yt[i]+=s+c;
          }
        }
        // The absolute residual at each training point feeds both the running sum in sae and the
        // largest-so-far value in maxe.
        double delta=Math.abs(yt[i]-y[i]);
        sae+=delta;
        maxe=maxe<delta?delta:maxe;
      }
      return sae;
    }
}
